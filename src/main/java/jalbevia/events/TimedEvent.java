/*
 * Schedules an event by storing its time in receivedOn so it sorts with other events, while
 * origScheduledFor keeps the first time after rescheduleFor.
 */
package jalbevia.events;

import jalbevia.NodeId;

public abstract class TimedEvent extends Event {

	protected final long origScheduledFor;

	public TimedEvent(NodeId sender, long scheduledFor) {
		super(sender);
		receivedOn = scheduledFor;
		origScheduledFor = scheduledFor;
	}
	
	public void setIssuedTime(long time) {
		sentOn = time;
	}
	
	public long getScheduledFor() {
		return receivedOn;
	}
	
	public void rescheduleFor(long time) {
		receivedOn = time;
	}
}
