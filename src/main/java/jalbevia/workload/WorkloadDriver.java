/*
 * Runs a workload file line by line against a single driver instance. Each command is dispatched
 * to the built-in processor first and then to the caller's processors. Between commands the
 * runtime is stepped, and stats collectors fire on their frequencies. `init` must be called before
 * `getInstance` returns anything. In simulated mode one `Simulator` serves as both the runtime and
 * the reporting source. After the file ends, stepping continues until `stop()` is called.
 */
package jalbevia.workload;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import jalbevia.exceptions.AlreadyInitalizedException;
import jalbevia.interfaces.Reporting;
import jalbevia.interfaces.StatsCollector;
import jalbevia.simulation.Simulator;
import jalbevia.structs.LinksMap;

/**
 * Reads a workload file and hands each command to the registered processors,
 * advancing the runtime to each command's time and triggering the registered
 * statistics collectors as time passes.
 *
 * Each non-comment line starts with either "init" (only allowed at time 0) or
 * "+offset" (relative to the current time), followed by the command.
 */
public class WorkloadDriver {

	/**
	 * Singleton set once by `init`; a second call to `init` throws.
	 */
	private static WorkloadDriver instance;
	private static jalbevia.interfaces.Runtime runtime;
	private static boolean isSimulated;
	private static Reporting reporting;
	/**
	 * Keyed by frequency, so adding a second collector with the same frequency replaces the first.
	 * The map keeps insertion order for firing.
	 */
	private LinkedHashMap<Integer, StatsCollector> statsCollectors; // collection frequency -> collector
	private boolean stopRequested;
	
	private WorkloadDriver(boolean isSimulated) {
		this.isSimulated = isSimulated;
		
		// Runtime and reporting are only assigned here in simulated mode.
		if (isSimulated) {
			Simulator sim = new Simulator();
			runtime   = sim;
			reporting = sim;
		} 
		statsCollectors = new LinkedHashMap<Integer, StatsCollector>();
		stopRequested   = false;
	}
	
	public static jalbevia.interfaces.Runtime getRuntime () {
		return runtime;
	}
	
	public boolean isSimulated() {
		return isSimulated;
	}
	
	public Simulator getSimulator() {
		if (isSimulated) {
			// The cast relies on the constructor having stored a `Simulator` as the runtime.
			return (Simulator) WorkloadDriver.runtime;
		}
		
		return null;
	}

	public static WorkloadDriver getInstance() {
		return instance;
	}
	
	public static void init(boolean isSimulated) {
		if (instance == null) {
			instance = new WorkloadDriver(isSimulated);
		}
		else
			throw new AlreadyInitalizedException("WorkloadDriver already initialized. Can not be initialized twice.");
	}

	public void addStatsCollector(int frequency, StatsCollector collector) {
		statsCollectors.put(frequency, collector);
	}
	
	public void stop() {
		stopRequested = true;
	}
	
	// ******* Read workload and execute it ***********

	public void processWorkload(String workloadFileName, WorkloadProcessor cmdProcessor) throws IOException {
		ArrayList<WorkloadProcessor> wps = new ArrayList<WorkloadProcessor>();
		// The built-in processor always comes first, so it wins any command it also accepts.
		wps.add(new NativeProcessor());
		if (cmdProcessor != null)
			wps.add(cmdProcessor);
		process(workloadFileName, wps);
	}
	
	public void processWorkload(String workloadFileName, ArrayList<WorkloadProcessor> cmdProcessors) throws IOException {
		ArrayList<WorkloadProcessor> wps = new ArrayList<WorkloadProcessor>();
		wps.add(new NativeProcessor());
		wps.addAll(cmdProcessors);
		process(workloadFileName, wps);
	}
	
	public void runall() {
		while (!runtime.nothingToDo() && !stopRequested)
			step();
	}
	
	/*
	 * Returns current time after execution
	 */
	private long step() {
		long now = runtime.step();
		
		for (Map.Entry<Integer, StatsCollector> stats: statsCollectors.entrySet()) {
			// A collector fires when the time returned by the step is a multiple of its frequency,
			// e.g. frequency 10 fires at 10, 20 and so on. A frequency of 0 makes this modulo
			// throw ArithmeticException.
			if (now % stats.getKey() == 0) {
				stats.getValue().collectStats();
			}
		}
		
		return now;
	}

	private void process(String workloadFileName, ArrayList<WorkloadProcessor> processors) throws IOException {
		BufferedReader workloadStream = null;
		try {
			workloadStream = new BufferedReader(new FileReader(workloadFileName)); 
		} catch (FileNotFoundException e) {
			// A missing file is reported as an Error rather than an IOException.
			throw new Error("Workload file not found");
		}	

		String line;
		while ((line = workloadStream.readLine()) != null) {
			if (line.isEmpty() || line.charAt(0) == '#')
				continue;

			// The line is split into the time token and the rest. A line without a space has no
			// `tokens[1]` and fails at the dispatch below.
			String[] tokens = line.split(" ", 2);
			long now = runtime.getTime();
			long cmdTime = now;
			if (tokens[0].charAt(0) == '+') {
				// Time offset relative to the current time
				cmdTime += Integer.parseInt(tokens[0].substring(1));
			} else if (tokens[0].equals("init")) {
				// Only allowed before the runtime has advanced
				if (runtime.getTime() != 0) {
					throw new Error("Can not run \"" + line + "\" because system already initialized");
				}
			} else {			
				throw new Error("Incorrect time argument in workload: \"" + tokens[0] + "\"");
			}

			// Advance the runtime until the command's time
			while (cmdTime > now) {
				now = step();
			}

			boolean processedCommand = false;
			String[] cmd = tokens[1].split(" ", 2);
			// For `enable_service`, each processor's answer overwrites the flag until one accepts.
			// `init_services` never sets the flag, so the loop visits every processor.
			for (WorkloadProcessor wp: processors) {
				if (cmd[0].equals("enable_service")) {
					processedCommand = wp.enableService(cmd[1]);
				} else if (cmd[0].equals("init_services")) { // initialize
					wp.initialize(); // every processor gets initialized
				} else {
					processedCommand = wp.process(now, tokens[1]);
				}

				if (processedCommand)
					break;
			}
			
			// `init_services` is exempt because it never reports itself handled.
			if (!processedCommand && !cmd[0].equals("init_services")) {
				throw new Error("No processor could handle the command: \"" + tokens[1] + "\"");
			}
			
			// A `stop` command skips the rest of the file as well as the trailing stepping loop.
			if (stopRequested)
				break;
		}
		workloadStream.close();
		
		// Without a `stop` command, this loop keeps stepping indefinitely.
		while (!stopRequested)
			step();
		
		System.out.println("Finished run at time " + runtime.getTime());
		System.out.println("Sent Events: " + reporting.getTotalEventsSent());
		System.out.println("Dropped Events: " + reporting.getTotalDroppedEvents());		
	}
	
	public LinksMap<Integer> getNumEventsSentPerLink() {
		return reporting.getEventsSentPerLink();
	}

}
