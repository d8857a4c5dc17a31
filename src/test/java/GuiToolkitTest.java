/*
 * Tests the GUI toolkit's pieces one at a time after a single Emu.start for the class.
 * Validator.create(type, required) gives a validator whose validate returns null for accepted
 * input and a message otherwise. Sliders are driven through setters and dispatch and drawn by
 * paint onto a blank image read back with Emu.rgb. ItemInputBox tests open a box with open, press
 * its buttons with tap and read its callback through the shared result field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** The GUI toolkit's rules: validator rules, Slider values and painting, ItemInputBox OK/Cancel and re-show, the pools. */
public class GuiToolkitTest
{
	/**
	 * Last value passed to the open box's callback: open resets it to "none", so "none" means no
	 * callback ran, Back leaves null and a valid OK leaves the InputItem array.
	 */
	private static Object result;

	@BeforeClass
	public static void start() throws Exception
	{
		Emu.start(); // fonts, the translations
	}

	/**
	 * Each validate call gets a fresh required validator of the type; ok must give null and bad[i]
	 * must give messages[i], so both arrays need the same length.
	 */
	private static void check(int type, String ok, String[] bad, String[] messages)
	{
		assertNull(ok, Validator.create(type, true).validate(ok));
		for (int i = 0; i < bad.length; i++)
			assertEquals(bad[i], messages[i], Validator.create(type, true).validate(bad[i]));
	}

	@Test
	public void ruleValidatorRulesAndMessages()
	{
		// The required flag decides empty input: required rejects "" with "Required", optional
		// accepts even null.
		assertEquals("Required", Validator.create(0, true).validate(""));
		assertNull(Validator.create(0, false).validate(null));
		check(0, "0123", new String[] {"12a"}, new String[] {"Digits only"});
		check(1, "+7 912-55", new String[] {"7+12"}, new String[] {"Not a phone number"});
		check(2, "a@b.c", new String[] {"a@bc", "ab.c"}, new String[] {"Not an e-mail address", "Not an e-mail address"});
		// Type 3 accepts dot and underscore inside the name, rejects a space and limits the length
		// on both sides.
		check(3, "Ab.c_9", new String[] {"abc", "abcdefghijklmnopqrstuvwxy", ".abcd", "abcd.", "ab cd"},
				new String[] {"Too short", "Too long", "No dot at the start or end", "No dot at the start or end", "Invalid characters"});
		String long51 = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxy";
		// long51 holds 51 letters; type 4 accepts symbols such as @ and # but, like type 3, no
		// space.
		check(4, "P@ss#w.rd_1", new String[] {"abc", long51, "pass word"}, new String[] {"Too short", "Too long", "Invalid characters"});
		check(5, "any thing!", new String[0], new String[0]);
	}

	@Test
	public void sliderStepsSnapsAndMapsDrags()
	{
		Slider slider = new Slider();
		slider.setStep(10);
		slider.setValue(50);
		slider.increment();
		assertEquals(60, slider.getValue());
		slider.decrement();
		slider.decrement();
		assertEquals(40, slider.getValue());
		slider.setValue(95);                // snaps up to 100
		slider.increment();                 // stays at max
		assertEquals(100, slider.getValue());
		// Values snap upward to the next step, not to the nearest: 12 becomes 20 with step 10, as
		// 95 became 100.
		slider.setValue(12);
		assertEquals(20, slider.getValue());
		slider.flags = 0;                   // disabled: no change
		slider.setValue(70);
		assertEquals(20, slider.getValue());

		slider.flags = 2;
		slider.setStep(1);
		// The track runs from x 10 to 210, so with step 1 and range 0 to 100 a drag maps to (x -
		// 10) * 100 / 200: x 110 gives 50, x 10 gives 0, x 210 gives 100, and x 220 lies outside
		// and leaves the value.
		slider.bounds.setBounds(10, 0, 200, 18);
		assertTrue(slider.dispatch(5, new Position(110, 9)));   // the middle
		assertEquals(50, slider.getValue());
		slider.dispatch(5, new Position(10, 9));                // left edge
		assertEquals(0, slider.getValue());
		slider.dispatch(5, new Position(210, 9));               // right edge
		assertEquals(100, slider.getValue());
		slider.dispatch(5, new Position(220, 9));               // off the slider
		assertEquals(100, slider.getValue());
		slider.dispatch(4, new Position(5, 9));                 // a press steps only with flag 4
		assertEquals(100, slider.getValue());
		// With flag 4 a press left of the track steps down once, from 100 to 99.
		slider.flags = 2 | 4;
		slider.dispatch(4, new Position(5, 9));
		assertEquals(99, slider.getValue());
		slider.setMin(50);                                      // a drag counts from min
		// The range is now 50 to 100, so the midpoint x 110 gives 50 + 50 / 2 = 75.
		slider.dispatch(5, new Position(110, 9));
		assertEquals(75, slider.getValue());
	}

	private static Image paint(Slider slider)
	{
		Image image = Image.createImage(100, 10);               // white
		slider.paintAll(new DrawTarget(image.getGraphics()));
		return image;
	}

