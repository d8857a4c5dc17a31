import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The slideshow's own loader on a slide document and an image served on loopback. The slideshow
 * itself stays off (blank master key); the tests drive the loader's fetch and run and the image queue.
 */
public class SlideshowTest
{
	@Test
	public void slidesParseAndTheirImagesDownloadThroughTheQueue() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system choose a free port, on loopback only.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String base = "http://localhost:" + http.getAddress().getPort();
		String doc = "<slideshow width='40' height='30'>"
				+ "<slide src='" + base + "/a.png' link='http://l/1' banner_id='7'><region link='http://l/r' width='5' height='4'/></slide>"
				+ "<slide src='" + base + "/missing.png' link='http://l/2' banner_id='8'/></slideshow>";
		http.createContext("/", x -> {
			String path = x.getRequestURI().getPath();
			// Every other path, including missing.png, answers 404 with no body.
			byte[] body = path.equals("/slides.xml") ? doc.getBytes("UTF-8") : path.equals("/a.png") ? png.toByteArray() : null;
			x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				x.getResponseBody().write(body);
			x.close();
		});
		http.start();
		// The URL is set before the start, so the loader reads it from the first fetch on.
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
		// banner_id becomes the slide's name.
		assertEquals("7", shown.name);
		assertEquals("http://l/r", shown.regions[0].link);
		// A slide without a region element still gets one region, carrying the slide's own link.
		assertEquals("http://l/2", missing.regions[0].link);
		shown.image.load();
		missing.image.load();
		// Downloads run on the image queue after load(), so the test waits until both have ended.
		Emu.waitFor("both downloads", () -> shown.image.isFinished() && missing.image.isFinished());
		assertTrue(shown.image.isLoaded());
		assertEquals(12, shown.image.getWidth());
		assertEquals(8, shown.image.getHeight());
		assertTrue(missing.image.hasFailed());
		// An image that failed reports the slideshow's width from the document.
		assertEquals(40, missing.image.getWidth());  // the slide size of the document until an image loads
		http.stop(0);
	}

	@Test
	public void aFailedFetchIsRetriedAndTheUrlIsReadOnceTheSettingsAreLoaded() throws Exception
	{
		// Held in an array so that the handler can see the body once it is set.
		String[] doc = {null};                          // 404 while null
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String base = "http://localhost:" + http.getAddress().getPort();
		http.createContext("/", x -> {
			byte[] body = x.getRequestURI().getPath().equals("/late.xml") && doc[0] != null ? doc[0].getBytes("UTF-8") : null;
			x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				x.getResponseBody().write(body);
			x.close();
		});
		http.start();
		Emu.start();
		Dictionary.setProperty("SADURL", base + "/late.xml");
		Constructor<SlideshowLoader> c = SlideshowLoader.class.getDeclaredConstructor(int.class, int.class, int.class,
				long.class, long.class, int.class, int.class, boolean.class, boolean.class, DialogListener.class);
		c.setAccessible(true);
		Field slides = SlideshowLoader.class.getDeclaredField("slides");
		slides.setAccessible(true);

		SlideshowLoader failed = c.newInstance(0, 0, 2, 10L, 1L, 1, 5, false, true, null);
		failed.run();
		// A failed fetch leaves slides null and writes nothing to the cache.
		assertNull(slides.get(failed));
		doc[0] = "<slideshow width='40' height='30'><slide src='" + base + "/a.png' banner_id='7'/></slideshow>";
		SlideshowLoader later = c.newInstance(0, 0, 2, 10L, 1L, 1, 5, false, true, null);
		later.run();                                    // no cache was written: fetches again
		assertEquals(1, ((Vector) slides.get(later)).size());

		// settings not loaded yet: the fetch waits, then reads the URL they give
		Field state = Dictionary.class.getDeclaredField("state");
		state.setAccessible(true);
		// A state of -1 stands for settings not yet loaded, which makes fetchSlides wait in a
		// timed loop.
		state.setInt(null, -1);
		Dictionary.setProperty("SADURL", base + "/none.xml");
		Method fetch = SlideshowLoader.class.getDeclaredMethod("fetchSlides");
		fetch.setAccessible(true);
		Vector[] fetched = {null};
		Thread t = new Thread(() -> {
			try
			{
				fetched[0] = (Vector) fetch.invoke(later);
			}
			catch (Exception e)
			{
			}
		});
		t.start();
		Emu.waitFor("the wait for the settings", () -> t.getState() == Thread.State.TIMED_WAITING);
		// The URL changes before the state does, so a result from /late.xml proves the URL was
		// read only after loading; /none.xml would answer 404.
		Dictionary.setProperty("SADURL", base + "/late.xml");
		state.setInt(null, 1);
		Emu.waitFor("the fetch", () -> !t.isAlive());
		assertEquals(1, fetched[0].size());
		http.stop(0);
	}
}
