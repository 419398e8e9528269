/*
 * Read-only totals: events sent, bytes per sender, event counts per link, and dropped events
 * grouped by node id.
 */
package jalbevia.interfaces;

import java.util.ArrayList;
import java.util.HashMap;

import jalbevia.NodeId;
import jalbevia.events.Event;
import jalbevia.structs.LinksMap;

public interface Reporting {
	public int getTotalEventsSent();
	public int getTotalBytesSent(NodeId sender);
	public LinksMap<Integer> getEventsSentPerLink();
	public int getTotalDroppedEvents();
	public HashMap<NodeId, ArrayList<Event>> getDroppedEvents();
}
