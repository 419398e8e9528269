/*
 * Supplies the test-side events, service and WorkloadProcessor. run writes the given lines to a
 * temporary workload file and drives it with a new TestProtocol. Every observation goes into the
 * static log and delivered lists, which this class never clears, so they gather across every run
 * in the same JVM.
 */
package jalbevia;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jalbevia.events.Event;
import jalbevia.events.TimedEvent;
import jalbevia.interfaces.Runtime;
import jalbevia.services.Service;
import jalbevia.workload.WorkloadDriver;
import jalbevia.workload.WorkloadProcessor;

/**
 * The caller's part for the tests: a service and events that log what reaches each node, and a
 * processor for the commands "send SIZE FROM TO..." (one destination unicasts, more multicast),
 * "tick NODE AFTER", "drop NODE" and "mark".
 */
public class TestProtocol extends WorkloadProcessor {

	/** One line per happening: "time node what". */
	public static final List<String> log = new ArrayList<String>();
	/**
	 * Each Ping object in delivery order, kept so tests can compare identities and senders.
	 */
	public static final List<Event> delivered = new ArrayList<Event>();

	static Runtime runtime() {
		return WorkloadDriver.getRuntime();
	}

	public static class Ping extends Event {
		private final int size;

		public Ping(int size) {
			super(null);
			this.size = size;
		}

		/**
		 * The size given in the send command is what links and byte counters see. For example, a
		 * size-2 multicast to two nodes adds 4 bytes.
		 */
		@Override
		public int getSize() {
			return size;
		}

		@Override
		public void deliver(Node node) {
			delivered.add(this);
			log.add(runtime().getTime() + " " + node.id + " got " + sender);
		}
	}

	public static class Tick extends TimedEvent {
		public Tick(NodeId sender, long scheduledFor) {
			super(sender, scheduledFor);
		}

		@Override
		public void deliver(Node node) {
			log.add(runtime().getTime() + " " + node.id + " tick");
		}
	}

	public static class Logger extends Service {
		public Logger(Node node) {
			super(node);
		}

		@Override
		public void initializeService() {
			log.add(runtime().getTime() + " " + node.id + " init");
		}

		@Override
		public void handleLinkFailure(NodeId otherEndPoint) {
			log.add(runtime().getTime() + " " + node.id + " lost " + otherEndPoint);
		}
	}

	@Override
	public void initialize() {
		for (Node n : runtime().getNodes())
			for (Service s : n.getAllServices())
				s.initializeService();
	}

	@Override
	public boolean enableService(String serviceName) {
		if (!serviceName.equals("Logger"))
			return false;
		for (Node n : runtime().getNodes())
			n.setService(serviceName, new Logger(n));
		return true;
	}

	@Override
	public boolean process(long time, String command) {
		String[] tokens = command.split(" ");
		if (tokens[0].equals("mark")) {
			log.add(time + " mark");
		} else if (tokens[0].equals("tick")) {
			Node node = node(tokens[1]);
			// AFTER is relative: "tick 2 3" read at time 1 schedules a Tick for node 2 at time 4.
			node.scheduleEvent(new Tick(node.id, time + Long.parseLong(tokens[2])));
		} else if (tokens[0].equals("drop")) {
			// Each drop hands the node a fresh size-1 Ping, which counts as one dropped event.
			node(tokens[1]).drop(new Ping(1));
		} else if (tokens[0].equals("send")) {
			ArrayList<NodeId> destinations = new ArrayList<NodeId>();
			// Destinations start at the fourth token: "send 2 1 0 2" means size 2, from node 1, to
			// nodes 0 and 2.
			for (int i = 3; i < tokens.length; i++)
				destinations.add(NodeId.parse(tokens[i]));
			Ping ping = new Ping(Integer.parseInt(tokens[1]));
			if (destinations.size() == 1)
				node(tokens[2]).unicast(ping, destinations.get(0));
			else
				node(tokens[2]).multicast(ping, destinations);
		} else {
			// Returning false leaves the command unhandled, and the driver then raises "No
			// processor could handle the command".
			return false;
		}
		return true;
	}

	private static Node node(String id) {
		return runtime().getNode(NodeId.parse(id));
	}

	/** Writes the lines to a workload file and runs it through the driver with this processor. */
	public static void run(String... lines) throws IOException {
		Path file = Files.createTempFile("test", ".workload");
		Files.write(file, Arrays.asList(lines));
		WorkloadDriver.getInstance().processWorkload(file.toString(), new TestProtocol());
	}
}
