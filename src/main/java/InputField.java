/**
 * One text field of a ScreenManager text form; value holds the accepted text.
 */
public final class InputField {
	String label;
	String text;
	String value;
	int maxSize;
	/**
	 * Fields start editable; a field turns read-only only when this is cleared.
	 */
	boolean editable = true;
	boolean password;
	String allowedChars;
	Validator validator;
}
