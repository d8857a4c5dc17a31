/**
 * A dialog or overlay shown by ScreenManager.
 */
public interface UiDialog {
	void complete();

	int getX();

	int getY();

	void setPosition(int x, int y, int anchor);

	void restorePosition();
}
