/**
 * The images of a GuiHost for templates; the templates name none, so it holds none.
 */
public final class ResourceSet {
}
