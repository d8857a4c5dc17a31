import java.util.Hashtable;
import java.util.Vector;

public final class ItemInputBox extends MsgBox {

	private InputItem[] items = null;
	private Hashtable itemControls = null;
	private DialogListener callback = null;
	private Vector rows = null;

	public ItemInputBox(GuiHost p_parent, int p_id, GuiImage p_title, GuiImage p_image, InputItem[] p_items, String p_text,
			String p_anchor, DialogListener p_callback, Object p_callbackData) {
		super(p_parent, p_id, p_title, p_image, p_text, null, p_anchor, null, p_anchor == null ? -1 : 1);

		items = p_items;
		callback = p_callback;
	}

	public final void show(boolean p_visible) {
		super.show(p_visible);

		// Row controls are rebuilt on every show, into a fresh rows vector indexed like items.
		final Control root = this.root;
		final ItemInputBox itemControls = this;
		final Control scrollerPanel = Screen.findChild(root, itemControls.getControlIds(), "scrollerPanel");
		scrollerPanel.setVisible(true);

		final ItemInputBox controls = this;
		controls.rows = new Vector();

		final ItemInputBox parent = controls;
		final GuiContainer contentContainer = (GuiContainer) Screen.findChild(parent.root, parent.getControlIds(),
				"contentContainer");

		final GuiHost host = parent.getHost();
		final ResourceSet resources = host.getResources();
		final StyleSheet styles = host.getStyles();
		final Template vroot = Template.parse(GuiResources.load("/gui/inputBoxItem.wxs"));

		for (int i = 0; i < parent.items.length; ++i) {
			final Hashtable hashTable = new Hashtable();
			// Each row click carries its item index as the event parameter, which case 65540 uses.
			hashTable.put("OnInputBoxItemClick", new EventBinding(65540, i));

			final Control into = vroot.instantiate(hashTable, styles, resources);

			// All rows come from the same template, so the id table of the first instance is
			// reused.
			if (parent.itemControls == null) {
				parent.itemControls = vroot.getIds();
			}

			final Control inputBoxLabel = Screen.findChild(into, parent.itemControls, "inputBoxLabel");
			inputBoxLabel.setText(parent.items[i].label);
			Screen.scaleHeight(inputBoxLabel, 1.1f);

			final Control inputBoxText = Screen.findChild(into, parent.itemControls, "inputBoxText");
			// Masked items show only their length, e.g. "8 CHARS", and null stays null.
			inputBoxText.setText(parent.items[i].masked ? ((parent.items[i].value == null) ? null
					: (Integer.toString(parent.items[i].value.length()) + " CHARS")) : parent.items[i].value);

			final Control inputBoxError = Screen.findChild(into, parent.itemControls, "inputBoxError");
			inputBoxError.setRawText("");
			inputBoxError.setVisible(false);
			Screen.scaleHeight(inputBoxError, 1.1f);

			contentContainer.add(into, 6146, 3);

			final Control inputBox = Screen.findChild(into, parent.itemControls, "inputBox");
			final InputRow element = new InputRow(inputBox, inputBoxText, inputBoxError, parent.items[i]);
			parent.rows.addElement(element);
		}

		final Control rootControl = root;
		rootControl.layout(true, true);

		updatePosition();

	}

	protected final void relayout() {
		// When the longer screen side is at most 500 px, the box fills the whole screen instead of
		// floating.
		if (Math.max(GuiHost.width, GuiHost.height) <= 500) {

			final ItemInputBox layout = this;
			final Control root = layout.root;
			root.setSize(new GuiSize(GuiHost.width, GuiHost.height));
			root.validate();
			final Control exclude = root;
			exclude.layout(true, true);

			GuiManager.getInstance().refresh();
			applyFloatRect(floatRc());
			fullScreen = true;

		} else {
			super.relayout();
		}
	}

	public final void onEvent(GuiEvent p_event) {
		switch (p_event.id) {

		// Cancel: closes and reports null.
		case 65538: {
			release();
			if (this.callback != null) {
				this.callback.onResult(null);
			}
			break;
		}

		// OK: every row is validated so that all errors show at once; the callback gets the items
		// only when none fail. The string array is filled but never passed on.
		case 65537: {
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
					this.callback.onResult(this.items);
				}
			}
			break;
		}

		case 65540: {
			final int index = p_event.param;
			final InputRow row2 = (InputRow) this.rows.elementAt(index);
			final InputItem inputBoxItem2 = this.items[index];
			if (inputBoxItem2.editable) {
				// Editing runs on its own thread so the event handler returns immediately; the
				// result presumably arrives through onTextChanged.
				final Thread thread = new Thread(new EditTask(this, inputBoxItem2, row2));
				thread.start();
				Thread.yield();
			}
			break;
		}

		}

	}

	public final void onTextChanged(String name, Object data) {
		final InputRow row = (InputRow) data;
		final InputItem inputBoxItem = row.item;
		// The value is stored even when validation fails.
		inputBoxItem.value = name;
		String error = null;
		if (inputBoxItem.validator != null) {
			error = inputBoxItem.validator.validate(name);
		}

		if (error == null) {
			final Control text = row.text;
			if (!inputBoxItem.masked) {
				text.setText(name);
			} else {
				text.setText(Integer.toString(name.length()) + " CHARS");
			}
			final Control errorControl = row.error;
			errorControl.setRawText("");
			errorControl.setVisible(false);

		} else {
			row.error.setVisible(true);
			row.error.setText(error);
			this.root.validate();
			GuiManager.getInstance().refresh();
			this.applyFloatRect(floatRc());
		}
	}

	public final void onInit() {
		final ItemInputBox layout = this;
		final Control root = layout.root;
		root.setPosition(new Point(0, 0));
		root.setSize(new GuiSize(GuiHost.width, GuiHost.height));
	}

	/**
	 * Back works only when a back button exists, and then behaves like cancel.
	 */
	protected final void onBack() {
		if (backButton != null) {
			release();
			if (this.callback != null) {
				this.callback.onResult(null);
			}
		}
	}

}
