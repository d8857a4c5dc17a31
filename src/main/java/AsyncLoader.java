/*
 * Every static control method has an empty body, isBusy always returns false and run returns at
 * once; nothing here writes sharedImage or currentIndex.
 */
import javax.microedition.lcdui.Image;

public final class AsyncLoader implements Runnable {


  //staticVariables.
  public static Image sharedImage = null;
  public static int currentIndex = -1;
  
  public final synchronized static void pause() {
  }
  
  public final synchronized static void resume() {
    
  }
  
  public final synchronized static boolean isBusy() {
    return false;
  }
  
  public final synchronized static void reset() {
    
  }
  
  /** Threaded method. */
  public final void run() {
    
  }
  
}
