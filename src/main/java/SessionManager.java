/**
 * Hands out the online session; null when the online server is not configured or not reachable.
 */
public final class SessionManager {
	static Session getSession() {
		// While the server is unavailable this returns null even when a session exists.
		return Online.isAvailable() ? Session.current : null;
	}
}
