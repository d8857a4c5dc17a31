/*
 * Builds a dialog with one row per input item, each showing the item's label and value, and lets
 * the user edit, validate and confirm the values. show instantiates a row template per item and
 * records an InputRow for each in rows, in the same order as items, so a row's index addresses
 * both. onEvent handles cancel, confirm and row clicks, and a click on an editable row starts an
 * EditTask thread. onTextChanged takes the edited text back, stores it in the item and either
 * refreshes the row or shows the validator's error. rows is created in show, so show must run
 * before either handler.
 */
import java.util.Hashtable;
import java.util.Vector;

public final class ItemInputBox extends MsgBox {

	private InputItem[] items = null;
	/**
	 * Id table of the row template, taken from the first instantiated row and reused to look up
	 * controls in every later row.
	 */
	private Hashtable itemControls = null;
	private DialogListener callback = null;
	/**
	 * Row controls paired with their items, in the same order as items.
	 */
	private Vector rows = null;

	public ItemInputBox(GuiHost p_host, int p_id, GuiImage p_title, GuiImage p_image, InputItem[] p_items, String p_text,
			String p_backText, DialogListener p_callback, Object p_callbackData) {
		// The last argument is -1 when there is no back text and 1 otherwise.
		super(p_host, p_id, p_title, p_image, p_text, null, p_backText, null, p_backText == null ? -1 : 1);

		items = p_items;
		callback = p_callback;
	}

	public final void show(boolean p_visible) {
		super.show(p_visible);

		final Control root = this.root;
		final Control scrollerPanel = Screen.findChild(root, this.getControlIds(), "scrollerPanel");
		scrollerPanel.setVisible(true);

		this.rows = new Vector();

		final GuiContainer contentContainer = (GuiContainer) Screen.findChild(this.root, this.getControlIds(),
				"contentContainer");

		final GuiHost host = this.getHost();
		final ResourceSet resources = host.getResources();
		final StyleSheet styles = host.getStyles();
		final Template template = Template.parse(GuiResources.load("/gui/inputBoxItem.wxs"));

		for (int i = 0; i < this.items.length; ++i) {
			final Hashtable bindings = new Hashtable();
			// The row index travels as the event parameter, so the click handler can find this
			// row's entry in rows and items.
			bindings.put("OnInputBoxItemClick", new EventBinding(65540, i));

			final Control rowControl = template.instantiate(bindings, styles, resources);

			if (this.itemControls == null) {
				this.itemControls = template.getIds();
			}

			final Control inputBoxLabel = Screen.findChild(rowControl, this.itemControls, "inputBoxLabel");
			inputBoxLabel.setText(this.items[i].label);
			Screen.scaleHeight(inputBoxLabel, 1.1f);

			final Control inputBoxText = Screen.findChild(rowControl, this.itemControls, "inputBoxText");
			// A masked value shows only its length, so "secret" reads "6 CHARS"; a null masked
			// value leaves the text null.
			inputBoxText.setText(this.items[i].masked ? ((this.items[i].value == null) ? null
					: (Integer.toString(this.items[i].value.length()) + " CHARS")) : this.items[i].value);

			final Control inputBoxError = Screen.findChild(rowControl, this.itemControls, "inputBoxError");
			inputBoxError.setRawText("");
			inputBoxError.setVisible(false);
			Screen.scaleHeight(inputBoxError, 1.1f);

			contentContainer.add(rowControl, 6146, 3);

			final Control inputBox = Screen.findChild(rowControl, this.itemControls, "inputBox");
			this.rows.addElement(new InputRow(inputBox, inputBoxText, inputBoxError, this.items[i]));
		}

		// Layout must finish before updatePosition, which positions the root from the measured
		// bounds.
		root.layout(true, true);

		updatePosition();

	}

	protected final void relayout() {
		// Screens whose longer side is at most 500 pixels fill the whole screen; a 480x320 screen
		// goes full-screen, while an 800x480 screen uses the parent layout.
		if (Math.max(GuiHost.width, GuiHost.height) <= 500) {

			final Control root = this.root;
			root.setSize(new GuiSize(GuiHost.width, GuiHost.height));
			root.validate();
			root.layout(true, true);

			GuiManager.getInstance().refresh();
			applyFloatRect(floatRc());
			fullScreen = true;

		} else {
			super.relayout();
		}
	}

	public final void onEvent(GuiEvent p_event) {
		switch (p_event.id) {

		// Cancel: the dialog is released before the callback receives null.
		case 65538: {
			release();
			if (this.callback != null) {
				this.callback.onResult(null);
			}
			break;
		}

		case 65537: {
			// Every row is validated without stopping at the first failure, so all errors appear
			// at once; a single failure keeps the dialog open.
			boolean valid = true;
			final String[] array = new String[this.rows.size()];
			for (int i = 0; i < array.length; ++i) {
				final InputRow row = (InputRow) this.rows.elementAt(i);
				final InputItem inputBoxItem = row.item;

				if (inputBoxItem.validator != null) {
					final String error = inputBoxItem.validator.validate(inputBoxItem.value);
					if (error != null) {
						valid = false;
						row.error.setText(error);
						row.error.setVisible(true);

						this.root.validate();
						GuiManager.getInstance().refresh();
						this.applyFloatRect(floatRc());
					}
				}
				array[i] = inputBoxItem.value;
			}

			if (valid) {
				release();
				if (this.callback != null) {
					// The callback receives the items themselves, whose value fields hold the
					// entered text.
					this.callback.onResult(this.items);
				}
			}
			break;
		}

		case 65540: {
			final int index = p_event.param;
			// The index is the row number bound when the row was built.
			final InputRow row = (InputRow) this.rows.elementAt(index);
			final InputItem inputBoxItem = this.items[index];
			if (inputBoxItem.editable) {
				// Editing runs on its own thread so the event handler returns immediately; the
				// result arrives through onTextChanged.
				new Thread(new EditTask(this, inputBoxItem, row)).start();
				// Yields so the new edit thread can get started.
				Thread.yield();
			}
			break;
		}

		}

	}

	/**
	 * data must be the InputRow given to the edit task; the value is stored in the item even when
	 * validation fails.
	 */
	public final void onTextChanged(String value, Object data) {
		final InputRow row = (InputRow) data;
		final InputItem inputBoxItem = row.item;
		inputBoxItem.value = value;
		String error = null;
		if (inputBoxItem.validator != null) {
			error = inputBoxItem.validator.validate(value);
		}

		if (error == null) {
			final Control text = row.text;
			if (!inputBoxItem.masked) {
				text.setText(value);
			} else {
				text.setText(Integer.toString(value.length()) + " CHARS");
			}
			final Control errorControl = row.error;
			errorControl.setRawText("");
			errorControl.setVisible(false);

		} else {
			// After an error appears the root is revalidated and re-floated so the taller row
			// fits.
			row.error.setVisible(true);
			row.error.setText(error);
			this.root.validate();
			GuiManager.getInstance().refresh();
			this.applyFloatRect(floatRc());
		}
	}

	/**
	 * Sizes the root to the whole screen, placed at the origin.
	 */
	public final void onInit() {
		final Control root = this.root;
		root.setPosition(new Point(0, 0));
		root.setSize(new GuiSize(GuiHost.width, GuiHost.height));
	}

	protected final void onBack() {
		// Back does nothing when the dialog was built without a back button.
		if (backButton != null) {
			release();
			if (this.callback != null) {
				this.callback.onResult(null);
			}
		}
	}

}
