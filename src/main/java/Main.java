/*
 * Starts the application and plays its sounds. The constructor of the first instance sets up the
 * root screen and canvas and starts a thread that runs run: it loads animations, initialises the
 * framework, shows splash screens, reads settings, creates the sound manager, waits for
 * preloading, loads fonts and saved data, and finally runs the canvas loop on that same thread.
 * When platform is 1 the sound methods play directly through soundManager; otherwise they add
 * KeyEntry objects to soundQueue, which is guarded by its own monitor. Unlock flags move between
 * MenuScreen and framework storage through saveSettings.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Entry MIDlet. A single background thread started from the constructor loads everything and then
 * runs the canvas loop; the sound methods below drive sound playback.
 */
public class Main extends BaseMidlet implements GameConstants, Runnable {

	/**
	 * Value 1 selects direct sound playback, ads and ECAP; run sets it to 0.
	 */
	public static byte platform;

	public static Image splashImage = null;
	public static boolean adBanner = false;
	public static boolean adBannerAlt = false;
	static Main instance;
	/**
	 * Becomes true just before run hands its thread to the canvas loop.
	 */
	static boolean ready = false;

	static RootScreen rootScreen;

	static boolean compactMode;

	static BitmapFont fontC;
	static BitmapFont fontB;
	static BitmapFont fontA;

	public static SoundManager soundManager = null;

	/**
	 * Next position in cycleSounds; it wraps back to 0.
	 */
	private static int cycleIndex = 0;
	/**
	 * Elapsed value of the game at the last cycle sound, so each value plays at most once.
	 */
	private static int lastCycle = -1;
	/**
	 * Last sound started in loop mode, or -1 after stopSounds.
	 */
	public static int loopingSound = -1;
	public static Vector soundQueue = new Vector();

	public static boolean isQvga;

	public static boolean is720p;
	public static boolean is1024;
	public static boolean forceAnims800;
	public static boolean is800;
	public static boolean is640;
	public static boolean is480;
	public static boolean is240;
	public static boolean is176;
	public static boolean is128;

	/**
	 * run keeps waiting until at least 5000 ms have passed since this time.
	 */
	public static long startTime = 0;

	/**
	 * Linear scan under the queue lock; queueSound uses it to drop duplicates, so each code is
	 * queued at most once.
	 */
	private static boolean isSoundQueued(int p_sound) {
		synchronized (soundQueue) {
			for (int i = 0; i < soundQueue.size(); i++) {
				if (p_sound == ((KeyEntry) soundQueue.elementAt(i)).sound) {
					return true;
				}
			}
			return false;
		}
	}

	private static void clearSoundQueue() {
		synchronized (soundQueue) {
			soundQueue.removeAllElements();
		}
	}

	/**
	 * Drops codes already queued; codes 9 to 15 empty the queue first, so queueSound(12) turns a
	 * queue of [3, 5] into [12].
	 */
	private static void queueSound(int p_sound, int p_mode) {

		if (isSoundQueued(p_sound)) {
			return;
		}

		synchronized (soundQueue) {
			if (p_sound >= 9 && p_sound <= 15) {
				soundQueue.removeAllElements();
			}
			soundQueue.addElement(new KeyEntry(p_sound, p_mode));
		}

	}

	/**
	 * Codes 47 and above are ignored. A looping sound plays in mode -1 and first clears pending
	 * entries unless platform is 1. Codes 33 and 43 are forced to mode 3, which takes them off the
	 * mode -1 path even when asked to loop.
	 */
	static void playSound(int p_sound, boolean p_loop) {

		if (p_sound >= 47)
			return;

		int mode = 0;
		if (p_loop) {
			mode = -1;
		} else {
			mode = 1;
		}

		if (p_sound == 33)
			mode = 3;
		if (p_sound == 43)
			mode = 3;

		if (mode == -1 && platform != 1) {
			clearSoundQueue();
		}

		// Sound 0 stops everything and restarts only when it is not already playing.
		if (p_sound == 0) {
			if (!soundManager.isPlaying(p_sound)) {
				soundManager.stopAll(true);
				soundManager.play(p_sound, mode);
			}
		} else if (mode == -1) {
			loopingSound = p_sound;
			soundManager.play(p_sound, mode);
		} else if (platform == 1) {
			soundManager.play(p_sound, mode);
		} else {
			queueSound(p_sound, mode);
		}
	}

