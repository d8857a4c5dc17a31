/**
 * An online call failed: no server configured, the server unreachable, or an error answer.
 */
public class OnlineException extends Exception {
	/**
	 * Only a message is kept; no cause exception is attached.
	 */
	public OnlineException(String message) {
		super(message);
	}
}
