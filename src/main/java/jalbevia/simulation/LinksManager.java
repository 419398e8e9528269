/*
 * Simulates link transport between node pairs with per-link settings that fall back to defaults.
 * send puts an event on the wire if capacity allows, otherwise into the link's buffer if there is
 * room, otherwise discards it. transportEvents then releases every event whose receive time has
 * come and retries buffered events. The two endpoint maps, per-link byte counts and lastArrivals
 * are state shared by both paths. The random delays come from the generator registered as
 * "LinksManager", so they follow RandomnessManager's seed.
 */
package jalbevia.simulation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;

import jalbevia.NodeId;
import jalbevia.RandomnessManager;
import jalbevia.events.Event;
import jalbevia.structs.DirectedLinksMap;
import jalbevia.structs.LinksMap;
import jalbevia.structs.UndirectedLinksSet;

class LinksManager {

	/**
	 * The most event size that may be in transit on one link at once; the default
	 * Integer.MAX_VALUE leaves links unbounded in practice.
	 */
	private int defaultLinksCapacity;
	private DirectedLinksMap<Integer> linksCapacity;

	private int defaultLinksDelay;
	private DirectedLinksMap<Integer> linksDelay;
	/**
	 * Multiplied by an event's size to give its transit ticks, truncated and raised to at least 1.
	 */
	private float linkspeed = (float) (1 / 134.217728);

	/**
	 * Upper bound of the extra delay drawn per event, inclusive; the default 0 adds none.
	 */
	private int defaultRandomDelays;
	private DirectedLinksMap<Integer> randomDelays;

	/**
	 * The most event size that may wait in a link's buffer; the default is Integer.MAX_VALUE.
	 */
	private int defaultLinksBuffersSize;
	private DirectedLinksMap<Integer> linksBuffersSizes;

	private UndirectedLinksSet failedLinks;

	/**
	 * Events waiting for capacity, kept in the order they were sent and retried in that order.
	 */
	private ArrayList<Event> eventsBlocked;
	private DirectedLinksMap<Integer> bytesBlocked;
	/**
	 * Ordered by Event.compareTo, so the head is always the earliest receivedOn, with ties broken
	 * by sentOn.
	 */
	private PriorityQueue<Event> eventsInTransit;
	private DirectedLinksMap<Integer> bytesInTransit;
	/**
	 * Endpoints of every event that is in transit or buffered; entries are removed on arrival or
	 * discard.
	 */
	private HashMap<Event, NodeId> eventsSenders;
	private HashMap<Event, NodeId> eventsReceivers;
	/**
	 * Per link, the time the most recent event finishes its transit; delays are not included.
	 */
	private DirectedLinksMap<Long> lastArrivals;
	/**
	 * Counts only events that got on the wire, whether at once or later from the buffer; discarded
	 * events are never counted.
	 */
	private DirectedLinksMap<Integer> numEventsSent;

	private Random rand;

	public LinksManager() {
		defaultLinksCapacity = Integer.MAX_VALUE;
		linksCapacity = new DirectedLinksMap<Integer>();

		defaultLinksDelay = 0;
		linksDelay = new DirectedLinksMap<Integer>();

		defaultRandomDelays = 0;
		randomDelays = new DirectedLinksMap<Integer>();

		defaultLinksBuffersSize = Integer.MAX_VALUE;
		linksBuffersSizes = new DirectedLinksMap<Integer>();

		failedLinks = new UndirectedLinksSet();

		eventsBlocked = new ArrayList<Event>();
		bytesBlocked = new DirectedLinksMap<Integer>();
		eventsInTransit = new PriorityQueue<Event>();
		bytesInTransit = new DirectedLinksMap<Integer>();
		eventsSenders = new HashMap<Event, NodeId>();
		eventsReceivers = new HashMap<Event, NodeId>();
		lastArrivals = new DirectedLinksMap<Long>();
		numEventsSent = new DirectedLinksMap<Integer>();

		RandomnessManager.addRandomGenerator("LinksManager");
		rand = RandomnessManager.getRandomGenerator("LinksManager");
	}

	/**
	 * Nothing in transit and nothing buffered means no later transportEvents call can yield
	 * events.
	 */
	boolean areLinksEmpty() {
		return eventsInTransit.isEmpty() && eventsBlocked.isEmpty();
	}
	
	/**
	 * A link is free when the last event put on it has finished its transit by time; its delay
	 * does not keep the link busy.
	 */
	boolean isLinkFree(NodeId linkSource, NodeId linkDestination, long time) {
		Long lastArrival = lastArrivals.get(linkSource, linkDestination);
		return (lastArrival == null || lastArrival <= time);
	}

	/**
	 * Sums the per-link counts over every sender and receiver pair.
	 */
	int getNumEventsSent() {
		int numEvents = 0;
		for (Map.Entry<NodeId, HashMap<NodeId, Integer>> perSender : numEventsSent.sourceEntrySet()) {
			for (Map.Entry<NodeId, Integer> perLink : perSender.getValue().entrySet()) {
				numEvents += perLink.getValue();
			}
		}

		return numEvents;
	}
	
	/**
	 * Returns the internal map itself, so callers see later counts.
	 */
	LinksMap getEventsSentMap() {
		return numEventsSent;
	}

	void failLink(NodeId nodeA, NodeId nodeB) {
		failedLinks.put(nodeA, nodeB);
	}

	void setDefaultLinksDelay(int defaultDelay) {
		defaultLinksDelay = defaultDelay;
	}

	void setLinkDelay(NodeId nodeA, NodeId nodeB, int delay) {
		linksDelay.put(nodeA, nodeB, delay);
	}

