/*
 * Declares the simulated network as the rest of the program sees it. It covers sending, dropping
 * and scheduling events, per-node in queues, and per-link out queues and whether a link is free.
 * It also gives node lookup, failing a link, and link settings. Delay, maximum random delay,
 * capacity and buffer size can each be set as a default for all links or for one pair of
 * endpoints.
 */
package jalbevia.interfaces;

import java.util.Collection;
import java.util.Queue;

import jalbevia.Node;
import jalbevia.NodeId;
import jalbevia.events.Event;
import jalbevia.events.TimedEvent;

public interface Networking {

	public void unicast(Event e, Node source, NodeId destination);

	public void multicast(Event e, Node source, Collection<NodeId> destinations);

    public void drop(Event event, Node causor);

	public void scheduleEvent(TimedEvent e);

	public Queue<Event> getInQueue(NodeId node);
	
	public Queue<Event> getOutQueue(NodeId source, NodeId destination);

	public int getOutQueueLength(NodeId source, NodeId destination);

	public boolean isLinkFree(NodeId linkSource, NodeId linkDestination);

	public Node getNode(NodeId nodeId);

	public Collection<Node> getNodes();

	public void failLink(NodeId endpointA, NodeId endpointB);

	public void setDefaultLinksDelay(int defaultDelay);

	public void setLinkDelay(NodeId endpointA, NodeId endpointB, int delay);

	public void setDefaultLinksRandomDelay(int maxAddedDelay);

	public void setLinkRandomDelay(NodeId endpointA, NodeId endpointB, int maxAddedDelay);

	public void setDefaultLinksCapacity(int defaultCapacity);

	public void setLinkCapacity(NodeId endpointA, NodeId endpointB, int capacity);

	public void setDefaultLinksBufferSize(int defaultBufferSize);

	public void setLinkBufferSize(NodeId endpointA, NodeId endpointB, int bufferSize);

}
