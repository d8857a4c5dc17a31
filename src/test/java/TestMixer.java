import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * The tests' sound device (registered in META-INF/services): a silent mixer whose clips only keep
 * their state like a real clip (stop sends STOP, a closed clip does not start), so a test can see
 * what MicroEmulator's MMAPI players play. A looping clip runs until stopped; others end at once.
 * A test that wants it sets on; otherwise there is no sound device, as before.
 */
public final class TestMixer extends MixerProvider {
	private static final Mixer.Info INFO = new Mixer.Info("test", "test", "silent test mixer", "1") {
	};
	private static final List<Clip> clips = new Vector<>();
	/**
	 * Read on every getMixerInfo call, so setting it takes effect from the next device lookup.
	 */
	static boolean on;

	/** Number of clips playing (looping) now. */
	static int playing() {
		return (int) clips.stream().filter(Clip::isRunning).count();
	}

	public Mixer.Info[] getMixerInfo() {
		return on ? new Mixer.Info[] {INFO} : new Mixer.Info[0];
	}

	public Mixer getMixer(Mixer.Info info) {
		return (Mixer) Proxy.newProxyInstance(TestMixer.class.getClassLoader(), new Class<?>[] {Mixer.class}, (p, m, a) -> {
			switch (m.getName()) {
			case "getMixerInfo": return INFO;
			// Only Clip lines are offered; other line kinds are refused.
			case "isLineSupported": return ((Line.Info) a[0]).getLineClass() == Clip.class;
			case "getLine": return clip();
			default: return none(m.getReturnType());
			}
		});
	}

	private static Clip clip() {
		boolean[] s = new boolean[3]; // open, looping, running
		List<LineListener> listeners = new Vector<>();
		Clip clip = (Clip) Proxy.newProxyInstance(TestMixer.class.getClassLoader(), new Class<?>[] {Clip.class}, (p, m, a) -> {
			switch (m.getName()) {
			case "open": s[0] = true; return null;
			case "close": s[0] = s[2] = false; return null;
			case "loop": s[1] = (Integer) a[0] == Clip.LOOP_CONTINUOUSLY; // fall through: loop starts the clip
			// A clip runs only if it is open and looping. A clip started without a continuous loop
			// never counts as running, just as if it ended at once.
			case "start": s[2] = s[0] && s[1]; return null;
			case "stop":
				// STOP goes out only when a running clip stops, so stopping twice sends one event.
				if (s[2]) {
					s[2] = false;
					for (LineListener l : listeners)
						l.update(new LineEvent((Line) p, LineEvent.Type.STOP, 0));
				}
				return null;
			case "addLineListener": listeners.add((LineListener) a[0]); return null;
			case "isOpen": return s[0];
			case "isRunning": case "isActive": return s[2];
			// Identity equality keeps the clips apart in lists.
			case "equals": return p == a[0];
			case "hashCode": return System.identityHashCode(p);
			default: return none(m.getReturnType());
			}
		});
		// Clips are never removed. playing() counts only running clips, and close stops a clip.
		clips.add(clip);
		return clip;
	}

	private static Object none(Class<?> type) {
		// A proxy method with a primitive return type must not return null, which would throw
		// NullPointerException. Only boolean, int, long and float are covered here.
		return type == boolean.class ? Boolean.FALSE : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L
				: type == float.class ? (Object) 0f : null;
	}
}
