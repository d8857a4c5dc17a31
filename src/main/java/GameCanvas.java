/*
 * Runs the game loop on a full-screen canvas that the static initializer creates. Input callbacks
 * on the UI thread put key and pointer events into a fixed array under its lock and record the
 * latest pointer positions. run calls tick repeatedly on the game thread; tick switches in the
 * next screen, hands queued events to the current one, updates, repaints and advances it, and
 * paces each frame to at least 40 ms. tick also forwards queued sounds at a limited rate. paint
 * draws the current screen, and a static clip stack and point-in-rectangle helpers serve screens
 * during painting and hit tests.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
        implements Runnable {
    /**
     * Set by the constructor, which the static initializer below runs once when the class loads.
     */
    static GameCanvas instance = null;

    private boolean initialized = false;

    public static boolean exiting = false;

    private boolean pointerDown = false;

    static {
        // Static initializers run in textual order, so the instance is created before random, the
        // input arrays and clipStack exist.
        String platform = System.getProperty("microedition.platform");
        isSagem = (platform.toLowerCase().indexOf("sagem") != -1);
        new GameCanvas();
    }

    private static boolean isSagem;
    private int framesThisSecond;

    private static SpriteLayer currentScreen;
    private static SpriteLayer nextScreen;

    private static int keyHash;
    private static int spinnerFrame = 0;

    private static long loopStart;
    /**
     * Both loop timestamps start at class load. tick updates them each frame to measure how long
     * the work took.
     */
    private static long lastLoopEnd = loopStart = System.currentTimeMillis();
    private static long frameTime = 0;
    private static long currentTime;
    private static long previousTime;

    public static Random random = new Random(System.currentTimeMillis());

    private int lastSound = -1;
    private long lastEventTime = -1;
    private int eventDelay = 0;

    /**
     * Fixed capacity: any event that arrives while queueSize is 100 is dropped, not queued.
     */
    private static final int MAX_INPUT_QUEUE_SIZE = 100;
    private static int queueSize;
    /**
     * Each slot holds {type, key code or x, y} and is filled by the UI-thread callbacks under the
     * inputQueue lock.
     */
    private static int inputQueue[][] = new int[MAX_INPUT_QUEUE_SIZE][];
    /** The events tick took out of inputQueue, dispatched on the game thread only. */
    private static int events[][] = new int[MAX_INPUT_QUEUE_SIZE][];

    static {
        for (int i = 0; i < MAX_INPUT_QUEUE_SIZE; i++) {
            inputQueue[i] = new int[3];
            events[i] = new int[3];
        }
    }

    static int lastKeyCode;

    /**
     * True only while the latest key press was -65535 or -65534 respectively; any release clears
     * both.
     */
    static boolean leftSoftHeld = false;
    static boolean rightSoftHeld = false;

    /**
     * Latest pressed, released and dragged pointer positions. After an input callback replaces
     * one, it holds at most one point. Screens test them with the rectangle helpers below, which
     * can also remove points.
     */
    static Vector pressedPoints = new Vector();

    static Vector releasedPoints = new Vector();

    static Vector draggedPoints = new Vector();
    static boolean needsRelayout = false;
    private static int reserved = 0;
    private static int clipDepth = 0;
    /**
     * Holds nested clips as {x, y, width, height}, up to 100 deep; paint resets the depth to 0
     * each frame.
     */
    private static int clipStack[][];
    static {
        clipStack = new int[100][4];
    }

    public GameCanvas() {
        CanvasManager.register(this);
        instance = this;

        setFullScreenMode(true);

        initialized = true;
        exiting = false;
    }

    public static void logError(Throwable e) {
        e.printStackTrace();
    }

    /**
     * Runs on the UI thread after tick calls repaint. When Keys hides the screen only the overlay
     * is drawn; before construction completes the canvas is cleared to black; otherwise the
     * current screen is painted.
     */
    protected final void paint(Graphics g) {
        if (!Keys.hidesScreen()) {
            if (!initialized) {
                g.setColor(0);
                g.fillRect(0, 0, 1280, 800);
                return;
            }
            // Resets translation and clip to the whole canvas, so offsets or clips left over from
            // a previous paint cannot shift this frame.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, getWidth(), getHeight());

            // While SceneNode.busy is set, only a Game screen keeps painting.
            if (currentScreen != null && (!(SceneNode.busy) || (currentScreen instanceof Game))) {
                // Resets the clip stack so unmatched pushes from an earlier frame cannot
                // accumulate.
                clipDepth = 0;
                currentScreen.paint(g);
            }

            MenuScreen.hideAd();
            // The ad is hidden every paint and shown again only on screen id 4, followed by a 50
            // ms pause.
            if (MenuScreen.screenId == 4) {
                MenuScreen.showAd();
                StreamUtil.sleep(50L);
            }
            if (MenuScreen.screenId == 4)
                AsyncLoader.isBusy();
        }

        if (initialized) {
            g.setColor(0xFFFFFF);

            // Cycles through 0..7, one step per paint.
            spinnerFrame++;
            if (spinnerFrame >= 8)
                spinnerFrame = 0;

        }
        Keys.paintOverlay(g);
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    /**
     * One frame of the loop: forwards paced sounds, switches to a pending screen, delivers queued
     * input, then updates, repaints and advances the screen. It finally sleeps so that a frame
     * takes at least 40 ms.
     */
    public final void tick() {
        // While suspended nothing else runs, including frame pacing, so the loop polls every 5 ms.
        if (Keys.isSuspended()) {
            Main.shortSleep(5);
            return;
        }

        // On platforms other than 1, queued sound entries are forwarded to the sound manager no
        // faster than one per 300 ms plus the delay set by the previous entry; e.g. after sound 29
        // the next one waits over 1000 ms.
        if ((Main.platform != 1) && (!(Main.soundQueue.isEmpty()))) {
            long now = System.currentTimeMillis();
            if (now - this.lastEventTime > 300 + this.eventDelay) {
                synchronized (Main.soundQueue) {
                    KeyEntry ke = (KeyEntry) Main.soundQueue.elementAt(0);
                    Main.soundQueue.removeElementAt(0);
                    // A repeated 45 right after another 45 is dropped without resetting the delay
                    // or updating lastSound.
                    if ((ke.sound != 45) || (this.lastSound != 45)) {
                        this.eventDelay = 0;
                        if ((ke.sound == 45) || (ke.sound == 8))
                            this.eventDelay = 600;
                        if (ke.sound == 46)
                            this.eventDelay = 600;
                        if (ke.sound == 40)
                            this.eventDelay = 500;
                        if (ke.sound == 30)
                            this.eventDelay = 300;
                        if (ke.sound == 29)
                            this.eventDelay = 700;
                        Main.soundManager.handleEvent(ke.sound, ke.mode);
                        this.lastSound = ke.sound;
                        this.lastEventTime = System.currentTimeMillis();
                    }
                }
            }

        }

        if (!(SceneNode.busy)) {
            try {
                if (nextScreen != null) {
                    // The new screen's onTick runs before it becomes current. Input queued for the
                    // old screen is discarded, and a drag must begin with a new press.
                    lastKeyCode = 0;
                    nextScreen.onTick();
                    currentScreen = nextScreen;
                    nextScreen = null;

                    synchronized (inputQueue) {
                        queueSize = 0;
                    }
                    this.pointerDown = false;
                }

                if (currentScreen != null) {
                    // The queue is copied and emptied under its lock, so input that the UI thread
                    // adds meanwhile waits for the next tick instead of being wiped.
                    int eventCount;
                    synchronized (inputQueue) {
                        eventCount = queueSize;
                        for (int i = 0; i < eventCount; i++)
                            System.arraycopy(inputQueue[i], 0, events[i], 0, 3);
                        queueSize = 0;
                    }
                    for (int i = 0; (i < eventCount) && (currentScreen != null); i++) {
                        // Type 1 (key press) goes to onAdvance and type 2 (pointer press) to
                        // onPointer. Type 3 goes to onDrag once a press has been seen. Types 0 and
                        // 4 have no case and are dropped.
                        switch (events[i][0]) {
                            case 1:
                                currentScreen.onAdvance(events[i][1]);
                                break;
                            case 2:
                                this.pointerDown = true;
                                currentScreen.onPointer(events[i][1], events[i][2]);
                                break;
                            case 3:
                                if (this.pointerDown)
                                    currentScreen.onDrag(events[i][1], events[i][2]);
                        }

                    }
                }

                if ((!(SceneNode.busy)) && (nextScreen == null) && (currentScreen != null)) {
                    // framesThisSecond restarts whenever the whole second differs between the last
                    // two timestamps.
                    if (previousTime / 1000L != currentTime / 1000L)
                        this.framesThisSecond = 0;
                    this.framesThisSecond += 1;

                    // Delta is the gap between the two previous timestamps, capped at 100 ms, so
                    // after a 250 ms stall the screen advances by 100. On the first tick both
                    // timestamps are equal and delta is 0.
                    int delta = Math.min(100, (int) (currentTime - previousTime));
                    Main.rootScreen.update();
                    // serviceRepaints waits until paint has run, so each frame is drawn before the
                    // screen advances.
                    repaint();
                    serviceRepaints();
                    Thread.yield();
                    currentScreen.advance(delta);
                }

                // Timestamps move only while the screen is not busy, so the first delta after a
                // busy spell covers the whole spell, up to the 100 ms cap.
                previousTime = currentTime;
                currentTime = System.currentTimeMillis();
            } catch (Throwable e) {
                // Any failure is printed and the loop goes on with the next tick instead of ending
                // the thread.
                e.printStackTrace();
                new Exception(e.toString() + "\nrun").printStackTrace();
            }
        }
        loopStart = System.currentTimeMillis();
        // frameTime is measured from the end of the previous sleep. For example, 15 ms of work
        // sleeps 25 ms, about 25 frames per second; slower frames only yield.
        frameTime = loopStart - lastLoopEnd;
        if (frameTime < 40L)
            try {
                Thread.sleep(40L - frameTime);
            }
            catch (InterruptedException e) {
            }
        else
            Thread.yield();
        lastLoopEnd = System.currentTimeMillis();
    }

    /**
     * Game thread body: seeds both timestamps so the first delta is 0, ticks until exiting is set,
     * then destroys the app.
     */
    public final void run() {
        currentTime = previousTime = System.currentTimeMillis();
        Main.startTime = System.currentTimeMillis();

        while (!exiting)
            tick();

        Main.instance.destroyApp(false);
    }

    public static SpriteLayer getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Takes effect on the next tick that runs while SceneNode.busy is clear.
     */
    public static void setNextScreen(SpriteLayer t) {
        nextScreen = t;
    }

    /**
     * Returns 0 for key code 0 and whenever the base lookup throws, which MIDP allows for codes it
     * does not recognise.
     */
    public final int getGameAction(int keyCode) {
        if (keyCode == 0)
            return 0;
        try {
            return super.getGameAction(keyCode);
        } catch (Throwable t) {
        }
        return 0;
    }

    /**
     * range must be positive; 0 throws ArithmeticException.
     */
    public static int randomInt(int range) {
        return Math.abs(random.nextInt()) % range;
    }

    /**
     * Translates a device key code to the game's own codes. It tries, in order, exact matches,
     * fixed soft keys on some platforms, standard game actions, then known soft key codes, and
     * returns 0 for anything else. For example, KEY_NUM5 gives 10 and a device FIRE key gives 19.
     */
    public static int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case -65535:
                return 0;
            case -65534:
                return 0;
            case Canvas.KEY_POUND:
                return 17;
            case Canvas.KEY_STAR:
                return 18;
            case Canvas.KEY_NUM0:
                return 5;
            case Canvas.KEY_NUM1:
                return 6;
            case Canvas.KEY_NUM2:
                return 7;
            case Canvas.KEY_NUM3:
                return 8;
            case Canvas.KEY_NUM4:
                return 9;
            case Canvas.KEY_NUM5:
                return 10;
            case Canvas.KEY_NUM6:
                return 11;
            case Canvas.KEY_NUM7:
                return 12;
            case Canvas.KEY_NUM8:
                return 13;
            case Canvas.KEY_NUM9:
                return 14;
            case 123456:
                return 19;
            case 234567:
                return 15;
            case 345678:
                return 16;
            case 456789:
                return 1;
            case 567890:
                return 3;
            case 678901:
                return 4;
            case 789012:
                return 18;
            case 890123:
                return 17;
            case 901234:
                return 2;
            default:
                break;
        }

        // Samsung and generic "j2me" platforms use fixed soft key codes
        String platform = System.getProperty("microedition.platform");
        boolean fixedSoftKeys = platform.toLowerCase().indexOf("samsung") != -1 || platform.equals("j2me");
        if (fixedSoftKeys && (keyCode == -6))
            return 15;
        if (fixedSoftKeys && (keyCode == -7)) {
            return 16;
        }
        // Only reached for codes with no exact match, so the keypad digits are never turned into
        // directions here.
        switch (instance.getGameAction(keyCode)) {
            case Canvas.UP:
                return 2;
            case Canvas.LEFT:
                return 1;
            case Canvas.RIGHT:
                return 3;
            case Canvas.DOWN:
                return 4;
            case Canvas.FIRE:
                return 19;
        }
        // Left and right soft keys are swapped on Sagem devices
        if ((keyCode == -6) || (keyCode == -21) || (keyCode == -202) || (keyCode == 57345) || (keyCode == 268566528) || (keyCode == 113)) {
            return isSagem ? 16 : 15;
        } else if ((keyCode != -7) && (keyCode != -22) && (keyCode != -203) && (keyCode != 1769472) && (keyCode != 57346)
                && (keyCode != 111) && (keyCode != 112)) {
            return 0;
        } else {
            return isSagem ? 15 : 16;
        }
    }

    /**
     * Pauses a running game when the canvas is hidden.
     */
    protected final void hideNotify() {
        // stopSounds would clear loopingSound, so it is saved and restored to let showNotify re-play it
        // when the canvas comes back.
        int lk = Main.loopingSound;
        Main.stopSounds();
        Main.loopingSound = lk;
        if (currentScreen instanceof Game)
            MenuScreen.pauseMenu().show();
    }

    protected final void showNotify() {
        if (Main.loopingSound != -1)
            Main.playSound(Main.loopingSound, true);
    }

    /**
     * Only a MenuScreen of type 14 asks for relayout.
     */
    protected final void sizeChanged(int w, int h) {
        if ((currentScreen instanceof MenuScreen) &&
                ((MenuScreen) (currentScreen)).screenType == 14)

            needsRelayout = true;
    }

    /**
     * Runs on the UI thread. Keys may consume the key first; otherwise it is queued as type 1 for
     * tick, and the held-key fields are updated at once.
     */
    protected final void keyPressed(int keyCode) {
        if (Keys.handleKey(0, keyCode))
            return;

        // Shifts bind tighter than the XOR, which binds tighter than the OR. The old top byte
        // moves to the bottom and is XORed with the code, then ORed with the rest shifted up one
        // byte.
        keyHash = keyHash >> 24 ^ keyCode | keyHash << 8;

        synchronized (inputQueue) {
            if (queueSize < MAX_INPUT_QUEUE_SIZE) {
                inputQueue[queueSize][0] = 1;
                inputQueue[queueSize][1] = keyCode;
                queueSize += 1;
            }
        }

        lastKeyCode = keyCode;

        leftSoftHeld = keyCode == -65535;
        rightSoftHeld = keyCode == -65534;

        getGameAction(keyCode);
    }

    /**
     * Queued as type 0, which tick's switch has no case for. Releasing any key clears the soft-key
     * flags and lastKeyCode.
     */
    protected final void keyReleased(int keyCode) {
        if (Keys.handleKey(1, keyCode))
            return;

        synchronized (inputQueue) {
            if (queueSize < MAX_INPUT_QUEUE_SIZE) {
                inputQueue[queueSize][0] = 0;
                inputQueue[queueSize][1] = keyCode;
                queueSize += 1;
            }
        }

        lastKeyCode = 0;
        rightSoftHeld = false;
        leftSoftHeld = false;
    }

    /**
     * Notifies rootScreen at once with mode 2, then queues type 4 for tick.
     */
    protected final void pointerDragged(int x, int y) {
        if (Keys.handlePointer(2, x, y))
            return;

        Main.rootScreen.onPointerEvent(x, y, 2);

        // The first pointer event of any kind configures GridSheet for the screen and sets
        // Main.isQvga, so later events skip this.
        if (!(Main.isQvga)) {
            GridSheet.configureForScreen();
            Main.isQvga = true;
        }

        synchronized (inputQueue) {
            if (queueSize < MAX_INPUT_QUEUE_SIZE) {
                inputQueue[queueSize][0] = 4;
                inputQueue[queueSize][1] = x;
                inputQueue[queueSize][2] = y;

                // draggedPoints is replaced only when the event fits in the queue.
                draggedPoints.removeAllElements();
                draggedPoints.addElement(new Point(inputQueue[queueSize][1], inputQueue[queueSize][2]));

                ++queueSize;
            }
        }
    }

    /**
     * A press also reaches rootScreen through onPointerPressed, and resets both pressedPoints and
     * draggedPoints to this one point.
     */
    protected final void pointerPressed(int x, int y) {
        if (Keys.handlePointer(0, x, y))
            return;

        Main.rootScreen.onPointerEvent(x, y, 1);
        Main.rootScreen.onPointerPressed(x, y);

        if (!(Main.isQvga)) {
            GridSheet.configureForScreen();
            Main.isQvga = true;
        }

        synchronized (inputQueue) {
            if (queueSize < MAX_INPUT_QUEUE_SIZE) {
                inputQueue[queueSize][0] = 2;
                inputQueue[queueSize][1] = x;
                inputQueue[queueSize][2] = y;

                draggedPoints.removeAllElements();
                draggedPoints.addElement(new Point(inputQueue[queueSize][1], inputQueue[queueSize][2]));

                pressedPoints.removeAllElements();
                pressedPoints.addElement(new Point(inputQueue[queueSize][1], inputQueue[queueSize][2]));

                ++queueSize;
            }
        }
    }

    /**
     * A release clears the press and drag points and leaves only this point in releasedPoints.
     */
    protected final void pointerReleased(int x, int y) {
        if (Keys.handlePointer(1, x, y))
            return;

        Main.rootScreen.onPointerEvent(x, y, 0);
        if (!(Main.isQvga)) {
            GridSheet.configureForScreen();
            Main.isQvga = true;
        }

        synchronized (inputQueue) {
            if (queueSize < MAX_INPUT_QUEUE_SIZE) {
                inputQueue[queueSize][0] = 3;
                inputQueue[queueSize][1] = x;
                inputQueue[queueSize][2] = y;

                draggedPoints.removeAllElements();

                pressedPoints.removeAllElements();

                releasedPoints.removeAllElements();
                releasedPoints.addElement(new Point(inputQueue[queueSize][1], inputQueue[queueSize][2]));

                ++queueSize;
            }
        }
    }

    public final int getScreenWidth() {
        return getWidth();
    }

    public final int getScreenHeight() {
        return getHeight();
    }

    /**
     * Must be paired with popClip within the same paint; the depth restarts at 0 on every paint.
     */
    public static void pushClip(Graphics g) {
        clipStack[clipDepth][0] = g.getClipX();
        clipStack[clipDepth][1] = g.getClipY();
        clipStack[clipDepth][2] = g.getClipWidth();
        clipStack[clipDepth][3] = g.getClipHeight();
        clipDepth += 1;
    }

    public static void popClip(Graphics g) {
        clipDepth -= 1;
        // Popping with nothing pushed sets the widest clip whose right and bottom edges do not
        // overflow, instead of failing.
        if (clipDepth < 0) {
            clipDepth = 0;
            g.setClip(-1073741824, -1073741824, Integer.MAX_VALUE, Integer.MAX_VALUE);
            return;
        }
        g.setClip(clipStack[clipDepth][0], clipStack[clipDepth][1], clipStack[clipDepth][2], clipStack[clipDepth][3]);
    }

    /**
     * Bounds are half-open, x0 <= x < x1 and y0 <= y < y1. The index steps back after a removal,
     * so the element shifted into that slot is checked too.
     */
    public static void removePointsInRect(Vector pointVector, int x0, int y0, int x1, int y1) {
        synchronized (pointVector) {
            for (int i = 0; i < pointVector.size(); i++) {
                Point point = (Point) pointVector.elementAt(i);
                if ((point.x >= x0) && (point.x < x1) && (point.y >= y0) && (point.y < y1)) {
                    pointVector.removeElementAt(i);
                    i--;
                }
            }

        }

    }

    /**
     * Uses the same half-open bounds; returns true on the first match and false for an empty
     * vector.
     */
    public static boolean containsPointInRect(Vector pointVector, int x0, int y0, int x1, int y1) {
        synchronized (pointVector) {
            for (int i = 0; i < pointVector.size(); i++) {
                Point point = (Point) pointVector.elementAt(i);
                if ((point.x >= x0) && (point.x < x1) && (point.y >= y0) && (point.y < y1)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Like the two methods above, this locks the vector, so the input callbacks cannot change it
     * during the search.
     */
    public static Point findPointInRect(Vector pointVector, int x0, int y0, int x1, int y1) {
        synchronized (pointVector) {
            for (int i = 0; i < pointVector.size(); i++) {
                Point point = (Point) pointVector.elementAt(i);
                if ((point.x >= x0) && (point.x < x1) && (point.y >= y0) && (point.y < y1)) {
                    return point;
                }
            }
            return null;
        }
    }
}
