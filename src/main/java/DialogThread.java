/*
 * Runs one dialog on its own thread. run() makes the given Displayable current, records itself as
 * ScreenManager's current screen, and polls every 20 ms until complete() sets finished. It then
 * passes the result to the callback and restores the screen and dialog that were current before.
 * Commands arrive in commandAction, which builds the result according to mode (a command index, a
 * ChoiceGroup selection, checked text-field values or the data object) and calls complete();
 * setting actionPending instead makes the loop act on the CANCEL command. complete() also clears
 * ScreenManager state for modes 5, 7 and 8, and startAndWait returns once run() has passed its
 * guard.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

final class DialogThread
extends Thread
implements UiDialog, CommandListener
{
	/**
	 * Set once run() gets past its guard; startAndWait polls it from the starting thread, which is
	 * why it is volatile.
	 */
	private volatile boolean started;
	/**
	 * Set by complete(); the loop in run() exits on it and then delivers the result and unwinds
	 * the screens.
	 */
	private volatile boolean finished;
	/**
	 * Set by another thread to ask the run loop to act on the dialog's CANCEL command; the loop
	 * clears it after each pass that handles it.
	 */
	boolean actionPending;
	private Object result;
	/**
	 * Picks how commands, pointer taps and completion behave; stays 0 when the constructor guard
	 * rejects the arguments.
	 */
	int mode;
	private Displayable displayable;
	private Command[] commands;
	Object data;
	private DialogListener callback;
	private DialogListener pointerCallback;
	/**
	 * Applied {x, y, anchor} that handlePointer hit-tests against; it is also the lock guarding
	 * both this array and pendingPosition.
	 */
	final int[] position;
	/**
	 * Staged {x, y, anchor} written by setPosition; it only takes effect when restorePosition
	 * copies it into position.
	 */
	private final int[] pendingPosition;

	private final ScreenManager owner;

	/**
	 * Keeps the arguments only if the owner has a midlet and either a Displayable is given or mode
	 * is 5, 7 or 8; otherwise every field keeps its default, and run() returns at once because
	 * displayable is null.
	 */
	public DialogThread(ScreenManager sm, int mode, Displayable disp, 
			Command[] commands, Object data, DialogListener callback, DialogListener pointerCallback)
	{
		this.owner = sm;
		this.started = false;
		this.finished = false;
		actionPending = false;
		this.result = null;
		this.mode = 0;
		this.displayable = null;
		this.commands = null;
		this.data = null;
		this.callback = null;
		this.pointerCallback = null;
		position = new int[3];
		pendingPosition = new int[3];
		if (ScreenManager.getMidlet(sm) != null && (mode == 5 || mode == 7 || mode == 8 || disp != null)) 
		{
			this.mode = mode;
			this.displayable = disp;
			if (disp != null)
				disp.setCommandListener(this);
			this.commands = commands;
			this.data = data;
			this.callback = callback;
			this.pointerCallback = pointerCallback;
		}
		// Counted only when the guard above took the arguments, since only then does complete()
		// see mode 7 and take the count back.
		if (this.mode == 7)
			ScreenManager.nextSpinnerCount();
	}
	public DialogThread(ScreenManager sm, int mode, Displayable disp, 
			Command[] commands, Object data, DialogListener callback)
	{
		this(sm, mode, disp, commands, data, callback, null);
	}
	/**
	 * Only mode 8 reacts: a tap inside the loaded image, edges included, is passed to
	 * pointerCallback relative to the image's top-left. For example, position (10, 20), a 100x50
	 * image and a tap at (60, 30) give {50, 10}. It returns false in every case.
	 */
	public final boolean handlePointer(int x, int y)
	{
		switch (mode)
		{
		case 8:
			DownloadQueue slideImage = (DownloadQueue)data;
			if (pointerCallback != null && slideImage != null && slideImage.isLoaded() && slideImage.getImage() != null)
			{
				synchronized (position)
				{
					if (x >= position[0] && y >= position[1] && x <= position[0] + slideImage.getWidth() && y <= position[1] + slideImage.getHeight())
						pointerCallback.onResult(new int[]{x - position[0], y - position[1]});
				}
			}
			break;
		}
		return false;
	}
	public final void commandAction(Command c, Displayable disp)
	{
		try
		{
			switch (mode)
			{
			case 1:
				// The result is the command's priority minus one, so a command with priority 3
				// yields 2.
				result = new Integer(c.getPriority() - 1);
				complete();
				break;
			case 2:
				{

					// Cancelling completes with a null result.
					if (c.getCommandType() != Command.CANCEL)
					{
						ChoiceGroup cg = (ChoiceGroup)data;
						if (cg != null)
						{
							// For a single-selection group the result is the chosen index; when no
							// single index is reported (-1, as for a MULTIPLE group) it is the
							// boolean array of per-item selection flags.
							int selected = cg.getSelectedIndex();
							if (selected >= 0)
								result = new Integer(selected);
							else
							{
								boolean[] flags = new boolean[cg.size()];
								cg.getSelectedFlags(flags);
								result = flags;
							}
						}
					}
					complete();
				}
				break;
			case 3:
				if (c.getCommandType() != Command.CANCEL)
				{
					InputField[] fields = (InputField[])data;
					Form f = (Form)displayable;
					// Text fields pair with the descriptors by order, so the n-th TextField on the
					// form goes with fields[n], and other items are skipped. A rejected value
					// shows an error form and returns without complete(), which keeps the dialog
					// open.
					if (fields != null && fields.length > 0 && f != null)
					{
						int itemCount = f.size();
						int fieldCount = fields.length;
						int fieldIndex = 0;
						// Check every text field before any value is stored
						for (int i=0; i<itemCount && fieldIndex<fieldCount; i++)
						{
							Item item = f.get(i);
							if (item instanceof TextField)
							{
								String str = ((TextField)item).getString();
								InputField fld = fields[fieldIndex++];
								if (fld.allowedChars != null)
								{
									for (int j=0; j<str.length(); j++)
									{
										// Each character of the entry must occur in allowedChars.
										if (fld.allowedChars.indexOf(new StringBuffer().append("").append(str.charAt(j)).toString()) < 0)
										{
											String err = new StringBuffer().append(Dictionary.get(Dictionary.invalidInput)).append(": ").append(fld.label == null ? "" : fld.label).toString();
											owner.newDefaultCommandForm(new TextHolder(Dictionary.get(Dictionary.invalidInput)), new TextHolder(err), new DialogButton[]{new DialogButton(Dictionary.get(Dictionary.okLabel), null, null, null)}, null);
											return;
										}
									}
								}
								if (fld.validator != null)
								{
									String err;
									if ((err = fld.validator.validate(str)) != null)
									{
										// A validator that returns an empty string rejects the
										// input without showing an error form.
										if (err.length() > 0)
										{
											err = new StringBuffer().append(Dictionary.get(Dictionary.invalidInput)).append(": ").append(fld.label == null ? "" : fld.label).append(" (").append(err).append(")").toString();
											owner.newDefaultCommandForm(new TextHolder(Dictionary.get(Dictionary.invalidInput)), new TextHolder(err), new DialogButton[]{new DialogButton(Dictionary.get(Dictionary.okLabel), null, null, null)}, null);
										}
										return;
									}
								}
							}
						}
						// Values are stored only after every field has passed, so a rejection
						// leaves no descriptor partly updated.
						fieldIndex = 0;
						for (int i=0; i<itemCount && fieldIndex<fieldCount; i++)
						{
							Item item = f.get(i);
							if (item instanceof TextField)
							{
								InputField fld = fields[fieldIndex++];
								fld.value = ((TextField)item).getString();
							}
						}
						// With no descriptors or no form, the result stays null.
						result = fields;
					}
				}
				complete();
				break;
			case 6:
				result = data;
				complete();
				break;
			}
		}
		catch (Exception e)
		{
			// An exception thrown before complete() is reached leaves the dialog open.
			e.printStackTrace();
		}
	}
	/**
	 * Setting finished ends the run loop, which then reports the result; modes 5, 7 and 8 also
	 * clear their ScreenManager state here and call their callback with null.
	 */
	public final void complete()
	{
		finished = true;
		if (mode == 5)
		{

			ScreenManager.resetPopupIndex();
			if (ScreenManager.getNullFp() != null)
				ScreenManager.getNullFp().onResult(null);
			ScreenManager.clearPendingSecond();
			ScreenManager.clearPendingFirst();
		}
		else if (mode == 7)
		{

			// Gives back the count taken in the constructor for mode 7.
			ScreenManager.decrementSpinnerCount();

			if (callback != null)
				callback.onResult(null);
		}
		else if (mode == 8)
		{

			ScreenManager.removeScreen(owner, this);
			if (callback != null)
				callback.onResult(null);
		}
	}
	/**
	 * Copies the staged position under the lock, so handlePointer never reads a half-updated
	 * position.
	 */
	public final void restorePosition()
	{
		synchronized (position)
		{
			for (int i=0; i<position.length; i++)
				position[i] = pendingPosition[i];
		}
	}
	public final void setPosition(int x, int y, int anchor)
	{
		synchronized (position)
		{
			pendingPosition[0] = x;
			pendingPosition[1] = y;
			pendingPosition[2] = anchor;
		}
	}
	/**
	 * Both getters read the staged position, not the one handlePointer uses.
	 */
	public final int getX() {return pendingPosition[0];}
	public final int getY() {return pendingPosition[1];}
	/**
	 * The started flag makes the body run at most once, even if run() is called again.
	 */
	public final synchronized void run()
	{

		if (started || displayable == null)
			return;

		started = true;
		Display display = Display.getDisplay(ScreenManager.getMidlet(owner));
		Displayable prevDisp;
		DialogThread prevThread;
		synchronized (ScreenManager.getLock())
		{

			// Remembers the previous display and dialog under the shared lock so the stack can be
			// unwound in order.
			prevDisp = display.getCurrent();
			prevThread = ScreenManager.getCurrentScreen();

			display.setCurrent(displayable);
			ScreenManager.setCurrentScreen(this);
			Thread.yield();
		}
		while (!finished)
		{

			if (actionPending)
			{

				switch (mode)
				{

				case 1: case 2: case 3: case 6:
					if (commands != null)
					{
						for (int i=0; i<commands.length; i++)
						{
							// On a cancel request, mode 1 reports the CANCEL command's index in
							// commands (for example, a cancel at index 2 gives 2); the other modes
							// report null.
							if (commands[i] != null && commands[i].getCommandType() == Command.CANCEL)
							{
								if (mode == 1)
									result = new Integer(i);
								else
									result = null;
								complete();
							}
						}
					}
					break;
				}
				actionPending = false;
			}

			StreamUtil.sleep(20L);
		}

		// The callback receives null after a cancel.
		if (callback != null)
			callback.onResult(result);

		synchronized(ScreenManager.getLock())
		{
			// Waits while another dialog is on top so screens unwind in stack order; the wait lets
			// go of the lock, so the dialog on top can restore its screens meanwhile.
			while (ScreenManager.getCurrentScreen() != this)
			{
				try
				{
					ScreenManager.getLock().wait(15L);
				}
				catch (InterruptedException e)
				{
				}
			}

			display.setCurrent(prevDisp);

			ScreenManager.setCurrentScreen(prevThread);
		}
	}

	/**
	 * Polls every 5 ms until run() sets started, so the caller continues only after the dialog
	 * thread has taken over the display.
	 */
	static void startAndWait(DialogThread t)
	{
		t.start();
		Thread.yield();

		while (!t.started)
			StreamUtil.sleep(5L);
	}
}
