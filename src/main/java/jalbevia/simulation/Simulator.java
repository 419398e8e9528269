/*
 * Runs a network simulation in discrete ticks. unicast and multicast put events in per-link
 * out-queues. Each step first moves events that arrived over links (from LinksManager) into the
 * in-queue. It then delivers those and any TimedEvents now due, and hands up to OutEventsPerTick
 * queued events per free link to LinksManager before advancing the clock by one. initNodes has to
 * supply the node map before anything looks nodes up. Bytes sent per sender and events dropped per
 * node are kept here for the Reporting methods.
 */
package jalbevia.simulation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

import jalbevia.Node;
import jalbevia.NodeId;
import jalbevia.events.Event;
import jalbevia.events.TimedEvent;
import jalbevia.exceptions.NotNeighborException;
import jalbevia.interfaces.Reporting;
import jalbevia.structs.DirectedLinksMap;
import jalbevia.structs.LinksMap;

public class Simulator implements jalbevia.interfaces.Runtime, Reporting
{
	// This is the number of events we allow a node to process in each tick.
	// The number should be larger than zero to avoid possible
	// scenarios that may lead to infinite loop. This
	// does not affect the proper behavior of the simulator.
	private static final int InEventsPerTick = Integer.MAX_VALUE;
	
	// This is the number of events we allow to be sent over each
	// outgoing link every tick. This bound allows modeling of outgoing capacity.
	// The higher the value, the higher the outgoing capacity.
	private static final int OutEventsPerTick = 1;
	
	/**
	 * Set once by initNodes and null until then, so getNode, getNodes, failLink and delivery in
	 * step all need initNodes to have run first.
	 */
	private HashMap<NodeId, Node> nodes;
	private LinksManager linksManager;
	/**
	 * Current tick: starts at 0, step adds one, and forwardTimeTo can only raise it.
	 */
	private long time = 0;
	
	/**
	 * Events that arrived over links and wait for delivery, each tagged with the id of the node it
	 * goes to.
	 */
	private ArrayDeque<QEvent>      inQueues = new ArrayDeque<QEvent>();
	/**
	 * One FIFO per directed (sender, destination) pair, created lazily on the first send over that
	 * pair; events wait here until step hands them to linksManager.
	 */
	private LinksMap<ArrayDeque<Event>> outQueues = new DirectedLinksMap<ArrayDeque<Event>>();
	/**
	 * step stops at the first head that is not yet due, so it relies on this queue's ordering
	 * putting the earliest scheduledFor at the head.
	 */
	private PriorityQueue<TimedEvent> scheduledEvents = new PriorityQueue<TimedEvent>();
	/**
	 * Summed from getSize() when an event leaves an out-queue in step, not when unicast or
	 * multicast queues it.
	 */
	private HashMap<NodeId, Integer> bytesSent;
	
	private HashMap<NodeId, ArrayList<Event>> droppedEventsPerNode;
	
	
	public Simulator()
	{
		this.linksManager = new LinksManager();
		this.bytesSent = new HashMap<NodeId, Integer>();
		this.droppedEventsPerNode = new HashMap<NodeId, ArrayList<Event>>();
	}

	/**
	 * Stores the given map itself rather than a copy. Passing null leaves the simulator
	 * uninitialised, so a later call still succeeds.
	 */
	public void initNodes(HashMap<NodeId, Node> nodes)
			throws IllegalStateException
	{
		if (this.nodes == null) 
		{
			this.nodes = nodes;
		}
		else
		{
			throw new IllegalStateException("Simulator network already initialized");
		}
	}

	@Override
	public Node getNode(NodeId nodeId)
	{
		return nodes.get(nodeId);
	}
	
	@Override
	public Collection<Node> getNodes()
	{
		return nodes.values();
	}

	public long getTime()
	{
		return this.time;
	}
	
