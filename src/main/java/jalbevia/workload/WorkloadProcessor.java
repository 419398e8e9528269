/*
 * Contract the driver uses to offer workload commands; `false` means declined.
 */
package jalbevia.workload;

public abstract class WorkloadProcessor {

	public abstract void initialize();
	public abstract boolean enableService(String serviceName);
	public abstract boolean process(long time, String command);	
}
