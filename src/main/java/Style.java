import java.util.Hashtable;
import javax.microedition.lcdui.Font;

/**
 * How a control looks: font (null: the GuiManager's default font), text colour, background and
 * border colours (-1: none), inner padding, centred text, and skin parts by number
 * (Integer -> SkinElement; Slider: 8 track layout, 256 fill, 257 overlay, 258 thumb).
 */
public final class Style {
	public Font font;
	public int color;
	public int background = -1;
	public int border = -1;
	public int padding = 1;
	public boolean centered;
	/**
	 * Keys are Integer part numbers; a lookup needs an Integer of equal value.
	 */
	public final Hashtable elements = new Hashtable();
}
