/*
 * Base for per-node services, bound to a node when built; Node.notifyOfLinkFailure calls
 * handleLinkFailure on each service.
 */
package jalbevia.services;

import jalbevia.Node;
import jalbevia.NodeId;

public abstract class Service {
	
	protected Node node;
				
	public Service(Node node) {
		this.node = node;
	}

	public abstract void initializeService();
	
	public abstract void handleLinkFailure(NodeId otherEndPoint);
	
}
