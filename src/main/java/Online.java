import java.util.Hashtable;
import java.util.Vector;

/**
 * Client of the game's online server. The server's base URL is the MIDlet property ONLINE_URL
 * (for example http://localhost:8765/bomber); without it the service is unavailable.
 *
 * Protocol (plain HTTP, UTF-8 text): GET base/command?game=G&partner=P&args (POST with a text body
 * for "awards"). The answer's first line is "OK" or "ERROR reason", then lines "key=value"; table
 * rows come as repeated lines "row=rank TAB name TAB score TAB mine(1|0)".
 * <pre>
 * info                                      session, features (2 scoreboards, 256 extra content),
 *                                           links leaderboards, scoreboard, extra, moregames, support,
 *                                           service1, service2; notice=title|message|sms number|sms text|link
 * submit player name board score            best
 * rank   player name board                  score, rank1 (all time), rank2 (this week), rank3 (today)
 * scores player name board period top above below   rows (period 0 all time, 1 week, 2 today)
 * awards player name, body "id,id,..."      count
 * </pre>
 */
public final class Online {
	static final String URL_PROPERTY = "ONLINE_URL";
	/** A server that did not answer is asked again after this long. */
	private static final long RETRY_MS = 30000;

	private static Hashtable info;
	private static long checkedAt;
	private static String checkedUrl;

	private static String baseUrl() {
		String url = Dictionary.getProperty(URL_PROPERTY);
		// A missing or blank property disables the service. The value is trimmed first.
		if (url == null || (url = url.trim()).length() == 0) {
			return null;
		}
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/** The server's info answer (cached; fresh asks again), null when unavailable. */
	static synchronized Hashtable info(boolean fresh) {
		String base = baseUrl();
		if (base == null) {
			info = null;
			Session.current = null;
			return null;
		}
		long now = System.currentTimeMillis();
		// Asks again when fresh, when the URL changed, or when the last attempt failed at least 30
		// s ago. A good answer is kept until fresh or a URL change.
		if (fresh || !base.equals(checkedUrl) || (info == null && now - checkedAt >= RETRY_MS)) {
			checkedUrl = base;
			checkedAt = now;
			try {
				info = call("info", new String[0], new String[0], null);
				// A missing or unparsable session value gives session 0.
				Session.current = new Session(getInt(info, "session"));
			} catch (OnlineException e) {
				info = null;
				Session.current = null;
			}
		}
		return info;
	}

	/** One request; the answer's key=value lines, with the rows (Vector of String) under "row". */
	static Hashtable call(String command, String[] names, String[] values, byte[] body) throws OnlineException {
		String base = baseUrl();
		if (base == null) {
			throw new OnlineException("no " + URL_PROPERTY);
		}
		// game and partner are always the first two parameters, before the caller's names and
		// values.
		byte[] answer = StreamUtil.httpRequest(StreamUtil.buildUrl(base + "/" + command, prepend("game", "partner", names),
				prepend("" + Framework.gameId, "" + Framework.partnerId, values)), "text/plain; charset=utf-8", body);
		if (answer == null) {
			throw new OnlineException("no answer from " + base);
		}
		String text;
		try {
			// UTF-8 text, falling back to the platform's default encoding if UTF-8 decoding
			// throws.
			text = new String(answer, "UTF-8");
		} catch (Exception e) {
			text = new String(answer);
		}
		Hashtable result = new Hashtable();
		Vector rows = new Vector();
		result.put("row", rows);
		String[] lines = Lang.split(text, '\n');
		for (int i = 0; i < lines.length; i++) {
			// Strips a trailing carriage return, so CRLF answers parse like LF ones.
			String line = lines[i].endsWith("\r") ? lines[i].substring(0, lines[i].length() - 1) : lines[i];
			// The first line must be exactly OK; otherwise the whole line, for example "ERROR
			// busy", becomes the exception message.
			if (i == 0 && !line.equals("OK")) {
				throw new OnlineException(line);
			}
			int eq = line.indexOf('=');
			// Lines without '=' or starting with '=' are skipped. A repeated key keeps its last
			// value, while row lines are all kept in order.
			if (eq > 0) {
				if (line.substring(0, eq).equals("row")) {
					rows.addElement(line.substring(eq + 1));
				} else {
					result.put(line.substring(0, eq), line.substring(eq + 1));
				}
			}
		}
		return result;
	}

	static int getInt(Hashtable answer, String key) {
		return StreamUtil.parseInt((String) answer.get(key), 0);
	}

	/** The rows of an answer as table rows: rank, name, score, "*" for the asking profile. */
	static String[][] getRows(Hashtable answer) {
		Vector rows = (Vector) answer.get("row");
		String[][] table = new String[rows.size()][];
		for (int i = 0; i < table.length; i++) {
			// Three tabs are appended so short rows still yield four fields. For example, "3\tx"
			// gives "3.", "x", "" and "".
			String[] f = Lang.split((String) rows.elementAt(i) + "\t\t\t", '\t');
			table[i] = new String[] {f[0] + ".", f[1], f[2], f[3].equals("1") ? "*" : ""};
		}
		return table;
	}

	/** first and second, then rest. */
	static String[] prepend(String first, String second, String[] rest) {
		String[] all = new String[rest.length + 2];
		all[0] = first;
		all[1] = second;
		System.arraycopy(rest, 0, all, 2, rest.length);
		return all;
	}

	static String orNull(String s) {
		// A null s throws.
		return s.length() == 0 ? null : s;
	}

	/** A link the server offers (info), null when none or unavailable. */
	static String link(String name) {
		Hashtable answer = info(false);
		return answer == null ? null : (String) answer.get(name);
	}

	/** Opens a link the server offers through the platform request. */
	static void launch(String name, String[] names, String[] values) {
		String url = link(name);
		if (url != null) {
			Platform.launch(StreamUtil.buildUrl(url, names, values));
		}
	}

	/** 1 = the in-game HTTP client (this class), 0 = no online service. */
	static int getMode() {
		// Each call may hit the server when the cached answer is missing and the retry delay has
		// passed.
		return isAvailable() ? 1 : 0;
	}

	/** Opens the server's service page 1 or 2. */
	static void open(int service) {
		launch("service" + service, new String[0], new String[0]);
	}

	static boolean hasFeature(long feature) {
		String features = link("features");
		if (features == null) {
			return false;
		}
		try {
			// features is a decimal bit mask. For example, "258" has bits 2 and 256, so both
			// scoreboards and extra content are on.
			return (Long.parseLong(features) & feature) != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	static boolean supports(int service) {
		return link("service" + service) != null;
	}

	static boolean isAvailable() {
		return info(false) != null;
	}

	static boolean hasSupport() {
		return link("support") != null;
	}

	static void openSupport() {
		launch("support", new String[0], new String[0]);
	}
}
