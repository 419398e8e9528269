/*
 * Pairs an arrived event with the id of the node that receives it.
 */
package jalbevia.simulation;

import jalbevia.NodeId;
import jalbevia.events.Event;

class QEvent {

	public NodeId nodeId;
	public Event event;
	
	public QEvent(NodeId id, Event e) {
		nodeId = id;
		event = e;
	}
}
