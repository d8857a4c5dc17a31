import java.io.IOException;
import java.io.InputStream;

/**
 * Reads GUI resources (templates) from the jar.
 */
public final class GuiResources {
	private GuiResources() {
	}

	/** The bytes of the resource; throws IllegalArgumentException when it is missing or unreadable. */
	public static byte[] load(String path) {
		final InputStream in = StreamUtil.openStream(path);
		if (in == null) {
			throw new IllegalArgumentException(path);
		}
		try {
			return new DataReader(in).readToEnd();
		} catch (IOException e) {
			throw new IllegalArgumentException(path);
		} finally {
			// Closed in finally, so the stream is released on success and failure alike.
			StreamUtil.close(in);
		}
	}
}
