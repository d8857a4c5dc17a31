import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The image of a slide, fetched in the background. load() puts it in the queue, and one
 * QueueWorker thread fetches the queued images in turn. An "http" address is fetched over HTTP,
 * any other address is a resource path of the application.
 */
final class DownloadQueue {
	/** Held by the running worker, so a new worker waits until the old one has finished */
	private static final Object workerLock = new Object();

	/** Images waiting to be fetched; also the lock for the state below */
	private static final Vector queue = new Vector();

	/** The worker thread, or null when none runs */
	private static Thread thread = null;

	private final String src;
	private final String alt;
	private final int width;
	private final int height;
	private final String extra;

	private volatile Image image = null;
	private volatile boolean finished = false;
	private volatile boolean failed = false;
	private volatile boolean cancelled = false;

	/** Number of times load() has queued this image */
	private int attempts = 0;

	public DownloadQueue(String src, String alt, int width, int height, String extra) {
		this.src = src;
		this.alt = alt;
		this.width = width;
		this.height = height;
		this.extra = extra;
	}

	public DownloadQueue(String src, int width, int height, String extra) {
		this(src, null, width, height, extra);
	}

	/**
	 * Queues the image to be fetched, unless it is loaded or waiting for its fetch already.
	 */
	public final void load() {
		synchronized (queue) {
			// Clearing cancelled lets an image dropped by release be requested again.
			cancelled = false;
			// The image is not queued twice: not when it is loaded, and not when it is queued with
			// its fetch unfinished.
			if (image != null || (!finished && queue.contains(this))) {
				return;
			}
			finished = false;
			failed = false;
			++attempts;
			queue.addElement(this);
			// The worker starts only when none is running; clearWorker marks that it has ended.
			if (thread == null) {
				thread = new QueueWorker();
				thread.start();
			}
		}
	}

	public final boolean isLoaded() {
		return image != null;
	}

	/** @return true once a fetch has ended, with or without an image */
	public final boolean isFinished() {
		return finished;
	}

	public final boolean hasFailed() {
		return failed;
	}

	/**
	 * Drops the image; a queued or running fetch of it is cancelled.
	 */
	public final void release() {
		synchronized (queue) {
			// Both are set under the queue lock, so done either keeps an image before this or
			// drops it after.
			cancelled = true;
			image = null;
		}
	}

	public final Image getImage() {
		return image;
	}

	/** @return the width of the image, or the width given for the slide while none is loaded */
	public final int getWidth() {
		// The volatile field is read once, so the null test and the call see the same image.
		Image img = image;
		return (img != null) ? img.getWidth() : width;
	}

	public final int getHeight() {
		Image img = image;
		return (img != null) ? img.getHeight() : height;
	}

	/**
	 * This field order must match read.
	 */
	public final void write(GameDataWriter out) throws IOException {
		out.writeEncodedString(src);
		out.writeEncodedString(alt);
		out.writeInt(width);
		out.writeInt(height);
		out.writeEncodedString(extra);
	}

	public static final DownloadQueue read(DataReader in) throws IOException {
		String src = in.readEncodedString();
		String alt = in.readEncodedString();
		int w = in.readInt();
		int h = in.readInt();
		return new DownloadQueue(src, alt, w, h, in.readEncodedString());
	}

	// ----------------------------------------------------------------------------
	// used by QueueWorker

	static final Object workerLock() {
		return workerLock;
	}

	static final Vector pending() {
		return queue;
	}

	static final Thread worker() {
		return thread;
	}

	static final void clearWorker() {
		thread = null;
	}

	/** @return the address to fetch, or null when there is none */
	static final Object request(DownloadQueue q) {
		return q.src;
	}

	static final boolean isCancelled(DownloadQueue q) {
		return q.cancelled;
	}

	/** @return 2 for an HTTP address, 1 for a resource path, 0 for anything else */
	static final int typeOf(Object request) {
		if (!(request instanceof String)) {
			return 0;
		}
		// Any address starting with "http", https included, is fetched over HTTP.
		return ((String) request).startsWith("http") ? 2 : 1;
	}

	static final int attempts(DownloadQueue q) {
		return q.attempts;
	}

	/**
	 * Fetches the image over HTTP. Never throws: a failed fetch marks the image failed.
	 */
	static final void fetchDirect(DownloadQueue q) {
		Image img = null;
		try {
			byte[] data = StreamUtil.httpRequest((String) request(q), "", null);
			img = Image.createImage(data, 0, data.length);
		} catch (Throwable x) {
		}
		done(q, img);
	}

	/**
	 * Fetches the image from its HTTP address or resource path. Never throws: a failed fetch marks
	 * the image failed.
	 */
	static final void fetch(DownloadQueue q) {
		Object r = request(q);
		if (typeOf(r) == 2) {
			fetchDirect(q);
			return;
		}
		Image img = null;
		try {
			img = Image.createImage((String) r);
		} catch (Throwable x) {
		}
		done(q, img);
	}

	/** Ends a fetch; the image is kept only if it was not released meanwhile */
	private static final void done(DownloadQueue q, Image img) {
		synchronized (queue) {
			// A released image is not stored, but failed and finished are still set for this
			// fetch.
			if (!q.cancelled) {
				q.image = img;
			}
			q.failed = (img == null);
			q.finished = true;
		}
	}
}
