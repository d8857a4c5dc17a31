/**
 * One field of an ItemInputBox: its label, its value (null for none), whether the value is masked
 * (shown as its length), its validator (null for none) and whether it can be edited.
 */
public final class InputItem {
	public String label;
	public String value;
	public boolean masked;
	public Validator validator;
	public boolean editable = true;

	/**
	 * The item starts editable. Value, masked flag and validator are stored as given, nulls
	 * included.
	 */
	public InputItem(String label, String value, boolean masked, Validator validator) {
		this.label = label;
		this.value = value;
		this.masked = masked;
		this.validator = validator;
	}
}
