package jalbevia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import jalbevia.workload.WorkloadDriver;

class RandomDelayTest {

	@Test
	void randomDelayStaysInRangeAndRepeatsUnderTheSameSeed() throws Exception {
		WorkloadDriver.init(true);
		WorkloadDriver.getRuntime().setDefaultLinksDelay(2);
		WorkloadDriver.getRuntime().setLinkRandomDelay(new NodeId(0), new NodeId(1), 3);
		// Sends at multiples of 10, each arriving before the next is sent, so the log's i-th line
		// is the i-th send; each reseeding comes while the link is idle.
		List<String> lines = new ArrayList<String>();
		lines.add("init create_network Mesh 2");
		for (int run = 0; run < 2; run++) {
			lines.add("+10 set_seed 7");
			for (int i = 0; i < 8; i++)
				lines.add("+10 send 1 0 1");
		}
		lines.add("+10 stop");
		TestProtocol.run(lines.toArray(new String[0]));

		List<Long> extra = new ArrayList<Long>();
		for (String line : TestProtocol.log)
			extra.add(Long.parseLong(line.split(" ")[0]) % 10 - 1 - 2);
		assertEquals(16, extra.size());
		for (long e : extra)
			assertTrue(e >= 0 && e <= 3, extra.toString());
		assertTrue(new HashSet<Long>(extra).size() > 1, extra.toString());
		assertEquals(extra.subList(0, 8), extra.subList(8, 16));
	}
}
