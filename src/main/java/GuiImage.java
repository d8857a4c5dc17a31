import javax.microedition.lcdui.Image;

/**
 * An image shown by a control.
 */
public final class GuiImage {
	/**
	 * Set once; another picture needs a new GuiImage.
	 */
	public final Image image;

	public GuiImage(Image image) {
		this.image = image;
	}
}
