import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Prompts for the text of one ItemInputBox row with a MIDP TextBox on the host's Display. OK goes
 * back to the previous screen and hands the text to box.onTextChanged; Cancel only goes back.
 */
final class EditTask implements Runnable, CommandListener {
	private final ItemInputBox box;
	private final InputItem item;
	private final InputRow row;
	private final Command ok = new Command("OK", Command.OK, 1);
	private final Command cancel = new Command("Cancel", Command.CANCEL, 2);
	private Display display;
	private Displayable previous;
	private TextBox textBox;

	EditTask(ItemInputBox box, InputItem item, InputRow row) {
		this.box = box;
		this.item = item;
		this.row = row;
	}

	public void run() {
		display = box.getHost().display;
		// The screen shown before is kept so that both commands can return to it.
		previous = display.getCurrent();
		// The limit is 64 characters; per MIDP, a longer initial value makes the TextBox
		// constructor throw.
		textBox = new TextBox(item.label, item.value, 64, item.masked ? TextField.PASSWORD : TextField.ANY);
		textBox.addCommand(ok);
		textBox.addCommand(cancel);
		textBox.setCommandListener(this);
		display.setCurrent(textBox);
	}

	public void commandAction(Command command, Displayable displayable) {
		// The previous screen is shown again before onTextChanged runs, for OK and Cancel alike.
		display.setCurrent(previous);
		if (command == ok) {
			box.onTextChanged(textBox.getString(), row);
		}
	}
}
