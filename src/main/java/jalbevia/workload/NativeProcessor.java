/*
 * Interprets the built-in workload commands that every run understands: network creation, link
 * faults, link capacity and delay, random seeds, running to completion, no-op and stop. The driver
 * offers each command line to this processor first, and the `false`/`true` result tells it whether
 * to try the next processor. Link and network commands act on the driver's simulator. `set_seed`,
 * `runall`, `nop` and `stop` work whether or not the run is simulated.
 */
package jalbevia.workload;

import jalbevia.NodeId;
import jalbevia.RandomnessManager;
import jalbevia.simulation.MeshTopology;

public class NativeProcessor extends WorkloadProcessor {

	public NativeProcessor() {}
	@Override
	public void initialize() {}

	/**
	 * Returning false lets the driver offer `enable_service` to the processors registered after
	 * this one.
	 */
	@Override
	public boolean enableService(String serviceName) {
		return false;
	}

	@Override
	public boolean process(long time, String command) {
		// Arguments are separated by single spaces, so two spaces in a row yield an empty token. A
		// missing argument raises ArrayIndexOutOfBoundsException. The `time` parameter is not used
		// by any command.
		String[] tokens = command.split(" ");
		
		if (tokens[0].equals("create_network")) {
			// Outside the simulator, `create_network` is accepted and returns true without doing
			// anything.
			if (WorkloadDriver.getInstance().isSimulated()) {
				// Any topology other than "Mesh" is declined, so a later processor can still
				// handle it, e.g. "create_network Mesh 16" builds 16 nodes.
				if (!tokens[1].equals("Mesh")) {
					return false;
				}
				int numNodes = Integer.parseInt(tokens[2]);
				WorkloadDriver.getInstance().
					getSimulator().
					initNodes(MeshTopology.initializeNodes(numNodes));
			}
		} else if (tokens[0].equals("fail_link")) {
			if (!WorkloadDriver.getInstance().isSimulated()) {
				// Unlike an unknown command, a simulator-only command in a non-simulated run
				// aborts the workload rather than being passed on.
				throw new UnsupportedOperationException("Functionality only supported in simulator \"" + command + "\"");
			}
			
			NodeId endpoint1 = NodeId.parse(tokens[1]);
			NodeId endpoint2 = NodeId.parse(tokens[2]);
			WorkloadDriver.getInstance().getSimulator().failLink(endpoint1, endpoint2);
		} else if (tokens[0].equals("set_default_links_capacity")) {
			if (!WorkloadDriver.getInstance().isSimulated()) {
				throw new UnsupportedOperationException("Functionality only supported in simulator \"" + command + "\"");
			}

			int capacity = Integer.parseInt(tokens[1]);
			WorkloadDriver.getInstance().getSimulator().setDefaultLinksCapacity(capacity);
		} else if (tokens[0].equals("set_link_capacity")) {
			if (!WorkloadDriver.getInstance().isSimulated()) {
				throw new UnsupportedOperationException("Functionality only supported in simulator \"" + command + "\"");
			}

			NodeId endpoint1 = NodeId.parse(tokens[1]);
			NodeId endpoint2 = NodeId.parse(tokens[2]);
			int capacity = Integer.parseInt(tokens[3]);
			WorkloadDriver.getInstance().getSimulator().setLinkCapacity(endpoint1, endpoint2, capacity);
		} else if (tokens[0].equals("set_default_links_delay")) {
			if (!WorkloadDriver.getInstance().isSimulated()) {
				throw new UnsupportedOperationException("Functionality only supported in simulator \"" + command + "\"");
			}

			int delay = Integer.parseInt(tokens[1]);
			WorkloadDriver.getInstance().getSimulator().setDefaultLinksDelay(delay);
		} else if (tokens[0].equals("set_link_delay")) {
			if (!WorkloadDriver.getInstance().isSimulated()) {
				throw new UnsupportedOperationException("Functionality only supported in simulator \"" + command + "\"");
			}

			NodeId endpoint1 = NodeId.parse(tokens[1]);
			NodeId endpoint2 = NodeId.parse(tokens[2]);
			int delay = Integer.parseInt(tokens[3]);
			WorkloadDriver.getInstance().getSimulator().setLinkDelay(endpoint1, endpoint2, delay);
		} else if (tokens[0].equals("set_seed")) {
			long seed = Long.parseLong(tokens[1]);
			RandomnessManager.setAllSeeds(seed);
		} else if (tokens[0].equals("runall")) {
			// This drains the runtime inside command handling, stepping until it has nothing left
			// or `stop` was requested.
			WorkloadDriver.getInstance().runall();
		} else if (tokens[0].equals("nop")) {
			
		} else if (tokens[0].equals("stop")) {
			WorkloadDriver.getInstance().stop();
		} else {
			// Unrecognised commands are declined so the driver tries the remaining processors.
			return false;
		}

		return true;
	}

}