	/**
	 * Exclusive sounds play only when not already playing. The others are rate-limited per code:
	 * with sound 40 played at 10000 ms its cooldown becomes 10500, and since the check is strict,
	 * a repeat plays only after 10500. The default gap is 1000 ms.
	 */
	static void playSoundLimited(int p_sound, boolean p_loop) {
		if (p_sound >= 47)
			return;

		boolean found = false;
		for (int i = 0; i < exclusiveSounds.length; i++) {
			if (p_sound == exclusiveSounds[i]) {
				found = true;
				break;
			}
		}
		if (found) {
			if (!soundManager.isPlaying(p_sound)) {
				soundManager.play(p_sound, 1);
			}
		} else {
			long cTime = System.currentTimeMillis();
			if (soundCooldowns[p_sound] < cTime) {
				int delay = 1000;
				if (p_sound == 45)
					delay = 600;
				if (p_sound == 46)
					delay = 600;
				if (p_sound == 40)
					delay = 500;
				if (p_sound == 30)
					delay = 300;
				if (p_sound == 29)
					delay = 700;

				if (platform == 1) {
					soundManager.play(p_sound, 1);
				} else {
					queueSound(p_sound, 1);
				}

				soundCooldowns[p_sound] = cTime + delay;
			}
		}
	}

	static void playNextCycleSound() {
		// Repeated calls within one elapsed value play nothing more.
		if (lastCycle == Game.current.elapsed) {
			return;
		}
		lastCycle = Game.current.elapsed;
		if (platform == 1) {
			soundManager.play(cycleSounds[cycleIndex], 1);
		} else {
			queueSound(cycleSounds[cycleIndex], 1);
		}

		// Round-robin: with three cycle sounds the indexes run 0, 1, 2, 0.
		cycleIndex++;
		if (cycleIndex >= cycleSounds.length) {
			cycleIndex = 0;
		}
	}

	static void stopSounds() {
		// The null check lets this run before the sound manager exists, as from destroyApp.
		if (soundManager != null)
			soundManager.stopAll(true);

		if (platform != 1)
			clearSoundQueue();

		loopingSound = -1;
	}

	static boolean isSoundPlaying(int id) {
		return soundManager.isPlaying(7);
	}

	static void stopSoundEffect(int id) {
		SoundManager.stopSound(id);
	}

