import java.util.Hashtable;
import javax.microedition.lcdui.Font;

/**
 * Named styles the templates refer to (attribute style=NAME), starting with the default skin:
 * panel, title, caption, value, error, field, button and slider.
 */
public final class StyleSheet {
	private final Hashtable styles = new Hashtable();

	public StyleSheet() {
		define("panel", 0x000000, 0xf0f0f0, 0x404040, 3, false);
		// define returns the stored Style, so setting the font here changes the registered "title"
		// style.
		define("title", 0x000000, -1, -1, 1, true).font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		define("caption", 0x404040, -1, -1, 0, false);
		define("value", 0x000000, 0xffffff, 0x808080, 2, false);
		define("error", 0xc00000, -1, -1, 0, false);
		define("field", 0x000000, -1, -1, 2, false);
		define("button", 0x000000, 0xd8d8d8, 0x404040, 3, true);
		final Style slider = define("slider", 0x000000, 0xc8c8c8, 0x808080, 2, false);
		// The part numbers follow the Slider numbering in Style: 256 is the fill and 257 the
		// overlay.
		slider.elements.put(new Integer(256), new SkinElement(0x3070c0, 0, 0));
		slider.elements.put(new Integer(257), new SkinElement(0x202020, 8, 14));
	}

	/** Returns the style of that name, or null for none. */
	public Style get(String name) {
		return name == null ? null : (Style) styles.get(name);
	}

	public Style define(String name, int color, int background, int border, int padding, boolean centered) {
		final Style style = new Style();
		style.color = color;
		style.background = background;
		style.border = border;
		style.padding = padding;
		style.centered = centered;
		// A name defined again replaces the earlier style; controls already holding the old object
		// keep it.
		styles.put(name, style);
		return style;
	}
}
