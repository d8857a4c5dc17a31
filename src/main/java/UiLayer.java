/**
 * The layer that draws over the game canvas and takes input before it (ScreenManager; Keys calls it).
 */
public interface UiLayer {
}
