/**
 * The layer that draws over the game canvas and takes input before it.
 */
public interface UiLayer {
	boolean handleKey(int type, int key);

	boolean handleTouch(int action, int x, int y);

	void paint(DrawTarget target);

	boolean isBusy();

	void setSize(int width, int height);

	UiDialog newAnimationScreen(DownloadQueue downloadQueue, int x, int y, int anchor, boolean looping,
			DialogListener listener, DialogListener finishListener);
}
