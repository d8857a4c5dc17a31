import java.io.ByteArrayOutputStream;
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
		final InputStream in = GuiResources.class.getResourceAsStream(path);
		if (in == null) {
			throw new IllegalArgumentException(path);
		}
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[512];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException(path);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
