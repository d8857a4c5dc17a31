/**
 * One command of a dialog: its label (the dialogs use no other value a caller passes).
 */
public final class DialogButton {
	String label;

	public DialogButton(String label, Object value, Object icon, Object tag) {
		// value, icon and tag are dropped here.
		this.label = label;
	}
}
