/**
 * One entry of an options screen (ScreenManager.newOptionsScreen builds none).
 */
public final class OptionItem {
}
