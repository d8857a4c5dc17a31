import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The slideshow's own loader on a slide document and an image served on loopback. The slideshow
 * itself stays off (blank master key); the test drives the loader's fetch and the image queue.
 */
public class SlideshowTest
{
	@Test
	public void slidesParseAndTheirImagesDownloadThroughTheQueue() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String base = "http://localhost:" + http.getAddress().getPort();
		String doc = "<slideshow width='40' height='30'>"
				+ "<slide src='" + base + "/a.png' link='http://l/1' banner_id='7'><region link='http://l/r' width='5' height='4'/></slide>"
				+ "<slide src='" + base + "/missing.png' link='http://l/2' banner_id='8'/></slideshow>";
		http.createContext("/", x -> {
			String path = x.getRequestURI().getPath();
			byte[] body = path.equals("/slides.xml") ? doc.getBytes("UTF-8") : path.equals("/a.png") ? png.toByteArray() : null;
			x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				x.getResponseBody().write(body);
			x.close();
		});
		http.start();
		Dictionary.setProperty("SADURL", base + "/slides.xml");
		Emu.start();

		Constructor<SlideshowLoader> c = SlideshowLoader.class.getDeclaredConstructor(int.class, int.class, int.class,
				long.class, long.class, int.class, int.class, boolean.class, boolean.class, DialogListener.class);
		c.setAccessible(true);
		Method fetch = SlideshowLoader.class.getDeclaredMethod("fetchSlides");
		fetch.setAccessible(true);
		Vector slides = (Vector) fetch.invoke(c.newInstance(0, 0, 2, 10L, 1L, 1, 5, false, true, null));

		assertEquals(2, slides.size());
		RecordData shown = (RecordData) slides.elementAt(0), missing = (RecordData) slides.elementAt(1);
		assertEquals("7", shown.name);
		assertEquals("http://l/r", shown.entries[0].label);
		assertEquals("http://l/2", missing.entries[0].label);
		shown.header.load();
		missing.header.load();
		Emu.waitFor("both downloads", () -> shown.header.isFinished() && missing.header.isFinished());
		assertTrue(shown.header.isLoaded());
		assertEquals(12, shown.header.getWidth());
		assertEquals(8, shown.header.getHeight());
		assertTrue(missing.header.hasFailed());
		assertEquals(40, missing.header.getWidth());  // the slide size of the document until an image loads
		http.stop(0);
	}
}