	public Main() {
		AppContext.register(this);

		// Only the first instance sets up the screen and starts the loading thread.
		if (instance == null) {
			instance = this;

			rootScreen = new RootScreen();
			Display.getDisplay(instance).setCurrent(GameCanvas.getInstance());

			new Thread(this).start();
		}
	}

	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean p_unconditional) {
		stopSounds();
		Framework.shutdown();
	}

	public final void repaintScreen() {
		GameCanvas.getInstance().repaint();
		// serviceRepaints blocks until the pending paint has completed.
		GameCanvas.getInstance().serviceRepaints();
	}

	public void run() {

		GridSheet.configureForScreen();
		// Each screen change is followed by a tick so the screen is processed before loading goes
		// on.
		GameCanvas.instance.tick();

		Animation.initStorage(11);

		Animation.loadAnimation("/anims", 0);
		Animation.loadAnimation("/anims", 1);

		MenuScreen.blankScreen().show();
		GameCanvas.instance.tick();

		String translationFile = "/trans/translate";
		Dictionary.setProperty("lib.props_f", translationFile);
		Framework.init(GameCanvas.getCurrentScreen().width, GameCanvas.getCurrentScreen().height, translationFile, false, 101,
				0, 52, PlayerStats.class, new StartupCallback());
		Lang.reload();

		// Lookup order: root PNG, root JPG, then the resolution folder's PNG and JPG.
		try {
			splashImage = Image.createImage("/prov.png");
		} catch (IOException e) {
			try {
				splashImage = Image.createImage("/prov.jpg");
			} catch (IOException efirst) {

				try {
					splashImage = Image.createImage("/" + resolutionFolder() + "prov.png");
					System.out.println("/" + resolutionFolder() + "prov.png" + " - image found");
				} catch (IOException e3) {

					try {
						splashImage = Image.createImage("/" + resolutionFolder() + "prov.jpg");
						System.out.println("/" + resolutionFolder() + "prov.png" + " - image found");
					} catch (IOException e4) {
						System.out.println("/" + resolutionFolder() + "prov.png" + " - not image found");
					}
				}
			}
		}
		if (splashImage != null) {
			MenuScreen.splashScreen().show();
			GameCanvas.instance.tick();
			// The first splash stays up for 3.5 seconds.
			StreamUtil.sleep(3500L);

		}

		try {
			splashImage = Image.createImage("/prov2.png");
		} catch (IOException e) {
			try {
				splashImage = Image.createImage("/prov2.jpg");
			} catch (IOException efirst) {

				try {
					splashImage = Image.createImage("/" + resolutionFolder() + "prov2.png");
					System.out.println("/" + resolutionFolder() + "prov2.png" + " - image found");
				} catch (IOException e3) {

					try {
						splashImage = Image.createImage("/" + resolutionFolder() + "prov2.jpg");
						System.out.println("/" + resolutionFolder() + "prov2.png" + " - image found");
					} catch (IOException e4) {
						System.out.println("/" + resolutionFolder() + "prov2.png" + " - image not found");
					}
				}
			}
		}

		if (splashImage != null) {
			MenuScreen.splashScreen().show();
			GameCanvas.instance.tick();

		} else {
			MenuScreen.logoScreen().show();
			GameCanvas.instance.tick();
		}

		if (Framework.isLaunchEnabled()) {
			MenuScreen.loadScreen("/game_launch");
		}

		// With platform 0 here, the platform == 1 checks below evaluate false, so ECAP, the short
		// sound manager constructor and ad banners are not used.
		platform = 0;

		MenuScreen.supportEnabled = Dictionary.getBoolean("SPRT", false);
		MenuScreen.vibraEnabled = Dictionary.getBoolean("VIBRA", false);
		MenuScreen.vibraClick = Dictionary.getInt("VCLCK", 500);
		MenuScreen.oldBanner = Dictionary.getBoolean("OLDB", false);

		MenuScreen.premium = Dictionary.getBoolean("PREMIUM", true);

		MenuScreen.ecapEnabled = platform == 1 && Dictionary.getBoolean("ECAP", false);

		MenuScreen.apply();

		if (platform == 1) {
			soundManager = new SoundManager(this, null, soundResources);
		} else {
			soundManager = new SoundManager(instance, null, soundResources, Dictionary.getInt("SMTYPE", 0), false);
		}
		soundManager.setPriority(Dictionary.getProperty("SOUND_PRIORITY"));

		Thread.yield();

		SceneNode.startPreload();

		try {
			GameCanvas.instance.tick();
			// Polls every 30 ms, ticking the canvas, until a screen is current; an exception ends
			// the wait silently.
			while (GameCanvas.getCurrentScreen() == null) {
				Thread.sleep(30);
				GameCanvas.instance.tick();
			}
		} catch (Exception e) {
		}

		Animation.loadAnimation("/anims", 3);
		Animation.loadAnimation("/anims", 6);
		Animation.loadAnimation("/anims", 7);
		Animation.loadAnimation("/anims", 8);
		Animation.loadAnimation("/anims", 9);
		Animation.loadAnimation("/anims", 10);

		try {
			GameCanvas.instance.tick();
			// Waits until 5 seconds have passed since startTime and scene preloading has finished.
			while (System.currentTimeMillis() - startTime < 5000 || SceneNode.preloading) {
				Thread.sleep(30);
				GameCanvas.instance.tick();
			}
		} catch (Exception e) {
		}

		Game.setup();
		FrameClock.updateFrame();
		fontA = BitmapFont.load("/fntA", 1);
		// Smaller resolutions reuse fontA as fontB instead of loading a second font.
		fontB = is480 || is640 || is800 || is1024 || is720p ? BitmapFont.load("/fntB", 1) : fontA;
		fontC = is240 || is480 || is640 ? BitmapFont.load("/fntC", 1) : fontB;

		// fontC ends up as fontB on 800, 1024 and 720p screens and is loaded from /fntC on all
		// others.
		fontC = is800 || is1024 || is720p ? fontB : BitmapFont.load("/fntC", 1);

		Framework.configure(585231, 601172);
		Dictionary.apply(-1);
		DataStore.load();
		Framework.load();

		MenuScreen.survivalLocked = Framework.getBoolean("isUnLockSurv", false);
		// A stored unlock is read only while campaignLocked is false; otherwise the current flags
		// are written back.
		if (MenuScreen.campaignLocked == false)
			MenuScreen.campaignLocked = Framework.getBoolean("isUnLockAllLevels", false);
		else
			saveSettings();

		SlideshowLoader.startSlideshow(0, 0, 2, 10, 1, 1, 5, false, true, 0, 0);
		SlideshowLoader.startSlideshow(1, 0, 2, 10, 1, 1, 5, false, true, 0, 0);

		adBanner = platform == 1 && !MenuScreen.premium && Dictionary.getBoolean("ADMB", false);
		adBannerAlt = platform == 1 && !MenuScreen.premium && Dictionary.getBoolean("ADMB1", false);

		if (adBanner || adBannerAlt) {
			if (MenuScreen.oldBanner) {
				Ads.init();
			}
		}

		PlayerStats.debugMode = Dictionary.getBoolean("CHEAT", false);

		if (Framework.isRestricted()) {
			MenuScreen.supportEnabled = false;
		}

		ready = true;

		// The canvas loop runs on this thread, so run does not return until it ends.
		GameCanvas.instance.run();
	}// end run() method

	public static void saveSettings() {

		Framework.putBoolean("isUnLockSurv", MenuScreen.survivalLocked);
		Framework.putBoolean("isUnLockAllLevels", MenuScreen.campaignLocked);

		Framework.save();
	}

	private static String resolutionFolder() {
		// The first matching flag wins, in this order; "unknow" is returned when none is set. For
		// is240 with isQvga the result is "320x240/".
		String s = "unknow";

		if (is128) {
			s = "r_128x_no_touch_";

		} else if (is176) {
			s = "r_176x_no_touch_";

		} else if (is240) {
			if (isQvga) {
				s = "320x240/";
			} else {
				s = "r_240x_no_touch_";
			}

		} else if (is480) {
			s = "480x320/";

		} else if(is640) {
			s = "640x360/";

		} else if (is800) {
			s = "800x480/";

		} else if (is1024) {
			s = "1024x600/";
		} else if (is720p) {
			s = "1280x720/";
		}

		return s;
	}

	public static InputStream openResource(String p_fileName) {
		String s = "unknow";

		if (is128) {
			s = "r_128x_no_touch_";

		} else if (is176) {
			s = "r_176x_no_touch_";

		} else if (is240) {
			if (isQvga) {
				s = "320x240/";
			} else {
				s = "r_240x_no_touch_";
			}

		} else if (is480) {
			s = "480x320/";

		} else if(is640) {
			s = "640x360/";

		} else if (is800) {
			s = "800x480/";

		} else if (is1024) {
			s = "1024x600/";
		} else if (is720p) {
			s = "1280x720/";
		}

		// On 1024 screens with forceAnims800, animations and fontA come from the 800x480 folder
		// instead.
		if (is1024 && forceAnims800
				&& (p_fileName.startsWith("/anims") || p_fileName.startsWith("/fntA"))) {
			s = "800x480/";
		}

		// Only names starting with "/" get the folder prefix, so "/fntA" on a 480 screen opens
		// "/480x320/fntA", while "data" opens "/data".
		if (p_fileName.startsWith("/")) {
			p_fileName = s + p_fileName.substring(1);
		}

		return StreamUtil.openStream(new StringBuffer().append('/').append(p_fileName).toString());
	}

	/**
	 * Utility method used to insert some pause in the execution of the Thread after the System.gc() method was called.
	 */
	public static final void gcPause() {
		// The 200 ms sleep gives the collector time to run; an interrupt only shortens the pause.
		System.gc();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {

		}
	}

	/**
	 * Pauses the calling Thread for 5 milliseconds; the argument is not used.
	 */
	public static final void shortSleep(int p_sleepTime) {
		try {
			Thread.sleep(5);
		} catch (Exception E) {
			E.printStackTrace();
		}
	}

	public static void logLine(String msg) {
		System.out.println(msg);
	}
}
