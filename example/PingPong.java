/*
 * Runs a workload file through the simulator driver, with a processor that gives every node a
 * "ping" service and turns workload commands into ping events. The workload's enable_service
 * command reaches enableService, which attaches a PingService to each node. initialize then calls
 * initializeService on every service, which schedules a Report. PingEvent.deliver and
 * Report.deliver both look the service up under the name "ping" and cast it, so they rely on it
 * having been enabled first.
 */
import java.io.IOException;
import java.util.ArrayList;

import jalbevia.Node;
import jalbevia.NodeId;
import jalbevia.events.Event;
import jalbevia.events.TimedEvent;
import jalbevia.services.Service;
import jalbevia.stats.DroppedEventsReporter;
import jalbevia.workload.WorkloadDriver;
import jalbevia.workload.WorkloadProcessor;

/**
 * An example caller: nodes that answer each ping with a pong. Run it, after a package, as
 * java -cp target/classes example/PingPong.java example/pingpong.workload
 */
public class PingPong {

	/**
	 * Reads the simulated clock from the driver's runtime, not wall time.
	 */
	static long now() {
		return WorkloadDriver.getRuntime().getTime();
	}

	static class PingService extends Service {
		int pongs = 0;

		PingService(Node node) {
			super(node);
		}

		@Override
		public void initializeService() {
			// The Report is due at simulated time 30 and then prints this node's pong count at
			// that moment.
			node.scheduleEvent(new Report(node.id, 30));
		}

		@Override
		public void handleLinkFailure(NodeId otherEndPoint) {
			System.out.println("time " + now() + ": node " + node.id + " lost its link to " + otherEndPoint);
		}

		/**
		 * A ping is answered with a pong unicast back to its sender, and only pongs raise the
		 * counter. So pongs counts the replies this node has received.
		 */
		void receive(PingEvent e) {
			System.out.println("time " + now() + ": node " + node.id + " got " + (e.isPing ? "ping" : "pong")
					+ " from " + e.getSender());
			if (e.isPing)
				node.unicast(new PingEvent(false), e.getSender());
			else
				pongs++;
		}
	}

	static class PingEvent extends Event {
		final boolean isPing;

		PingEvent(boolean isPing) {
			// The sender is passed as null here, yet receive later uses getSender() as the reply
			// address.
			super(null);
			this.isPing = isPing;
		}

		@Override
		public void deliver(Node node) {
			((PingService) node.getService("ping")).receive(this);
		}
	}

	static class Report extends TimedEvent {
		Report(NodeId sender, long scheduledFor) {
			super(sender, scheduledFor);
		}

		@Override
		public void deliver(Node node) {
			System.out.println("time " + now() + ": node " + node.id + " has "
					+ ((PingService) node.getService("ping")).pongs + " pongs");
		}
	}

	/** Handles "ping FROM TO" (unicast) and "pingall FROM" (multicast to every neighbor). */
	static class PingProcessor extends WorkloadProcessor {
		@Override
		public void initialize() {
			for (Node n : WorkloadDriver.getRuntime().getNodes())
				for (Service s : n.getAllServices())
					s.initializeService();
		}

		@Override
		public boolean enableService(String serviceName) {
			if (!serviceName.equals("ping"))
				return false;
			for (Node n : WorkloadDriver.getRuntime().getNodes())
				n.setService("ping", new PingService(n));
			return true;
		}

		@Override
		public boolean process(long time, String command) {
			// Tokens are split on single spaces and read by position without a length check. For
			// example, "ping 0 1" makes node 0 unicast a ping to node 1.
			String[] tokens = command.split(" ");
			if (tokens[0].equals("ping")) {
				Node from = WorkloadDriver.getRuntime().getNode(NodeId.parse(tokens[1]));
				from.unicast(new PingEvent(true), NodeId.parse(tokens[2]));
			} else if (tokens[0].equals("pingall")) {
				Node from = WorkloadDriver.getRuntime().getNode(NodeId.parse(tokens[1]));
				// Every node that from has as a neighbor is collected, and one multicast reaches
				// them all.
				ArrayList<NodeId> all = new ArrayList<NodeId>();
				for (Node n : WorkloadDriver.getRuntime().getNodes())
					if (from.hasNeighbor(n.id))
						all.add(n.id);
				from.multicast(new PingEvent(true), all);
			} else {
				// Returning false marks the command as not handled here.
				return false;
			}
			return true;
		}
	}

	public static void main(String[] args) throws IOException {
		WorkloadDriver.init(true);
		// The first argument is the period, so dropped-event counts print every 10 time units.
		WorkloadDriver.getInstance().addStatsCollector(10, new DroppedEventsReporter());
		// args[0] is the path of the workload file.
		WorkloadDriver.getInstance().processWorkload(args[0], new PingProcessor());
	}
}
