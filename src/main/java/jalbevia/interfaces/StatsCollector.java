/*
 * A single hook that gathers statistics when it is called.
 */
package jalbevia.interfaces;

public interface StatsCollector {
	public void collectStats();
}
