/*
 * Builds and tracks dialogs for a MIDP application. The form factories turn titles, messages,
 * buttons and input fields into an lcdui Form with Commands, wrap it in a DialogThread tagged with
 * a mode (1 command, 2 choice, 3 text input) and pass it to DialogThread.startAndWait. Mode-8
 * animation screens instead join a locked list that paint draws and handleTouch feeds until
 * removeScreen drops them. Most dialog state (current screen, popup bounds, spinner count) is
 * static, shared by every instance and changed through the static helpers.
 */
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class ScreenManager implements UiLayer {
    private MIDlet midlet = null;
    private static final Object lock = new Object();
    /**
     * While non-null, isBusy is true and handleKey turns key type 1 with key 7 into actionPending
     * on this screen.
     */
    private static DialogThread currentScreen = null;
    /**
     * Guarded by synchronizing on the vector itself, in paint, handleTouch, handleKey,
     * newAnimationScreen and removeScreen.
     */
    private final Vector screens = new Vector();
    private static Image overlayImage = null;
    private int width = 0;
    private int height = 0;
    private boolean overlayVisible = false;
    /**
     * The spinner is drawn while this is above zero; nextSpinnerCount and decrementSpinnerCount
     * adjust it.
     */
    private static int spinnerCount = 0;
    /**
     * Read by handleTouch as left, right, top, bottom, all inclusive, and only while popupIndex is
     * 0 or more.
     */
    private static final int[] touchBounds = new int[]{0, 0, 0, 0};
    /**
     * -1 means no popup; 0 or more makes isBusy true and limits handleTouch to the touchBounds
     * test.
     */
    private static int popupIndex = -1;
    private static DialogListener pendingFirst = null;
    private static DialogListener pendingSecond = null;
    private int spinnerAngle = 0;

    public ScreenManager(MIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * A null title or message is allowed and a null message adds no text; each button becomes a
     * Command with priority index + 1, and the form, commands and listener go to a mode-1
     * DialogThread returned after startAndWait.
     */
    public final UiDialog newCommandForm(TextHolder title, TextHolder message, DialogButton[] buttons, int defaultIndex, DialogListener listener) {
        String titleText = title == null ? null : title.text;
        String messageText = message == null ? null : message.text;
        Form form = new Form(titleText);
        if (messageText != null) {
            form.append(new StringItem(null, messageText));
        }

        Command[] commands = null;
        if (buttons != null && buttons.length > 0) {
            commands = new Command[buttons.length];

            for (int index = 0; index < buttons.length; ++index) {
                // Only the button at defaultIndex becomes the cancel command; a defaultIndex of -1
                // makes every button OK.
                commands[index] = new Command(buttons[index].label, index == defaultIndex ? Command.CANCEL : Command.OK, index + 1);
                form.addCommand(commands[index]);
            }
        }

        DialogThread screen = new DialogThread(this, 1, form, commands, null, listener);
        DialogThread.startAndWait(screen);
        return screen;
    }

    public final UiDialog newDefaultCommandForm(TextHolder title, TextHolder message, DialogButton[] buttons, DialogListener listener) {
        // A single button gets index 0 and so becomes the cancel command; with zero or several
        // buttons none does.
        return this.newCommandForm(title, message, buttons, buttons != null && buttons.length == 1 ? 0 : -1, listener);
    }

    /**
     * Buttons become the entries of an exclusive ChoiceGroup, while leftButton and rightButton
     * become the only Commands (OK and CANCEL); the group is passed as the data of a mode-2
     * DialogThread.
     */
    public final UiDialog newChoiceForm(TextHolder title, TextHolder message, DialogButton[] buttons, boolean option, DialogButton leftButton, DialogButton rightButton, DialogListener listener) {
        String titleText = title == null ? null : title.text;
        String messageText = message == null ? null : message.text;
        Form form = new Form(titleText);
        if (messageText != null) {
            form.append(new StringItem(null, messageText));
        }

        ChoiceGroup group = null;
        if (buttons != null && buttons.length > 0) {
            group = new ChoiceGroup(null, Choice.EXCLUSIVE);
            form.append(group);

            for (int index = 0; index < buttons.length; ++index) {
                group.append(buttons[index].label, null);
            }

            group.setSelectedIndex(0, true);
        }

        int count = 0;
        if (leftButton != null) {
            ++count;
        }

        if (rightButton != null) {
            ++count;
        }

        Command[] commands;
        // Left goes in slot 0 and right in the last slot, so with one of them missing the array
        // has length 1 and the present button takes slot 0: only rightButton gives a single CANCEL
        // command.
        if ((commands = count > 0 ? new Command[count] : null) != null) {
            if (leftButton != null) {
                commands[0] = new Command(leftButton.label, Command.OK, 1);
            }

            if (rightButton != null) {
                commands[commands.length - 1] = new Command(rightButton.label, Command.CANCEL, 2);
            }

            for (count = 0; count < commands.length; ++count) {
                form.addCommand(commands[count]);
            }
        }

        DialogThread screen = new DialogThread(this, 2, form, commands, group, listener);
        DialogThread.startAndWait(screen);
        return screen;
    }

    /**
     * Shows no message; each InputField becomes one TextField, and the InputField array itself,
     * not the TextFields, is the data of the mode-3 DialogThread.
     */
    public final UiDialog newTextFieldForm(TextHolder title, TextHolder message, InputField[] textFields, DialogButton leftButton, DialogButton rightButton, DialogListener listener) {
        String titleText = title == null ? null : title.text;
        Form form = new Form(titleText);
        int index;
        if (textFields != null && textFields.length > 0) {
            for (index = 0; index < textFields.length; ++index) {
                // UNEDITABLE and PASSWORD depend on the spec
                int constraints = TextField.SENSITIVE | TextField.NON_PREDICTIVE | (textFields[index].editable ? 0 : TextField.UNEDITABLE);
                int passwordFlag = textFields[index].password ? TextField.PASSWORD : 0;
                // The TextField constructor throws IllegalArgumentException if maxSize is zero or
                // less or the initial text is longer than maxSize.
                TextField field = new TextField(textFields[index].label, textFields[index].text, textFields[index].maxSize, constraints | passwordFlag);
                // Left-aligned and expanded to the width of the form.
                field.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_EXPAND);
                form.append(field);
            }
        }

        index = 0;
        if (leftButton != null) {
            ++index;
        }

        if (rightButton != null) {
            ++index;
        }

        Command[] commands;
        if ((commands = index > 0 ? new Command[index] : null) != null) {
            if (leftButton != null) {
                commands[0] = new Command(leftButton.label, Command.OK, 1);
            }

            if (rightButton != null) {
                commands[commands.length - 1] = new Command(rightButton.label, Command.CANCEL, 2);
            }

            for (index = 0; index < commands.length; ++index) {
                form.addCommand(commands[index]);
            }
        }

        DialogThread screen = new DialogThread(this, 3, form, commands, textFields, listener);
        DialogThread.startAndWait(screen);
        return screen;
    }

    public final UiDialog newOptionsScreen(OptionItem[] options, DialogListener listener) {
        return null;
    }

    public final UiDialog newBlankScreen(int tint, int blend, int duration, int fadeStart, int fadeEnd, DialogListener listener1, DialogListener listener2) {
        return null;
    }

    public final UiDialog newWaitScreen(TextHolder message, DialogListener listener) {
        return new DialogThread(this, 7, null, null, null, null);
    }

    /**
     * The screen is not passed to startAndWait but added to screens, where paint draws slideImage
     * and handleTouch forwards touches until removeScreen takes it out.
     */
    public final UiDialog newAnimationScreen(DownloadQueue slideImage, int x, int y, int anchor, boolean looping, DialogListener listener, DialogListener finishListener) {
        DialogThread screen = new DialogThread(this, 8, null, null, slideImage, null, listener);
        synchronized (this.screens) {
            this.screens.addElement(screen);
        }
        return screen;
    }

    /**
     * Until this is called both stay 0, so the spinner radius is 0 and the overlay loops draw a
     * single tile at (0, 0).
     */
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void onShow() {
    }

    /**
     * Paints three layers, each over the previous: animation images, the dimming overlay, then the
     * spinner; a null target paints nothing.
     */
    public final void paint(DrawTarget target) {
        if (target == null) {
            return;
        }

        // The size test outside the lock only saves locking an empty list; the loop itself holds
        // the lock, so removeScreen cannot shrink the vector mid-loop.
        if (this.screens.size() > 0) {
            synchronized (this.screens) {
                for (int index = 0; index < this.screens.size(); ++index) {
                    DialogThread screen = (DialogThread) this.screens.elementAt(index);
                    Graphics graphics = target.graphics;
                    switch (screen.mode) {
                        case 8:
                            try {
                                DownloadQueue slideImage;
                                // Draws only a loaded image, with position[0], [1] and [2] as x, y
                                // and anchor, read while holding the position array's monitor.
                                if ((slideImage = (DownloadQueue) screen.data) != null && slideImage.isLoaded() && slideImage.getImage() != null) {
                                    synchronized (screen.position) {
                                        graphics.drawImage(slideImage.getImage(), screen.position[0], screen.position[1], screen.position[2]);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        if (this.overlayVisible) {
            Graphics graphics = target.graphics;

            try {
                if (overlayImage == null) {
                    // 10x10 translucent black tile used to dim the screen
                    int[] pixels = new int[100];

                    for (int index = 0; index < pixels.length; ++index) {
                        pixels[index] = 1879048192;
                    }

                    overlayImage = Image.createRGBImage(pixels, 10, 10, true);
                }

                // Steps by the tile size up to width + 1 and height + 1, so tiles cover the whole
                // area and the last ones may overhang: width 25 draws columns at x 0, 10 and 20.
                for (int y = 0; y <= this.height + 1; y += overlayImage.getHeight()) {
                    for (int x = 0; x <= this.width + 1; x += overlayImage.getWidth()) {
                        graphics.drawImage(overlayImage, x, y, Graphics.TOP | Graphics.LEFT);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (spinnerCount > 0) {
            Graphics graphics = target.graphics;

            try {
                // A twentieth of the shorter side: on 240 by 320 the radius is 12 and each arc's
                // bounding square is 24 wide.
                int radius = Math.min(this.width, this.height) / 20;
                int centerX = this.width / 2;
                int centerY = this.height / 2;
                graphics.setColor(16777215);
                graphics.setClip(0, 0, this.width, this.height);
                // Two 42-degree wedges half a turn apart; negating the start angle makes them turn
                // clockwise as spinnerAngle grows, 20 paints per full turn.
                graphics.fillArc(centerX, centerY, radius << 1, radius << 1, -this.spinnerAngle, 42);
                graphics.fillArc(centerX, centerY, radius << 1, radius << 1, -this.spinnerAngle + 180, 42);
                this.spinnerAngle += 18;
                if (this.spinnerAngle >= 360) {
                    this.spinnerAngle %= 360;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the touch is used up. While a popup is shown only the inclusive
     * touchBounds box is tested and no screen sees the touch; otherwise every animation screen
     * gets it, newest first, and the touch is then claimed while the manager is busy unless the
     * current screen has mode 5.
     */
    public final boolean handleTouch(int action, int x, int y) {
        try {
            if (popupIndex >= 0) {
                if (x >= touchBounds[0] && x <= touchBounds[1] && y >= touchBounds[2] && y <= touchBounds[3]) {
                    return true;
                }

                return false;
            }

            if (this.screens.size() > 0) {
                synchronized (this.screens) {
                    for (int index = this.screens.size() - 1; index >= 0; --index) {
                        DialogThread screen = (DialogThread) this.screens.elementAt(index);
                        screen.handlePointer(x, y);
                    }
                }
            }

            if (isBusy() && currentScreen.mode != 5) {
                return true;
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only type 1 with key 7, while a current screen exists, is consumed, by flagging
     * actionPending on that screen; every other key returns false.
     */
    public final boolean handleKey(int type, int key) {
        if (currentScreen != null && type == 1 && key == 7) {
            try {
                currentScreen.actionPending = true;
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        if (this.screens.size() > 0) {
            synchronized (this.screens) {
                for (int index = this.screens.size() - 1; index >= 0; --index) {
                    this.screens.elementAt(index);
                }
            }
        }

        return false;
    }

    public final boolean isBusy() {
        return currentScreen != null || popupIndex >= 0 || overlayVisible || this.screens.size() > 0;
    }

    public final boolean isClosed() {
        return false;
    }

    public final void setOverlayVisible(boolean visible) {
        this.overlayVisible = visible;
    }

    public final boolean isOverlayVisible() {
        return this.overlayVisible;
    }

    static final MIDlet getMidlet(ScreenManager manager) {
        return manager.midlet;
    }

    /**
     * Post-increment: returns the count from before the change, so the first call returns 0 and
     * leaves 1.
     */
    static final int nextSpinnerCount() {
        return spinnerCount++;
    }

    static final int resetPopupIndex() {
        popupIndex = -1;
        return popupIndex;
    }

    static final DialogListener getNullFp() {
        return null;
    }

    static final DialogListener clearPendingSecond() {
        pendingSecond = null;
        return null;
    }

    static final DialogListener clearPendingFirst() {
        pendingFirst = null;
        return null;
    }

    /**
     * Post-decrement, returning the old count; it is not clamped, and the spinner shows only while
     * it is above zero.
     */
    static final int decrementSpinnerCount() {
        return spinnerCount--;
    }

    /**
     * Locks the same vector as paint and handleTouch, so a screen never disappears in the middle
     * of their loops.
     */
    static final void removeScreen(ScreenManager manager, DialogThread screen) {
        synchronized (manager.screens) {
            manager.screens.removeElement(screen);
        }
    }

    static final Object getLock() {
        return lock;
    }

    static final DialogThread getCurrentScreen() {
        return currentScreen;
    }

    static final DialogThread setCurrentScreen(DialogThread screen) {
        currentScreen = screen;
        return screen;
    }
}
