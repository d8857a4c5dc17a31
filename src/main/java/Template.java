import java.util.Hashtable;
import java.util.Vector;

/**
 * A control tree read from a text template (.wxs), instantiated as often as needed.
 * <p>
 * Format: one control per line; a line starting with N tabs is a child of the nearest line above
 * with N-1 tabs; blank lines and lines starting with # are skipped. The first word is the kind:
 * box (a column container), row (a row container), label, or button (a focusable label). The other
 * words are NAME=VALUE or switches:
 * id=NAME (looked up through getIds()), style=NAME (a StyleSheet style), on=NAME (the EventBinding
 * of that name in the bindings is sent on a click), gap=PX (space after the control); switches:
 * fill (stretch across the parent), grow (share the parent's spare length), focus, scroll.
 */
public final class Template {
	/** Ids of all templates by name; template ids start at 0x100000, away from ids set in code. */
	private static final Hashtable NAMES = new Hashtable();

	/** Object[] {Integer depth, String kind, Hashtable words}. */
	private final Vector nodes = new Vector();
	private final Hashtable ids = new Hashtable();

	private Template() {
	}

	public static Template parse(byte[] data) {
		final Template template = new Template();
		// Splits on '\n' only; a '\r' left by CRLF text is removed by the trim of each word.
		final String[] lines = Lang.split(new String(data), '\n');
		for (int i = 0; i < lines.length; ++i) {
			template.parseLine(lines[i]);
		}
		return template;
	}

	private void parseLine(String line) {
		int depth = 0;
		// Only tabs count toward depth; leading spaces become empty words and are skipped.
		while (depth < line.length() && line.charAt(depth) == '\t') {
			++depth;
		}
		String kind = null;
		final Hashtable words = new Hashtable();
		final String[] parts = Lang.split(line.substring(depth), ' ');
		for (int i = 0; i < parts.length; ++i) {
			final String word = parts[i].trim();
			if (word.length() == 0) {
				continue;
			}
			if (kind == null) {
				// A # starts a comment only as the first word; a later word starting with # is
				// kept.
				if (word.charAt(0) == '#') {
					return;
				}
				kind = word;
			} else {
				final int eq = word.indexOf('=');
				// A word without '=' is a switch with an empty value. Only the first '=' splits,
				// so a=b=c stores "b=c" under "a"; a repeated name keeps the last value.
				words.put(eq < 0 ? word : word.substring(0, eq), eq < 0 ? "" : word.substring(eq + 1));
			}
		}
		if (kind == null) {
			return;
		}
		final String name = (String) words.get("id");
		if (name != null) {
			// NAMES is shared by all templates, so one id name gets the same number everywhere:
			// the first name seen gets 0x100000, the next 0x100001.
			synchronized (NAMES) {
				if (NAMES.get(name) == null) {
					NAMES.put(name, new Integer(0x100000 + NAMES.size()));
				}
			}
			ids.put(name, NAMES.get(name));
		}
		nodes.addElement(new Object[] { new Integer(depth), kind, words });
	}

	/** String id -> Integer control id. */
	public Hashtable getIds() {
		return ids;
	}

	/** Builds a new control tree; returns the first top-level control. The templates name no images (resources). */
	public Control instantiate(Hashtable bindings, StyleSheet styles, ResourceSet resources) {
		final Control[] parents = new Control[nodes.size()];
		Control root = null;
		for (int i = 0; i < nodes.size(); ++i) {
			final Object[] node = (Object[]) nodes.elementAt(i);
			final int depth = ((Integer) node[0]).intValue();
			final String kind = (String) node[1];
			final Hashtable words = (Hashtable) node[2];
			// Only box and row become containers; every other kind, unknown ones included, is a
			// plain Control.
			final Control control = kind.equals("box") || kind.equals("row") ? new GuiContainer(kind.equals("row")) : new Control();
			if (words.get("id") != null) {
				control.id = ((Integer) ids.get(words.get("id"))).intValue();
			}
			control.style = styles.get((String) words.get("style"));
			control.focusable = kind.equals("button") || words.get("focus") != null;
			// The scroll switch requires box or row; on any other kind the cast throws
			// ClassCastException.
			if (words.get("scroll") != null) {
				((GuiContainer) control).scroll = true;
			}
			// An on= name with no entry in bindings leaves the control without a handler.
			final EventBinding binding = words.get("on") == null ? null : (EventBinding) bindings.get(words.get("on"));
			if (binding != null) {
				control.addHandler(6, binding.id, binding.param, control, binding);
			}
			// parents[d] holds the latest control at depth d, so later lines one tab deeper attach
			// to it; that parent must be a box or row.
			parents[depth] = control;
			if (depth == 0) {
				// Later top-level lines are still built, but only the first one is returned.
				if (root == null) {
					root = control;
				}
			} else {
				((GuiContainer) parents[depth - 1]).add(control,
						(words.get("grow") != null ? LayoutItem.GROW : 0) | (words.get("fill") != null ? LayoutItem.FILL : 0), number(words, "gap"));
			}
		}
		return root;
	}

	private static int number(Hashtable words, String name) {
		// gap must be a decimal integer; any other text throws NumberFormatException.
		return words.get(name) == null ? 0 : Integer.parseInt((String) words.get(name));
	}
}
