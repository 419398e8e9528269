/*
 * Unchecked exception with an optional message.
 */
package jalbevia.exceptions;

public class AlreadyInitalizedException extends RuntimeException {
	public AlreadyInitalizedException() {
		
	}

	public AlreadyInitalizedException(String msg) {
		super(msg);
	}
}
