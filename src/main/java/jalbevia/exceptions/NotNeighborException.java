/*
 * Unchecked exception whose message names a node and an id that is not among its neighbors.
 */
package jalbevia.exceptions;

import jalbevia.Node;
import jalbevia.NodeId;

public class NotNeighborException extends RuntimeException {
	public NotNeighborException(Node node, NodeId neighbor) {
		super("Node " + neighbor.toString() + " is not a neighbor of " + node.id.toString());
	}
}
