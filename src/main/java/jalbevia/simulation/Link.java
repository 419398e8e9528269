/*
 * Pairs two node ids with a direction flag. A directed link equals another only in the same order,
 * and an undirected one equals its reversal. Ordering goes by nodeA, then nodeB.
 */
package jalbevia.simulation;

import jalbevia.NodeId;

abstract class Link implements Comparable<Link> {

    protected NodeId nodeA;
    protected NodeId nodeB;
    protected final boolean isDirected;
    
    protected Link(NodeId nodeA, NodeId nodeB, boolean isDirected) {
        this.nodeA = nodeA;
        this.nodeB = nodeB;
        this.isDirected = isDirected;
    }
    
    /**
     * Equal links give 0; otherwise the order is by nodeA, then by nodeB.
     */
    public int compareTo(Link l) {
        // Checked first so that an undirected link and its reversal compare as 0, matching equals,
        // even though their fields are stored in opposite order.
        if (this.equals(l)) {
            return 0;
        }
        int byNodeA = nodeA.compareTo(l.nodeA);
        return byNodeA != 0 ? byNodeA : nodeB.compareTo(l.nodeB);
    }

    @Override
    public boolean equals(Object o) {
        // The argument must be a Link; anything else throws ClassCastException, and null throws
        // NullPointerException.
        Link l = (Link) o;
        if (isDirected) {
            return l.isDirected && nodeA.equals(l.nodeA) && nodeB.equals(l.nodeB);
        }
        return (!l.isDirected) && ((nodeA.equals(l.nodeA) && nodeB.equals(l.nodeB)) || (nodeA.equals(l.nodeB) && nodeB.equals(l.nodeA)));
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 53 * hash + (this.nodeA != null ? this.nodeA.hashCode() : 0);
        // A factor of 1 makes the undirected hash symmetric, so ids 1 and 2 give 265+1+2=268 in
        // either order, matching equals. A factor of 53 keeps directed hashes order-sensitive.
        hash = (isDirected ? 53 : 1) * hash + (this.nodeB != null ? this.nodeB.hashCode() : 0);
        return hash;
    }
    
    
}
