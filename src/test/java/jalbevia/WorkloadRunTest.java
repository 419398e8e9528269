/*
 * Runs one workload with stdout captured. It checks that comment and blank lines are skipped, that
 * init commands and "+N" steps move the clock, and that stop ends the run and prints totals. It
 * also checks that malformed lines raise Error with exact messages.
 */
package jalbevia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jalbevia.workload.WorkloadDriver;

class WorkloadRunTest {

	static String output;

	@BeforeAll
	static void runWorkload() throws Exception {
		WorkloadDriver.init(true);
		PrintStream stdout = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			TestProtocol.run("# a comment", "", "init create_network Mesh 2", "init enable_service Logger",
					"init init_services", "+2 mark", "+3 send 1 0 1", "+1 drop 1", "+4 stop", "+1 mark");
		} finally {
			System.setOut(stdout);
		}
		output = captured.toString();
	}

	@Test
	void clockCommandsAndStop() {
		// Services start at 0. The mark comes at 2 and the send at 5, arriving at 6, followed by
		// the drop at 6 and stop at 10. The mark after stop is never logged.
		assertEquals(Arrays.asList("0 0 init", "0 1 init", "2 mark", "6 1 got 0"), TestProtocol.log);
		assertEquals(10, WorkloadDriver.getRuntime().getTime());
		assertTrue(output.contains("Finished run at time 10\nSent Events: 1\nDropped Events: 1\n"), output);
	}

	@Test
	void errors() {
		// The clock is past 0 and stop was requested, so each file fails on its first line.
		assertEquals("No processor could handle the command: \"bogus 1\"",
				assertThrows(Error.class, () -> TestProtocol.run("+0 bogus 1")).getMessage());
		assertEquals("Can not run \"init mark\" because system already initialized",
				assertThrows(Error.class, () -> TestProtocol.run("init mark")).getMessage());
		// The time token must be "init" or "+N", and "at" is neither.
		assertEquals("Incorrect time argument in workload: \"at\"",
				assertThrows(Error.class, () -> TestProtocol.run("at mark")).getMessage());
	}
}
