/*
 * Prints each node's dropped-event count from the simulator as id, tab, count, between a header
 * line and a footer line. Nodes with no drops are not listed, and a run that is not simulated
 * throws UnsupportedOperationException.
 */
package jalbevia.stats;

import java.util.ArrayList;
import java.util.HashMap;

import jalbevia.NodeId;
import jalbevia.events.Event;
import jalbevia.interfaces.StatsCollector;
import jalbevia.workload.WorkloadDriver;

public class DroppedEventsReporter implements StatsCollector
{
	@Override
	public void collectStats()
	{	
		if (WorkloadDriver.getInstance().isSimulated())
		{
			System.out.println("--Dropped Events Count---");
			HashMap<NodeId, ArrayList<Event>> droppedEvents = 
					WorkloadDriver.getInstance().getSimulator().getDroppedEvents();

			for (NodeId nid: droppedEvents.keySet())
			{
				System.out.println(nid + "\t" + droppedEvents.get(nid).size());
			}
			
			System.out.println("------------------------");
		}
		else
		{
			throw new UnsupportedOperationException("Operation not implemented yet");
		}
	}
}
