/*
 * Checks that a failed link notifies the Logger on both ends and carries no events, and that drops
 * are counted per node. It also checks the reporter's and driver's printed summary. stdout is
 * swapped for a buffer during the run and restored in finally, even if the run throws.
 */
package jalbevia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import jalbevia.simulation.Simulator;
import jalbevia.stats.DroppedEventsReporter;
import jalbevia.workload.WorkloadDriver;

class FailAndDropTest {

	@Test
	void failedLinkNotifiesBothEndsAndCarriesNothing() throws Exception {
		WorkloadDriver.init(true);
		WorkloadDriver.getInstance().addStatsCollector(2, new DroppedEventsReporter());
		PrintStream stdout = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			TestProtocol.run("init create_network Mesh 3", "init enable_service Logger", "+1 fail_link 0 1",
					"+0 drop 0", "+0 drop 0", "+0 drop 2", "+1 send 1 0 1", "+0 send 1 1 0",
					"+0 send 1 0 2", "+0 runall", "+0 stop");
		} finally {
			System.setOut(stdout);
		}
		assertEquals(Arrays.asList("1 0 lost 1", "1 1 lost 0", "3 2 got 0"), TestProtocol.log);

		Simulator sim = WorkloadDriver.getInstance().getSimulator();
		// Of the three sends, only 0 to 2 avoids the failed link 0–1, so one event is sent. It is
		// delivered at 3.
		assertEquals(1, sim.getTotalEventsSent());
		// The three drops are counted: two at node 0 and one at node 2, which the report prints as
		// "0\t2" and "2\t1".
		assertEquals(3, sim.getTotalDroppedEvents());
		assertEquals(2, sim.getDroppedEvents().get(new NodeId(0)).size());
		// The run steps from time 1 to 4, so the reporter fires at 2 and 4.
		String report = "--Dropped Events Count---\n0\t2\n2\t1\n------------------------\n";
		assertEquals(report + report + "Finished run at time 4\nSent Events: 1\nDropped Events: 3\n",
				captured.toString());
	}
}
