package jalbevia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import jalbevia.workload.WorkloadDriver;

class CapacityBufferTest {

	@Test
	void overflowWaitsInTheBufferOrIsDiscarded() throws Exception {
		WorkloadDriver.init(true);
		WorkloadDriver.getRuntime().setLinkBufferSize(new NodeId(1), new NodeId(0), 3);
		TestProtocol.run("init create_network Mesh 3", "init set_default_links_capacity 5",
				"init set_link_capacity 0 2 1",
				"init set_default_links_delay 4", "+1 send 2 0 1", "+0 send 2 0 1", "+0 send 2 0 1",
				"+0 send 2 0 1", "+0 send 2 0 1", "+0 send 2 1 0", "+0 send 2 1 0", "+0 send 2 1 0",
				"+0 send 2 1 0", "+0 send 2 1 0", "+0 runall", "+0 send 1 0 2", "+6 stop");
		// Two size-2 events fit in flight on a link of capacity 5. On 1 to 0 the buffer of 3
		// holds one more event, and the two after it are discarded. A size-1 event fits a link of
		// capacity 1.
		assertEquals(Arrays.asList("6 1 got 0", "6 0 got 1", "7 1 got 0", "7 0 got 1", "11 1 got 0",
				"11 0 got 1", "12 1 got 0", "16 1 got 0", "22 2 got 0"), TestProtocol.log);
	}
}
