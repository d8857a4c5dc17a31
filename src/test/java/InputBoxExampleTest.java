/*
 * Launches the InputBoxExample MIDlet in the headless emulator on a resizable 320x240 device and
 * drives it through its DisplayAccess, kept with the canvas in static fields that key and enter
 * share. key presses and releases the key code the canvas maps to a game action; enter opens the
 * TextBox with FIRE, fills it, fires its OK command and waits for the canvas to come back. The
 * values the example shows are read from its private lines field by reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The example MIDlet: keys on its canvas, text entered in the TextBox, the values it shows. */
public class InputBoxExampleTest
{
	private static DisplayAccess display;
	private static Canvas canvas;

	private static void key(int gameAction) throws Exception
	{
		display.keyPressed(canvas.getKeyCode(gameAction));
		display.keyReleased(canvas.getKeyCode(gameAction));
		Thread.sleep(100);
	}

	/** FIRE on the focused row, then types the text into the TextBox and presses its OK. */
	private static void enter(String text) throws Exception
	{
		key(Canvas.FIRE);
		Emu.waitFor("the text box", () -> display.getCurrent() instanceof TextBox);
		TextBox box = (TextBox) display.getCurrent();
		box.setString(text);
		// getCommands is called by reflection, with setAccessible, to reach the TextBox's command
		// list.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (Vector) commands.invoke(box))
			if (((Command) c).getLabel().equals("OK"))
				display.commandAction((Command) c, box);
		Emu.waitFor("the canvas", () -> display.getCurrent() == canvas);
		Thread.sleep(100);
	}

	@Test
	public void inputBoxReturnsTheEnteredValues() throws Exception
	{
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "320", "240", "InputBoxExample"});
		Emu.waitFor("the example", () -> MIDletBridge.getCurrentMIDlet() instanceof InputBoxExample
				&& MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof Canvas);
		InputBoxExample example = (InputBoxExample) MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		canvas = (Canvas) display.getCurrent();
		Field lines = InputBoxExample.class.getDeclaredField("lines");
		lines.setAccessible(true);
		// lines stays null until the example has shown its input box, so the keys wait for it.
		Emu.waitFor("the input box", () -> lines.get(example) != null);

		key(Canvas.DOWN);                   // focus: the user-name row
		enter("ab");
		Hashtable ids = Template.parse(GuiResources.load("/gui/inputBoxItem.wxs")).getIds();
		Control error = Screen.findChild(GuiManager.getInstance().focus, ids, "inputBoxError");
		assertTrue(error.visible);
		assertEquals("Too short", error.text);
		// A valid name hides the same error label found above, so the label is reused, not
		// rebuilt.
		enter("alice_1");
		assertFalse(error.visible);
		key(Canvas.DOWN);                   // the password row
		enter("s3cret#");
		key(Canvas.DOWN);                   // the slider, 50
		// One RIGHT moves the slider from 50 to 60, which comes back as "Volume: 60".
		key(Canvas.RIGHT);
		key(Canvas.DOWN);                   // OK
		key(Canvas.FIRE);
		Emu.waitFor("the values", () -> ((String[]) lines.get(example)).length == 4);
		// The password comes back only as its length: "s3cret#" has 7 characters.
		assertArrayEquals(new String[] {"User name: alice_1", "Password: 7 characters", "Volume: 60",
				"Press a key or tap to sign in again."}, (String[]) lines.get(example));
	}
}
