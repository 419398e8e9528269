/*
 * Interns links: getLink keeps one shared UndirectedLink per key in a static map that only grows.
 * The key packs the hash codes of the smaller and larger NodeId into a long, so getLink(a, b) and
 * getLink(b, a) return the same object. Its endpoints are stored in the argument order of the
 * first call.
 */
package jalbevia.simulation;

import java.util.HashMap;

import jalbevia.NodeId;

class UndirectedLink extends Link
{	
	// This is a static factory of links.
	private static HashMap<Long , UndirectedLink> ALL_LINKS = new HashMap<Long, UndirectedLink>();
	
	public static UndirectedLink getLink(NodeId nodeA, NodeId nodeB)
	{  
		long hash = 0;
		if (nodeA.compareTo(nodeB) < 0)
		{
			hash = nodeA.hashCode();
			hash <<= 32;
			hash |= nodeB.hashCode();
			
		}
		else
		{
			hash = nodeB.hashCode();
			hash <<= 32;
			hash |= nodeA.hashCode();
		}
		
		UndirectedLink link = ALL_LINKS.get(hash);
	    if (link == null) 
	    {
	      link = new UndirectedLink(nodeA, nodeB);
	      ALL_LINKS.put(hash, link);
	    }
	    
	    return link;
	}
	
	private UndirectedLink(NodeId nodeA, NodeId nodeB)
	{
		super(nodeA, nodeB, false);
	}	
}
