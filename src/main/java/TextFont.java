import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Multi-line text in the device's default font, for SceneNode text nodes. */
public final class TextFont {
   private final Font font = Font.getDefaultFont();

   public final int stringWidth(String text) {
      return this.font.stringWidth(text);
   }

   public final int getLineHeight() {
      return this.font.getHeight();
   }

   /**
    * Draws lines first .. first + count - 1 as a block anchored at (x, y); the block is maxWidth
    * wide and each line is aligned inside it by the horizontal anchor bits.
    */
   public final void drawText(Graphics g, String[] lines, int x, int y, int anchor, int first, int count, int color, int maxWidth) {
      int left = GridSheet.alignX(x, maxWidth, anchor);
      // The height covers only the count lines being drawn, so vertical alignment ignores lines
      // outside that range.
      int top = GridSheet.alignY(y, count * this.getLineHeight(), anchor);
      g.setColor(color);
      g.setFont(this.font);

      for(int i = 0; i < count; ++i) {
         // lines must hold at least first + count entries.
         String line = lines[first + i];
         // alignment inside the block comes from alignOffset, so the line is drawn TOP | LEFT to
         // keep it from being applied twice.
         g.drawString(line, left + SceneNode.alignOffset(maxWidth, anchor, this.font.stringWidth(line)), top + i * this.getLineHeight(), Graphics.TOP | Graphics.LEFT);
      }
   }
}
