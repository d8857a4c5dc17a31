import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * Streams, resources, record stores, HTTP and small string helpers.
 */
public final class StreamUtil {

	/** The resource at path as given, or null when there is none. */
	static InputStream openStream(String path) {
		try {
			// A relative path resolves against this class's package, which is the default package,
			// so it is the same as a path from the root.
			return StreamUtil.class.getResourceAsStream(path);
		} catch (Exception e) {
			return null;
		}
	}

	/** The resource at path under the screen's resource folder (Main.openResource). */
	static InputStream open(String path) {
		return Main.openResource(path);
	}

	/** Null-safe; closing twice does no harm. */
	static void close(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
			}
		}
	}

	static void closeStream(InputStream stream) {
		close(stream);
	}

	static void closeReader(DataReader reader) {
		close(reader);
	}

	/**
	 * Flushes before closing; an exception from either call is swallowed.
	 */
	static void closeWriter(GameDataWriter writer) {
		if (writer != null) {
			try {
				writer.flush();
				writer.close();
			} catch (Exception e) {
			}
		}
	}

	static void sleep(long ms) {
		try {
			// An interrupt only ends the sleep early.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	static int parseInt(String s, int defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		try {
			// Surrounding whitespace is ignored, so " 42 " gives 42; "4x" or a number outside int
			// range gives defaultValue.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** Writes data as the only record of the record store name. */
	static void writeFile(String name, byte[] data) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			// The first record added to a store gets id 1, so an existing record is overwritten in
			// place and the store never grows past one record.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
		} finally {
			// Closed in finally so a failed write does not leave the store open.
			store.closeRecordStore();
		}
	}

	/** A reader of the record written by writeFile; throws when there is none. */
	static DataReader openReader(String name) throws Exception {
		// With false, a missing store throws instead of an empty one being created.
		RecordStore store = RecordStore.openRecordStore(name, false);
		try {
			// getRecord returns the bytes as an array, so the reader stays usable after the store
			// is closed.
			return new DataReader(new ByteArrayInputStream(store.getRecord(1)));
		} finally {
			store.closeRecordStore();
		}
	}

	static void deleteFile(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}

	/**
	 * GET when body is null, POST of body otherwise; the response body when the server answers
	 * 200, else null.
	 */
	static byte[] httpRequest(String url, String contentType, byte[] body) {
		HttpConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpConnection) Connector.open(url);
			if (body != null) {
				connection.setRequestMethod(HttpConnection.POST);
				if (contentType != null && contentType.length() > 0) {
					connection.setRequestProperty("Content-Type", contentType);
				}
				// Request headers must be set before openOutputStream, which ends the connection's
				// setup state.
				connection.setRequestProperty("Content-Length", "" + body.length);
				OutputStream out = connection.openOutputStream();
				out.write(body);
				out.close();
			}
			// getResponseCode sends the request; any other status, redirects included, yields
			// null.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				return null;
			}
			in = connection.openInputStream();
			return new DataReader(in).readToEnd();
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** base plus a query of the names and URL-encoded values. */
	static String buildUrl(String base, String[] names, String[] values) {
		StringBuffer url = new StringBuffer(base);
		for (int i = 0; i < names.length; i++) {
			// Only the first pair gets '?', and only when base has no query yet: base "a?x=1" with
			// b=2 gives "a?x=1&b=2". values must be at least as long as names.
			url.append(i == 0 && base.indexOf('?') < 0 ? '?' : '&');
			url.append(encode(names[i])).append('=').append(encode(values[i]));
		}
		return url.toString();
	}

	/** URL encoding (UTF-8, %XX). */
	static String encode(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer result = new StringBuffer();
		byte[] bytes;
		try {
			// If UTF-8 is unsupported, the platform's default encoding is used.
			bytes = s.getBytes("UTF-8");
		} catch (Exception e) {
			bytes = s.getBytes();
		}
		for (int i = 0; i < bytes.length; i++) {
			// The mask keeps non-ASCII bytes positive (0..255): 'é' is UTF-8 C3 A9 and becomes
			// %C3%A9.
			int b = bytes[i] & 255;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.'
					|| b == '~') {
				result.append((char) b);
			} else {
				result.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return result.toString();
	}

	/** An id of this installation, made once and kept in the framework settings (saved with them). */
	static Object getDeviceId() {
		String id = (String) Framework.settings.get("deviceId");
		if (id == null) {
			// The base-36 text of a random long, seeded from the current time.
			id = Long.toString(Math.abs(new Random(System.currentTimeMillis()).nextLong()), 36);
			Framework.settings.put("deviceId", id);
		}
		return id;
	}

	static void openUrl(String url) {
		try {
			Platform.launch(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void logEvent(String category, String event) {
		// An empty category logs the event alone; otherwise the text is "category/event".
		Platform.track(category.length() > 0 ? category + "/" + event : event);
	}

	/** Mixes every character with the key's characters in turn; the same call undoes it. */
	static String encode(String s, String key) {
		if (s == null || key == null || key.length() == 0) {
			return s;
		}
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Only the low 7 bits of each key character are used; XOR with the same key a second
			// time restores the text.
			chars[i] = (char) (chars[i] ^ (key.charAt(i % key.length()) & 0x7F));
		}
		return new String(chars);
	}

	/** Undoes encode(s, key). */
	static String decode(String s, String key, boolean unused) {
		return encode(s, key);
	}

	/** Writes '\' as "\\" and characters outside printable ASCII as \\uXXXX. */
	static String escape(String s, boolean unused) {
		if (s == null) {
			return null;
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				result.append("\\\\");
			} else if (c < 32 || c > 126) {
				String hex = Integer.toHexString(c);
				result.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					result.append('0');
				}
				result.append(hex);
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	/** Undoes escape(s, flag). */
	static String decode(String s, boolean unused) {
		if (s == null) {
			return null;
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A backslash as the last character is kept as it is.
			if (c == '\\' && i + 1 < s.length()) {
				char next = s.charAt(++i);
				// The escape needs four characters after the u; otherwise the backslash is dropped
				// and the u is kept.
				if (next == 'u' && i + 4 < s.length()) {
					result.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
					i += 4;
				} else {
					result.append(next);
				}
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	static boolean isLowerCase(char c) {
		return c >= 'a' && c <= 'z';
	}

	static boolean isUpperCase(char c) {
		return c >= 'A' && c <= 'Z';
	}

	/** Replaces every occurrence of find; an empty find returns s unchanged. */
	static String replace(String s, String find, String replacement) {
		if (s == null || find == null || find.length() == 0) {
			return s;
		}
		StringBuffer result = new StringBuffer();
		int start = 0;
		int index;
		// Searching resumes after each match, so matches never overlap and the replacement is not
		// rescanned: "aaa" with "aa" replaced by "X" gives "Xa".
		while ((index = s.indexOf(find, start)) >= 0) {
			result.append(s.substring(start, index)).append(replacement);
			start = index + find.length();
		}
		result.append(s.substring(start));
		return result.toString();
	}
}
