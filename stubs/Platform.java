/**
 * STAND-IN (not the real service). Replaces the platform services the game calls: the analytics
 * tracker (track prints the path), the MIDlet platform request that opens links in a browser
 * (launch prints the URL and opens nothing) and the SMS sender (sendSms prints the message and
 * sends nothing).
 */
public final class Platform {

	/** Analytics stand-in: prints the tracked path. */
	public static void track(String path) {
		System.out.println("[analytics] " + path);
	}

	/** Platform-request stand-in: prints the URL instead of opening it. */
	public static void launch(String url) {
		System.out.println("[platformRequest] " + url);
	}

	/** SMS stand-in: prints the message; nothing is sent. */
	public static void sendSms(String number, String text) throws Exception {
		System.out.println("[sms not sent] to " + number + ": " + text);
	}
}
