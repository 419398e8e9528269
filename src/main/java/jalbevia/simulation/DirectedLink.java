/*
 * A Link whose direction flag is set; getLink builds a new instance on every call, so two links
 * match through Link.equals, not identity.
 */
package jalbevia.simulation;

import java.util.HashMap;

import jalbevia.NodeId;

class DirectedLink extends Link {

    private static HashMap<Long, DirectedLink> ALL_LINKS = new HashMap<Long, DirectedLink>();
    
    public static DirectedLink getLink(NodeId nodeA, NodeId nodeB) {
        return new DirectedLink(nodeA, nodeB);
    }
    
    private DirectedLink(NodeId nodeA, NodeId nodeB) {
        super(nodeA, nodeB, true);
    }
}
