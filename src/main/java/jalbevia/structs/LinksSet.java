/*
 * Records which node pairs are present, using the same start/end normalisation as LinksMap but
 * with HashSets, so iteration order is not kept. An undirected set treats (a, b) and (b, a) as one
 * link, and pairs can be added but not removed.
 */
package jalbevia.structs;

import java.util.HashMap;
import java.util.HashSet;

import jalbevia.NodeId;

public abstract class LinksSet
{
	private HashMap<NodeId, HashSet<NodeId>> map;
	private boolean isDirected;
	
	public LinksSet(boolean isDirected)
	{
		map = new HashMap<NodeId, HashSet<NodeId>>();
		this.isDirected = isDirected;
	}
	
	public void put(NodeId nodeA, NodeId nodeB)
	{
		NodeId start;
		NodeId end;
		
		if (isDirected || nodeA.compareTo(nodeB) <= 0)
		{
			start = nodeA;
			end = nodeB;
		}
		else
		{
			start = nodeB;
			end = nodeA;
		}
		
		if (!map.containsKey(start))
		{
			map.put(start, new HashSet<NodeId>());
		}
		
		map.get(start).add(end);
	}
	
	public boolean contains(NodeId nodeA, NodeId nodeB)
	{
		NodeId start;
		NodeId end;
		
		if (isDirected || nodeA.compareTo(nodeB) <= 0)
		{
			start = nodeA;
			end = nodeB;
		}
		else
		{
			start = nodeB;
			end = nodeA;
		}
		
		return map.containsKey(start) && map.get(start).contains(end);
	}
}
