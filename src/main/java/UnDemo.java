import java.io.PrintStream;

/**
 * The java.lang.System calls of the game in one place.
 */
public final class UnDemo {
	static final PrintStream out = System.out;
	static final PrintStream err = System.err;

	static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	static void gc() {
		System.gc();
	}

	static void arraycopy(Object src, int srcPos, Object dst, int dstPos, int length) {
		System.arraycopy(src, srcPos, dst, dstPos, length);
	}

	static String getProperty(String key) {
		return System.getProperty(key);
	}
}
