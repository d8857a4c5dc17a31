import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {
   public GameCanvas() {
      CanvasManager.register(this);
   }

   protected void paint(Graphics graphics) {
   }
}
