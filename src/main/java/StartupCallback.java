/**
 * Told by Framework.init that the framework is ready; the start-up needs nothing more from it.
 */
public final class StartupCallback implements DialogListener {
	/**
	 * The result is ignored; the call itself is the signal that init has finished.
	 */
	public void onResult(Object result) {
		System.out.println("framework ready");
	}
}
