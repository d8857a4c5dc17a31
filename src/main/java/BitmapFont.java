/*
 * Loads a bitmap font from a sprite sheet and its key table, then measures and draws strings glyph
 * by glyph. load builds a sorted charset from the first character of each key in name.txt and maps
 * each character to a sprite group through the sheet's own text table. It derives the space width
 * from the 'A' glyph (or group 0), the line height from the vertical extent of every group, and
 * letter spacing as one eighth of the space width. measureWidth, drawString and drawWrapped all
 * walk characters with the same advance rule, and drawWrapped splits text into lines before
 * drawing each one through drawString.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
   /**
    * Advance used for ' ' in measuring and drawing, taken from the reference glyph's width in
    * load.
    */
   private int spaceWidth = 0;
   /**
    * Added after every glyph and space, the last one included; load sets it to spaceWidth >> 3, so
    * 16 gives 2, replacing any value the sheet wrote.
    */
   int letterSpacing = 0;
   private SpriteSheet glyphs = null;
   /**
    * Kept sorted for indexOfChar; glyphIndices[i] is the sprite group for charset.charAt(i), or -1
    * when the sheet's text table lacks that one-character key.
    */
   String charset = null;
   private int[] glyphIndices = null;
   int lineHeight = 0;
   String fontName = null;
   /**
    * Wrapper whose graphics the Graphics overloads overwrite before each draw.
    */
   private final DrawTarget target = new DrawTarget(null);

   public static BitmapFont load(String name, int unused) {
      BitmapFont font = new BitmapFont();
      font.load(name);
      return font;
   }

   public final int getHeight() {
      return this.lineHeight;
   }

   public final void load(String name) {
      // Cleared before the sheet loads because loadFromFile may write charset and letterSpacing
      // into this font; both are recomputed further down.
      this.letterSpacing = 0;
      this.lineHeight = 0;
      this.spaceWidth = 0;
      this.fontName = name;
      this.glyphs = new SpriteSheet();
      this.glyphs.loadFromFile(name, this);
      ConfigFile config = new ConfigFile();
      config.load(name + ".txt", 2, true, false);
      Hashtable values = config.getValues();
      StringBuffer sorted = new StringBuffer(values.size());
      Enumeration keys = values.keys();

      // insertion sort of the first character of every key
      while(keys.hasMoreElements()) {
         boolean inserted = false;
         // Only the first character of each key counts; keys sharing it leave duplicates, which
         // the sort keeps adjacent.
         char ch = ((String)keys.nextElement()).charAt(0);

         for(int i = 0; i < sorted.length(); ++i) {
            if(sorted.charAt(i) > ch) {
               sorted.insert(i, ch);
               inserted = true;
               break;
            }
         }

         if(!inserted) {
            sorted.append(ch);
         }
      }

      this.charset = sorted.toString();
      this.glyphIndices = new int[values.size()];

      for(int i = 0; i < this.charset.length(); ++i) {
         char ch = this.charset.charAt(i);
         this.glyphIndices[i] = this.glyphs.getIndex(new String(new char[]{ch}));
      }

      int reference;
      // indexOfChar returns a group index, so the reference is the group drawn for 'A', falling
      // back to group 0.
      if((reference = this.indexOfChar('A')) < 0) {
         reference = 0;
      }

      this.spaceWidth = this.glyphs.getGroup(reference).getWidth();
      Point corner = new Point();
      int minY = -1;
      int maxY = -1;
      int count = this.glyphs.groupCount();

      // The extent covers every group in the sheet, not only those in charset; -1 marks min and
      // max as not yet set.
      for(int i = 0; i < count; ++i) {
         FontGroup group;
         (group = this.glyphs.getGroup(i)).getMinCorner(corner);
         if(corner.y < minY || minY == -1) {
            minY = corner.y;
         }

         group.getMaxCorner(corner);
         if(corner.y > maxY || maxY == -1) {
            maxY = corner.y;
         }
      }

      // A negative top adds to the height and a positive one is ignored: minY -10, maxY 4 gives
      // 14; minY 2, maxY 12 gives 12.
      this.lineHeight = maxY - (minY < 0?minY:0);
      this.letterSpacing = this.spaceWidth >> 3;
   }

   // binary search in the sorted charset
   private int indexOfChar(char c) {
      // Needs charset sorted, as load builds it, and returns the group index rather than the
      // charset position: for "ACE" and 'C' the first mid is 1, which matches, giving
      // glyphIndices[1].
      int low = 0;
      int high = this.charset.length() - 1;

      int mid;
      char midChar;
      do {
         mid = low + high >> 1;
         midChar = this.charset.charAt(mid);
         if(c < midChar) {
            high = mid - 1;
         } else {
            low = mid + 1;
         }
      } while((c < midChar || midChar < c) && low <= high);

      if(c == midChar) {
         return this.glyphIndices[mid];
      }

      return -1;
   }

   public final int measureWidth(String text) {
      int width = 0;
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         char ch = text.charAt(i);
         int index;
         // A space adds spaceWidth plus spacing, a character without a glyph adds nothing, any
         // other adds its group width plus spacing.
         width += ch == ' '?this.spaceWidth + this.letterSpacing:(index = this.indexOfChar(ch)) >= 0?this.glyphs.getGroup(index).getWidth() + this.letterSpacing:0;
      }

      return width;
   }

   public final void drawString(DrawTarget target, String text, int x, int y, int anchor) {
      // HCENTER (1) shifts left by half the width and RIGHT (8) by all of it; 64 shifts up half a
      // line and BOTTOM (32) a full line; other anchors draw from the top-left.
      if((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
         x -= this.measureWidth(text) >> 1;
      }

      if((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
         x -= this.measureWidth(text);
      }

      if((anchor & 64) == 64) {
         y -= this.lineHeight >> 1;
      }

      if((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
         y -= this.lineHeight;
      }

      // Only text lying wholly above y 0 is skipped; nothing else is culled.
      if(y + this.lineHeight >= 0) {
         int cursorX = x;

         for(int i = 0, length = text.length(); i < length; ++i) {
            char ch;
            if((ch = text.charAt(i)) == ' ') {
               cursorX += this.spaceWidth + this.letterSpacing;
            } else {
               int index;
               if((index = this.indexOfChar(ch)) >= 0) {
                  // Frame 0 and flags 0 are passed, and the next-frame value returned is ignored.
                  this.glyphs.drawFrame(target, index, cursorX, y, 0, 0, false);
                  cursorX += this.glyphs.getGroup(index).getWidth() + this.letterSpacing;
               }
            }
         }
      }
   }

   // MIDP anchors: VCENTER (2) becomes this font's vertical centre (64)
   public final void drawString(Graphics g, String text, int x, int y, int anchor) {
      this.target.graphics = g;
      this.drawString(this.target, text, x, y, (anchor & Graphics.VCENTER) != 0?anchor | 64:anchor);
   }

   /**
    * Wraps the text at spaces (and at '\n', and inside words wider than the box) to width w and
    * returns the height of all lines. With a Graphics it draws them inside the box (x, y, w, h),
    * shifted down by scrollY: horizontally by HCENTER (1) / RIGHT (8), vertically centred
    * (VCENTER 2 or 64) or at the bottom (32) while the text fits the box, else from its top.
    */
   public final int drawWrapped(Graphics g, String text, int scrollY, int x, int y, int w, int h, int anchor) {
      Vector lines = new Vector();
      int lineStart = 0;
      int lastSpace = -1;
      int lineWidth = 0;

      for(int i = 0, length = text.length(); i <= length; ++i) {
         // A virtual '\n' after the last character flushes the final line, so empty text still
         // gives one empty line and a trailing '\n' adds a blank one.
         char ch = i < length?text.charAt(i):'\n';
         if(ch == '\n') {
            lines.addElement(text.substring(lineStart, i));
            lineStart = i + 1;
            lastSpace = -1;
            lineWidth = 0;
         } else {
            if(ch == ' ') {
               lastSpace = i;
            }

            lineWidth += this.measureWidth(text.substring(i, i + 1));
            // Overflow needs a character already on the line, so one glyph wider than w stays
            // alone. A space break drops the space; otherwise the current character opens the next
            // line. With every character 4 wide and w 10, "ab cd" overflows at the space (12),
            // giving "ab" and "cd"; "abcd" overflows at 'c', also giving "ab" and "cd".
            if(lineWidth > w && i > lineStart) {
               if(lastSpace > lineStart) {
                  lines.addElement(text.substring(lineStart, lastSpace));
                  lineStart = lastSpace + 1;
               } else {
                  lines.addElement(text.substring(lineStart, i));
                  lineStart = i;
               }

               lastSpace = -1;
               // Re-measures the carried-over part, which is empty after a space break.
               lineWidth = this.measureWidth(text.substring(lineStart, i + 1));
            }
         }
      }

      int textHeight = lines.size() * this.lineHeight;
      if(g != null) {
         int top = y + scrollY;
         if(textHeight < h) {
            // 66 is VCENTER (2) plus 64; centring and bottom alignment apply only while the text
            // is shorter than h.
            if((anchor & 66) != 0) {
               top += h - textHeight >> 1;
            } else if((anchor & Graphics.BOTTOM) != 0) {
               top += h - textHeight;
            }
         }

         int lineX = (anchor & Graphics.HCENTER) != 0?x + (w >> 1):((anchor & Graphics.RIGHT) != 0?x + w:x);
         this.target.graphics = g;

         for(int i = 0; i < lines.size(); ++i) {
            // Only horizontal anchor bits pass down, so each line is placed by its top edge, one
            // lineHeight below the previous.
            this.drawString(this.target, (String)lines.elementAt(i), lineX, top + i * this.lineHeight, anchor & (Graphics.HCENTER | Graphics.RIGHT));
         }
      }

      return textHeight;
   }
}
