import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import org.junit.BeforeClass;
import org.junit.Test;

/** The framework's dialogs: forms of the game's ScreenManager on their own threads, answered as the platform would. */
public class DialogsTest
{
	/**
	 * One slot per open dialog, filled by that dialog's listener.
	 */
	private static final Object[] results = new Object[2];

	@BeforeClass
	public static void start() throws Exception
	{
		Emu.start(); // the MIDlet and its ScreenManager (Keys.layer)
	}

	/** A form with one button, whose answer goes into results[slot]. */
	private static DialogThread open(String title, int slot)
	{
		results[slot] = null;
		// The listener runs on the dialog's own thread, so tests wait for the slot to fill instead
		// of reading it at once.
		return (DialogThread) Keys.layer.newDefaultCommandForm(new TextHolder(title), null,
				new DialogButton[] {new DialogButton("OK", null, null, null)}, r -> results[slot] = r);
	}

	/** The platform's call when the button is pressed: its command on the dialog's form. */
	private static void press(DialogThread dialog) throws Exception
	{
		// The form and its commands are private; reflection lets the test make the platform's
		// call.
		Field commands = DialogThread.class.getDeclaredField("commands"), form = DialogThread.class.getDeclaredField("displayable");
		commands.setAccessible(true);
		form.setAccessible(true);
		dialog.commandAction(((Command[]) commands.get(dialog))[0], (Displayable) form.get(dialog));
	}

	@Test(timeout = 60000)
	public void formsTellTheirListenerAndUnwindUnderANewerOne() throws Exception
	{
		DialogThread a = open("A", 0);
		press(a);
		Emu.waitFor("the answer", () -> results[0] != null);
		// The answer is the index of the pressed button, as an Integer.
		assertEquals(new Integer(0), results[0]);           // the first button
		Emu.waitFor("the dialog's end", () -> !a.isAlive());

		// A finished under B waits for B, which must still get the lock to restore A's form
		DialogThread under = open("A", 0), top = open("B", 1);
		// A, the lower dialog, is answered first while B is still open.
		press(under);
		Emu.waitFor("A's answer", () -> results[0] != null);
		press(top);
		Emu.waitFor("both dialogs' ends", () -> !under.isAlive() && !top.isAlive());
		assertEquals(new Integer(0), results[1]);
		// Once both have ended, no dialog screen is left.
		assertNull(ScreenManager.getCurrentScreen());
	}
}