	void setDefaultMaxRandomDelays(int maxAddedDelay) {
		defaultRandomDelays = maxAddedDelay;
	}

	void setLinkMaxRandomDelay(NodeId nodeA, NodeId nodeB, int maxAddedDelay) {
		randomDelays.put(nodeA, nodeB, maxAddedDelay);
	}

	void setDefaultLinksCapacity(int defaultCapacity) {
		defaultLinksCapacity = defaultCapacity;
	}

	void setLinkCapacity(NodeId nodeA, NodeId nodeB, int capacity) {
		linksCapacity.put(nodeA, nodeB, capacity);
	}

	void setDefaultBufferSize(int bufferSize) {
		defaultLinksBuffersSize = bufferSize;
	}

	void setLinkBufferSize(NodeId nodeA, NodeId nodeB, int bufferSize) {
		linksBuffersSizes.put(nodeA, nodeB, bufferSize);
	}

	void send(long now, NodeId from, NodeId to, Event e) {
		// An event sent on a failed link vanishes before any state is recorded.
		if (failedLinks.contains(from, to))
			return;

		// Endpoints are recorded before the wire attempt because transportEvents needs them both
		// for events in transit and for buffered ones.
		eventsSenders.put(e, from);
		eventsReceivers.put(e, to);

		if (tryPutOnWire(now, from, to, e))
			return;

		Integer bufferSize = linksBuffersSizes.get(from, to);
		if (bufferSize == null)
			bufferSize = defaultLinksBuffersSize;

		Integer linkBytesBlocked = bytesBlocked.get(from, to);
		if (linkBytesBlocked == null)
			linkBytesBlocked = 0;
		// With a buffer of 10 and 9 bytes blocked, a size-1 event still fits.
		// An event that fits neither the wire nor the buffer is discarded without notice.
		if (linkBytesBlocked + e.getSize() <= bufferSize) {
			eventsBlocked.add(e);
			bytesBlocked.put(from, to, linkBytesBlocked + e.getSize());
		} else {
			eventsSenders.remove(e);
			eventsReceivers.remove(e);
		}
	}

	/**
	 * Arrivals are processed first, and each one lowers the link's in-transit bytes. That freed
	 * capacity lets buffered events go on the wire in the same call.
	 */
	ArrayList<QEvent> transportEvents(long now) {
		ArrayList<QEvent> receivedEvents = new ArrayList<QEvent>();

		while (eventsInTransit.peek() != null
				&& eventsInTransit.peek().getReceivedOn() <= now) {
			Event e = eventsInTransit.poll();
			NodeId from = eventsSenders.remove(e);
			NodeId to = eventsReceivers.remove(e);
			receivedEvents.add(new QEvent(to, e));
			// Never null here, since tryPutOnWire stored a count for this link when the event went
			// on the wire.
			bytesInTransit.put(from, to,
					bytesInTransit.get(from, to) - e.getSize());
		}

		// A buffered event that still does not fit does not stop later, smaller ones on the same
		// link from going ahead.
		Iterator<Event> iter = eventsBlocked.iterator();
		while (iter.hasNext()) {
			Event e = iter.next();
			NodeId from = eventsSenders.get(e);
			NodeId to = eventsReceivers.get(e);
			if (tryPutOnWire(now, from, to, e)) {
				iter.remove();
				bytesBlocked.put(from, to, bytesBlocked.get(from, to)
						- e.getSize());
			}
		}

		return receivedEvents;
	}

	// ----------------- private methods ---------------------

	private final boolean tryPutOnWire(long now, NodeId from, NodeId to, Event e) {
		Integer linkCapacity = linksCapacity.get(from, to);
		if (linkCapacity == null)
			linkCapacity = defaultLinksCapacity;

		Integer inTransitOnLink = bytesInTransit.get(from, to);
		if (inTransitOnLink == null)
			inTransitOnLink = 0;

		// Uses the same comparison as the buffer check.
		if (inTransitOnLink + e.getSize() <= linkCapacity) {
			Integer linkDelay = linksDelay.get(from, to);
			if (linkDelay == null)
				linkDelay = defaultLinksDelay;

			Integer randDelay = randomDelays.get(from, to);
			if (randDelay == null)
				randDelay = defaultRandomDelays;
			// nextInt(n + 1) draws from 0 to n inclusive; a negative setting makes the bound 0 or
			// less, and nextInt then throws IllegalArgumentException.
			randDelay = rand.nextInt(randDelay + 1);

			// Events enter one link one after another. Each ends its transit transitTime after the
			// later of now and the previous one's end, and is received the link's delay plus the
			// drawn random delay after that. With now at 10, the last transit ending at 12 and a
			// delay of 5, a 1-tick event ends its transit at 13 and is received at 18.
			Long lastArrival = lastArrivals.get(from, to);
			if (lastArrival == null)
				lastArrival = 0l;
			if (lastArrival < now)
				lastArrival = now;

			// Truncation makes small events cost one tick: size 1 gives about 0.007, which becomes
			// 1, and size 300 gives about 2.24, which becomes 2.
			int transitTime = (int) (linkspeed * e.getSize());
			if (transitTime == 0)
				transitTime = 1;
			
			lastArrival += transitTime;
			e.setReceivedOn(lastArrival + linkDelay + randDelay);
			lastArrivals.put(from, to, lastArrival);
			eventsInTransit.add(e);
			bytesInTransit.put(from, to, inTransitOnLink + e.getSize());
			
			Integer sentOnLink = numEventsSent.get(from, to);
			if (sentOnLink == null)
				sentOnLink = 0;
			numEventsSent.put(from, to, sentOnLink + 1);
			
			return true;
		}

		return false;
	}
}
