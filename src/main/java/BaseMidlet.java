import javax.microedition.midlet.MIDlet;

/**
 * Base of the game MIDlet; startApp, pauseApp and destroyApp stay with the subclass.
 */
public abstract class BaseMidlet extends MIDlet {
}
