/**
 * The controls ItemInputBox made for one item: its value text and its error line (the row itself is
 * not kept).
 */
final class InputRow {
	final Control text;
	final Control error;
	/**
	 * The item whose value and validation error these two controls show.
	 */
	final InputItem item;

	InputRow(Control box, Control text, Control error, InputItem item) {
		this.text = text;
		this.error = error;
		this.item = item;
	}
}