	/**
	 * Never moves the clock back: at time 10, forwardTimeTo(7) or forwardTimeTo(10) leaves it at
	 * 10.
	 */
	@Override
	public void forwardTimeTo(long newTime)
	{
		if (newTime > time)
		{
			this.time = newTime;
		}
	}
	
	/**
	 * The cheap emptiness checks run first, and the scan over every out-queue happens only if they
	 * all pass. A TimedEvent pending far in the future still counts as work.
	 */
	public boolean nothingToDo()
	{
		boolean nothingToDo = inQueues.isEmpty() &&
				scheduledEvents.isEmpty() &&
				linksManager.areLinksEmpty();
		
		// Should also check outgoing buffers at each level
		if (nothingToDo) 
		{
			for (HashMap<NodeId, ArrayDeque<Event>> queuesPerSource : outQueues.values())
			{				
				for (ArrayDeque<Event> outQueue : queuesPerSource.values())
				{
					if (!outQueue.isEmpty())
					{
						return false;
					}
				}
			}
			
			return true;
		}

		return false;
	}

	/**
	 * Time may only be skipped ahead when no queue, link or timer holds anything.
	 */
	@Override
	public boolean canForwardTime()
	{
		return nothingToDo();
	}
	
	/**
	 * Each pass advances the clock by one tick, so a TimedEvent due many ticks ahead keeps this
	 * loop stepping until it fires.
	 */
	private void runall()
	{
		// While there are still things to process, take a step
		while (!this.nothingToDo())
		{
			step();
		}
	}
	
	@Override
	public void failLink(NodeId endpointA, NodeId endpointB) {
		// The link is failed in linksManager before either endpoint is told, and each endpoint is
		// notified with the id of the other one.
		linksManager.failLink(endpointA, endpointB);
		
		nodes.get(endpointA).notifyOfLinkFailure(endpointB);
		nodes.get(endpointB).notifyOfLinkFailure(endpointA);
	}

	@Override
	public void setDefaultLinksDelay(int defaultDelay) {
		linksManager.setDefaultLinksDelay(defaultDelay);
	}

	@Override
	public void setLinkDelay(NodeId endpointA, NodeId endpointB, int delay) {
		linksManager.setLinkDelay(endpointA, endpointB, delay);
	}

	@Override
	public void setDefaultLinksRandomDelay(int maxAddedDelay) {
		linksManager.setDefaultMaxRandomDelays(maxAddedDelay);
	}

	@Override
	public void setLinkRandomDelay(NodeId endpointA, NodeId endpointB,
			int maxAddedDelay) {
		linksManager.setLinkMaxRandomDelay(endpointA, endpointB, maxAddedDelay);
	}

	@Override
	public void setDefaultLinksCapacity(int defaultCapacity) {
		linksManager.setDefaultLinksCapacity(defaultCapacity);
	}

	@Override
	public void setLinkCapacity(NodeId endpointA, NodeId endpointB, int capacity) {
		linksManager.setLinkCapacity(endpointA, endpointB, capacity);
	}

	@Override
	public void setDefaultLinksBufferSize(int defaultBufferSize) {
		linksManager.setDefaultBufferSize(defaultBufferSize);
	}

	@Override
	public void setLinkBufferSize(NodeId endpointA, NodeId endpointB, int bufferSize) {
		linksManager.setLinkBufferSize(endpointA, endpointB, bufferSize);
	}

	@Override
	public int getTotalBytesSent(NodeId sender) {
		Integer totalBytesSent = bytesSent.get(sender);
		// A sender that has never had an event leave an out-queue reports 0.
		return totalBytesSent == null ? 0 : totalBytesSent;
	}
	
	@Override
	public int getTotalDroppedEvents()
	{
		int totalDropped = 0;
		for (ArrayList<Event> droppedAtNode : droppedEventsPerNode.values())
		{
			totalDropped += droppedAtNode.size();
		}
		
		return totalDropped;
	}
	
