import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/**
 * The images templates name (attribute img=PATH), loaded on first use and kept.
 */
public final class ResourceSet {
	private final Hashtable images = new Hashtable();

	/** Returns the image at the resource path, or null when there is none. */
	public GuiImage get(String path) {
		GuiImage image = (GuiImage) images.get(path);
		if (image == null) {
			try {
				image = new GuiImage(Image.createImage(path));
			} catch (IOException e) {
				return null;
			}
			images.put(path, image);
		}
		return image;
	}
}
