/*
 * Adds to Networking a simulated clock that can be stepped or forwarded, plus checks for idleness.
 */
package jalbevia.interfaces;

public interface Runtime extends Networking {
	
	public long getTime();
	
	public void forwardTimeTo(long time);
	
	public long step();
	
	public boolean canForwardTime();
	
	public boolean nothingToDo();
}
