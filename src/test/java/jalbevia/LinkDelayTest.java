package jalbevia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import jalbevia.workload.WorkloadDriver;

class LinkDelayTest {

	@Test
	void defaultAndPerLinkDelays() throws Exception {
		WorkloadDriver.init(true);
		TestProtocol.run("init create_network Mesh 2", "init set_default_links_delay 5", "init set_link_delay 1 0 3",
				"+1 send 1 0 1", "+0 send 1 0 1", "+0 send 1 0 1", "+6 send 1 1 0", "+0 runall", "+0 stop");
		// The three queued events enter the link at 1, 2 and 3; the reply enters its link at 7.
		assertEquals(Arrays.asList("7 1 got 0", "8 1 got 0", "9 1 got 0", "11 0 got 1"), TestProtocol.log);
	}
}
