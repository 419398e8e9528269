/*
 * Runs one workload on a three-node mesh before all tests and shares the resulting simulator
 * through a static field. At time 1, node 0 sends a size-1 event to node 1, and node 1 multicasts
 * a size-2 event to nodes 0 and 2. A tick is also scheduled 3 later, and runall follows at 2.
 */
package jalbevia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jalbevia.events.Event;
import jalbevia.exceptions.NotNeighborException;
import jalbevia.simulation.Simulator;
import jalbevia.workload.WorkloadDriver;

class NetworkTest {

	static Simulator sim;

	@BeforeAll
	static void runWorkload() throws Exception {
		WorkloadDriver.init(true);
		sim = WorkloadDriver.getInstance().getSimulator();
		TestProtocol.run("init create_network Mesh 3", "+1 send 1 0 1", "+0 send 2 1 0 2", "+0 tick 2 3",
				"+1 runall", "+0 stop");
	}

	@Test
	void meshLinksEveryPair() {
		assertEquals(3, sim.getNodes().size());
		for (Node node : sim.getNodes())
			for (int i = 0; i < 3; i++)
				assertEquals(node.id.toInt() != i, node.hasNeighbor(new NodeId(i)));
	}

	@Test
	void sendsArriveNextTickAndTimedEventAtItsTime() {
		// Events due in the same tick come out in no set order.
		List<String> log = new ArrayList<String>(TestProtocol.log);
		Collections.sort(log);
		assertEquals(Arrays.asList("2 0 got 1", "2 1 got 0", "2 2 got 1", "4 2 tick"), log);
		List<Event> copies = new ArrayList<Event>();
		for (Event e : TestProtocol.delivered)
			if (e.getSender().toInt() == 1)
				copies.add(e);
		// The multicast handed each destination its own Event object, not one shared instance.
		assertNotSame(copies.get(0), copies.get(1));
	}

	@Test
	void runallStepsUntilIdleAndCountsTraffic() {
		assertEquals(5, sim.getTime());
		assertTrue(sim.nothingToDo());
		// The multicast counts as two sends, plus the unicast, for three in total.
		assertEquals(3, sim.getTotalEventsSent());
		assertEquals(1, sim.getEventsSentPerLink().get(new NodeId(1), new NodeId(2)));
		// Counts are kept per direction, so the reverse link 2 to 1 has no entry.
		assertNull(sim.getEventsSentPerLink().get(new NodeId(2), new NodeId(1)));
		// Node 1 sent 2 bytes to each of two destinations, which gives 4.
		assertEquals(4, sim.getTotalBytesSent(new NodeId(1)));
		assertEquals(1, sim.getTotalBytesSent(new NodeId(0)));
	}

	@Test
	void nonNeighborsAreRefused() {
		// Sending to oneself is refused, both alone and inside a multicast.
		assertThrows(NotNeighborException.class, () -> TestProtocol.run("+0 send 1 0 0"));
		assertThrows(NotNeighborException.class, () -> TestProtocol.run("+0 send 1 0 1 0"));
		// The refused multicast queued nothing, even toward its valid destination 1.
		assertEquals(0, sim.getOutQueueLength(new NodeId(0), new NodeId(1)));
		assertTrue(sim.nothingToDo());
	}
}
