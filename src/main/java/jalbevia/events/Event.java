/*
 * Defines a message with a sender and send and receive timestamps, where -1 means not yet set, and
 * leaves delivery to subclasses. The ordering lets priority queues hand out the earliest arrival
 * first.
 */
package jalbevia.events;

import jalbevia.Node;
import jalbevia.NodeId;

public abstract class Event implements Cloneable, Comparable<Event> {
	protected NodeId sender;
	protected long sentOn;
	protected long receivedOn;
	
	public Event(NodeId sender) {
		this.sender = sender;
		sentOn = -1;
		receivedOn = -1;
	}
	
	public void setSender(NodeId sndr) {
		sender = sndr;
	}

	public NodeId getSender() {
		return sender;
	}
	
	public void setReceivedOn(long timestamp) {
		receivedOn = timestamp;
	}

	public long getReceivedOn() {
		return receivedOn;
	}
	
	public void setSentOn(long timestamp) {
		sentOn = timestamp;
	}

	public int getSize() {
		return 1;
	}
	
	/**
	 * Object.clone makes a shallow copy, so the clone shares the sender NodeId.
	 */
	public Event clone() {
		try {
			return (Event) super.clone();
		} catch(CloneNotSupportedException e) {
			// Event implements Cloneable, so this branch only covers a failure that the clone
			// contract rules out.
			throw new Error("Event Clone Failure");
		}
	}
	
	public abstract void deliver(Node node);
	
	/**
	 * Events received at 5 and 7 give 5 first; if both are received at 5, the earlier sentOn wins,
	 * and equal sentOn gives 0.
	 */
	public int compareTo(Event o) {
		if (receivedOn < o.receivedOn)
			return -1;
		if (receivedOn > o.receivedOn)
			return 1;
		// receivedOn is equal
		if (sentOn < o.sentOn)
			return -1;
		if (sentOn == o.sentOn)
			return 0;
		return 1;
	}
}