	@Override
	public HashMap<NodeId, ArrayList<Event>> getDroppedEvents()
	{
		// This is the live internal map, so changes made by a caller show up in later counts.
		return droppedEventsPerNode;
	}

	@Override
	public int getTotalEventsSent() {
		return linksManager.getNumEventsSent();
	}

	@Override
	public LinksMap<Integer> getEventsSentPerLink() {
		return linksManager.getEventsSentMap();
	}

	@Override
	public boolean isLinkFree(NodeId from, NodeId to) {
		return linksManager.isLinkFree(from, to, time);
	}

	/**
	 * Transport, delivery and propagation run in that order, so an event that arrives this tick
	 * can be delivered this tick. An event a node sends during delivery can also go onto a free
	 * link in the same tick. The clock always advances, even when the delivery phase is skipped.
	 */
	public long step()
	{
		//----- Transmission time -----
		// Events that have arrived over the links are put in the in-queue
		this.inQueues.addAll(linksManager.transportEvents(time));
		
		if (!nothingToDo())
		{
			//----- Delivery time -----
			// deliver events on the in-queue
			HashMap<NodeId, Integer> numDeliveredEvents = new HashMap<NodeId, Integer>();
			Integer nodeDeliveredEvents = null;
			
			Iterator<QEvent> qeIter = inQueues.iterator();

			while (qeIter.hasNext())
			{
				QEvent qe = qeIter.next();
			
				nodeDeliveredEvents = numDeliveredEvents.get(qe.nodeId);
				
				if (nodeDeliveredEvents == null)
					nodeDeliveredEvents = 0;
				
				// An event over its node's budget stays in the in-queue for a later tick. With the
				// limit at Integer.MAX_VALUE, every queued event is delivered.
				if (nodeDeliveredEvents < InEventsPerTick)
				{
					qe.event.deliver(this.nodes.get(qe.nodeId));
					numDeliveredEvents.put(qe.nodeId, nodeDeliveredEvents + 1);

					qeIter.remove();
				}
			}
			
			// Deliver scheduled events
			TimedEvent timedEvent;
			for (;;)
			{
				timedEvent = scheduledEvents.peek();
				
				if (timedEvent == null || timedEvent.getScheduledFor() > time)
					break;
				
				timedEvent = scheduledEvents.poll();
				
				// A timed event is charged to its sender and delivered back to the sender's own
				// node.
				nodeDeliveredEvents = numDeliveredEvents.get(timedEvent.getSender());
				
				if (nodeDeliveredEvents == null)
					nodeDeliveredEvents = 0;
				
				if (nodeDeliveredEvents < InEventsPerTick)
				{
					timedEvent.deliver(this.nodes.get(timedEvent.getSender()));
					numDeliveredEvents.put(timedEvent.getSender(), nodeDeliveredEvents + 1);
				}
				else
				{
					// Rescheduling to time + 1 puts the event past the current tick, so the peek
					// check ends this loop instead of finding it again.
					timedEvent.rescheduleFor(time + 1);
					scheduledEvents.add(timedEvent);
				}
			}
		}
		
		//----- Propagation time -----
		for (Map.Entry<NodeId, HashMap<NodeId, ArrayDeque<Event>>> perSource : outQueues.sourceEntrySet())
		{
			NodeId sender = perSource.getKey();
			
			for (Map.Entry<NodeId, ArrayDeque<Event>> outgoing : perSource.getValue().entrySet())
			{
				NodeId destination = outgoing.getKey();
				
				// A queue on a busy link waits untouched. On a free link, at most OutEventsPerTick
				// events leave per tick, so three queued events take three ticks if the link stays
				// free.
				if (linksManager.isLinkFree(sender, destination, time))
				{
					int totalSent = 0;
					ArrayDeque<Event> queue = outgoing.getValue();
				
					while (!queue.isEmpty() && totalSent < OutEventsPerTick)
					{
						Event e = queue.pop();
						linksManager.send(time, sender, destination, e);
						totalSent++;
						
						Integer totalBytesSent = bytesSent.get(sender);
						if (totalBytesSent == null)
							totalBytesSent = e.getSize();
						else
							totalBytesSent += e.getSize();
						
						bytesSent.put(sender, totalBytesSent);
					}
				}
			}
		}
		
		// Pre-increment, so the value returned is the new tick.
		return ++time;
	}
	
