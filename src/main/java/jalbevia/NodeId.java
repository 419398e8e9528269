/*
 * Wraps an int so that equality, hashing, ordering and text all follow that one number, which lets
 * ids serve as map keys and sort in numeric order.
 */
package jalbevia;

public class NodeId implements Comparable<NodeId> {

	protected final int id;

	public NodeId(int id) {
		this.id = id;
	}

	public static NodeId parse(String s) {
		// Non-numeric text makes Integer.parseInt throw NumberFormatException.
		return new NodeId(Integer.parseInt(s));
	}

	public int toInt() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NodeId && id == ((NodeId) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	public int compareTo(NodeId o) {
		if (id < o.id) {
			return -1;
		}
		if (id == o.id) {
			return 0;
		}
		return 1;
	}
	
	@Override
	public String toString() {
		return Integer.toString(id);
	}
}
