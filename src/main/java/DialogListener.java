/**
 * Receives the result of a dialog, an overlay tap or a finished task.
 */
public interface DialogListener {
	/**
	 * result may be null, as when Framework.init signals that it is done.
	 */
	void onResult(Object result);
}
