/**
 * The controls ItemInputBox made for one item: the row, its value text and its error line.
 */
final class InputRow {
	final Control box;
	final Control text;
	final Control error;
	final InputItem item;

	InputRow(Control box, Control text, Control error, InputItem item) {
		this.box = box;
		this.text = text;
		this.error = error;
		this.item = item;
	}
}
