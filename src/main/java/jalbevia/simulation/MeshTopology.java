/*
 * Builds numNodes nodes with ids 0 to numNodes-1, each a neighbor of every other one; 0 yields an
 * empty map.
 */
package jalbevia.simulation;

import java.util.HashMap;
import java.util.HashSet;

import jalbevia.Node;
import jalbevia.NodeId;

public class MeshTopology {

	public static HashMap<NodeId, Node> initializeNodes(int numNodes) {
		HashMap<NodeId, Node> nodes = new HashMap<NodeId, Node>(numNodes);
		HashSet<NodeId> ids = new HashSet<NodeId>(numNodes);
		for (int i = 0; i < numNodes; i++) {
			NodeId nid = new NodeId(i);
			ids.add(nid);
			nodes.put(nid, new Node(nid));
		}

		for (Node n : nodes.values()) {
			n.setNeighbors(ids);
			// setNeighbors added every id, including the node's own, so that id is taken out here.
			n.removeNeighbor(n.id);
		}

		return nodes;
	}

}