	@Test
	public void sliderPaintsFillAndThumbsFromMin()
	{
		Slider slider = new Slider();
		slider.style = new Style();
		slider.style.elements.put(new Integer(256), new SkinElement(0xff0000, 0, 0));   // fill
		slider.style.elements.put(new Integer(258), new SkinElement(0x00ff00, 2, 10));  // thumb
		slider.style.elements.put(new Integer(257), new SkinElement(0x0000ff, 2, 2));   // overlay thumb
		slider.bounds.setBounds(0, 0, 100, 10);
		slider.setMin(50);
		slider.setMax(150);
		// Value 100 is halfway through 50 to 150, so the red fill covers the left half, x 75 stays
		// white, and at x 50 the green thumb shows on row 0 and the blue overlay thumb on row 5.
		slider.setValue(100);                                   // the middle
		Image image = paint(slider);
		assertEquals(0xffff0000, Emu.rgb(image, 10, 0));
		assertEquals(0xffffffff, Emu.rgb(image, 75, 0));        // half the track
		assertEquals(0xff00ff00, Emu.rgb(image, 50, 0));        // both thumbs at its end
		assertEquals(0xff0000ff, Emu.rgb(image, 50, 5));
		// With min equal to max this paint has no assertion; it only has to return without an
		// exception.
		slider.setMax(50);                                      // min == max
		paint(slider);
	}

	/**
	 * The user-name row is checked by validator type 3 and the password row by type 4; the
	 * callback writes into result.
	 */
	private static ItemInputBox open(String name, String password)
	{
		result = "none";
		ItemInputBox box = new ItemInputBox(new GuiHost(null), 1, null, null, new InputItem[] {
				new InputItem("User name", name, false, Validator.create(3, true)),
				new InputItem("Password", password, true, Validator.create(4, true)) }, "Sign in", "Back", r -> result = r, null);
		box.show(true);
		return box;
	}

	/**
	 * Finds the control by id in the box's id table and sends pointer events 0 then 2 at its
	 * centre.
	 */
	private static void tap(ItemInputBox box, String id)
	{
		Control c = Screen.findChild(box.root, box.getControlIds(), id);
		GuiManager.getInstance().handlePointer(0, c.bounds.getCenterX(), c.bounds.getCenterY());
		GuiManager.getInstance().handlePointer(2, c.bounds.getCenterX(), c.bounds.getCenterY());
	}

	@Test
	public void itemInputBoxOkValidatesEveryRowAndCancelReturnsNothing()
	{
		// Both values are invalid, so OK must not call back, must keep the box open and must show
		// each row's error.
		ItemInputBox box = open("ab", "pass word");
		tap(box, "msgBoxOk");
		assertEquals("none", result);
		assertTrue(box.isShown());
		// Rows are built from the row template, so their children are looked up with that
		// template's ids.
		Hashtable ids = Template.parse(GuiResources.load("/gui/inputBoxItem.wxs")).getIds();
		Vector rows = ((GuiContainer) Screen.findChild(box.root, box.getControlIds(), "contentContainer")).getChildren(0);
		String[] errors = {"Too short", "Invalid characters"};
		for (int i = 0; i < 2; i++) {
			Control row = ((LayoutItem) rows.elementAt(i)).getControl();
			Control error = Screen.findChild(row, ids, "inputBoxError");
			assertTrue(error.visible);
			assertEquals(errors[i], error.text);
		}
		// The 9-character password is shown as a count, not as its text.
		assertEquals("9 CHARS", Screen.findChild(((LayoutItem) rows.elementAt(1)).getControl(), ids, "inputBoxText").text);
		tap(box, "msgBoxBack");
		assertNull(result);
		assertFalse(box.isShown());

		box = open("alice_1", "s3cret#");
		tap(box, "msgBoxOk");
		InputItem[] items = (InputItem[]) result;
		assertEquals("alice_1", items[0].value);
		assertEquals("s3cret#", items[1].value);
		assertFalse(box.isShown());
	}

	@Test
	public void reShownScreenDropsItsOldRoot()
	{
		// A second show(true) replaces the root; the old one must no longer be shown and Back must
		// work on the new one.
		ItemInputBox box = open("ab", "cd");
		Control old = box.root;
		box.show(true);
		assertFalse(GuiManager.getInstance().isShown(old));
		assertTrue(box.isShown());
		tap(box, "msgBoxBack");
		assertFalse(box.isShown());
	}

	@Test
	public void poolsHandBackClearedObjects()
	{
		Point p = Point.getPool().obtain();
		p.set(3, 4);
		Point.getPool().recycle(p);
		Point q = Point.getPool().obtain();
		assertSame(p, q);
		assertEquals(0, q.x + q.y);
		Rect r = Rect.getPool().obtain();
		r.setBounds(1, 2, 3, 4);
		Rect.getPool().release(r);
		Rect s = Rect.getPool().obtain();
		assertSame(r, s);
		assertEquals(0, s.position.x + s.position.y + s.size.width + s.size.height);
		GuiSize z = GuiSize.getPool().obtain();
		z.set(5, 6);
		GuiSize.getPool().release(z);
		GuiSize t = GuiSize.getPool().obtain();
		assertSame(z, t);
		assertEquals(0, t.width + t.height);
	}
}
