/*
 * Stores one value per node pair in a two-level map, keyed by start node and then end node. When
 * the map is undirected, every method swaps the pair so the NodeId that compares smaller is the
 * start, making (a, b) and (b, a) one entry. When it is directed, the argument order is kept.
 */
package jalbevia.structs;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jalbevia.NodeId;

public abstract class LinksMap<T>
{
	/**
	 * Both levels are LinkedHashMaps, so sourceEntrySet and values iterate in insertion order, and
	 * Simulator visits its out-queues in that order.
	 */
	private final HashMap<NodeId, HashMap<NodeId, T>> map = new LinkedHashMap<NodeId, HashMap<NodeId, T>>();
	private final boolean isDirected;
	
	public LinksMap(boolean isDirected)
	{
		this.isDirected = isDirected;
	}
	
	public void put(NodeId nodeA, NodeId nodeB, T value)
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
			map.put(start, new LinkedHashMap<NodeId, T>());
		}
		
		map.get(start).put(end, value);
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
		
		// Checking the key, rather than testing get for null, tells an absent pair apart from a
		// pair stored with a null value.
		return map.containsKey(start) && map.get(start).containsKey(end);
	}
	
	public T get(NodeId nodeA, NodeId nodeB)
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
			return null;
		}
		
		return map.get(start).get(end);
	}

	/**
	 * Returns live views of the inner map, not copies.
	 */
	public Set<Map.Entry<NodeId, HashMap<NodeId, T>>> sourceEntrySet()
	{
		return map.entrySet(); 
	}
	
	public Collection<HashMap<NodeId, T>> values() 
	{ 
		return map.values();
	}
	
	public int size()
	{
		// Counts pairs across all start nodes, not the number of start nodes.
		int size = 0;
		for (HashMap<NodeId, T> value : map.values())
		{
			size += value.size();
		}
		
		return size;
	}
}
