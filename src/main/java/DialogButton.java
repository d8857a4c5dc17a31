/**
 * One command of a dialog: its label and up to three values the caller attaches.
 */
public final class DialogButton {
	String label;
	Object value;
	Object icon;
	Object tag;

	public DialogButton(String label, Object value, Object icon, Object tag) {
		this.label = label;
		this.value = value;
		this.icon = icon;
		this.tag = tag;
	}
}