	@Override
	public void scheduleEvent(TimedEvent e)
	{
		// Only the issued time is stamped here; the scheduled-for time is whatever the event
		// already carries.
		e.setIssuedTime(time);
		scheduledEvents.add(e);
	}
	
	/**
	 * Returns the events waiting in the in-queue for the given node.
	 */
	public Queue<Event> getInQueue(NodeId nodeId)
	{
		// Builds a new deque of matching events in in-queue order, so changing the result leaves
		// the simulator's queue alone.
		ArrayDeque<Event> queue = new ArrayDeque<Event>();
		
		for (QEvent qe : inQueues)
		{
			if (qe.nodeId.equals(nodeId))
				queue.add(qe.event);
		}
		
		return queue;
	}
	
	/**
	 * Returns the outgoing queue of the link, or null if none exists.
	 */
	public Queue<Event> getOutQueue(NodeId from, NodeId to)
	{
		// The live deque is returned, so changes made through it alter the pending sends on that
		// link.
		return outQueues.get(from, to);
	}
	
	/**
	 * <p> Returns the number of items in an outgoing queue </p>
	 * @return The length of the out queue
	 */
	public int getOutQueueLength(NodeId from, NodeId to)
	{
		// Gives 0 when no queue was ever created for the pair.
		int qLength = 0;
		
		ArrayDeque<Event> queue = outQueues.get(from, to);
			
		if (queue != null)
		{
			for (@SuppressWarnings("unused") Event e : queue)
			{
				qLength ++;
			}
		}
		
		return qLength;
	}
	
	// --- Required for Runtime ----
	
	@Override
	public void unicast(Event e, Node sender, NodeId destination)
	{
		// sentOn is stamped even when the destination is not a neighbour and the call throws.
		e.setSentOn(time);
		
		// The event object itself is queued, not a clone as in multicast.
		if (sender.hasNeighbor(destination))
		{
			ArrayDeque<Event> queue = outQueues.get(sender.id, destination);
				
			if (queue == null)
			{
				queue = new ArrayDeque<Event>();
				outQueues.put(sender.id, destination, queue);
			}
			
			queue.add(e);
		}
		else
		{
			throw new NotNeighborException(sender, destination);
		}
	}
	
	@Override
	public void multicast(Event e, Node sender, Collection<NodeId> destinations)
	{
		e.setSentOn(time);
		
		// All destinations are checked before any queue is touched, so one non-neighbour throws
		// with nothing enqueued.
		for (NodeId nid : destinations)
		{
			if (!sender.hasNeighbor(nid)) {
				throw new NotNeighborException(sender, nid);
			}
		}
		
		for (NodeId nid : destinations)
		{
			ArrayDeque<Event> queue = outQueues.get(sender.id, nid);
			
			if (queue == null)
				{
					queue = new ArrayDeque<Event>();
					outQueues.put(sender.id, nid, queue);
				}
			
			// Each link gets its own clone. A destination listed twice is queued twice.
			queue.add(e.clone());
		}
	}
	
	@Override
	public void drop(Event e, Node node)
	{
		// Lists are created on the first drop, so nodes that never drop have no entry in
		// getDroppedEvents.
		ArrayList<Event> droppedEvents = droppedEventsPerNode.get(node.id);
		if (droppedEvents == null)
		{
			droppedEvents = new ArrayList<Event>();
			droppedEventsPerNode.put(node.id, droppedEvents);
		}
		
		droppedEvents.add(e);
	}
}
