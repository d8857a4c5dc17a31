/*
 * Builds trees of drawable nodes, each node's kind set by an integer type code, and handles
 * sizing, ticking, copying and drawing by switching on that code. Numbered resource images sit in
 * a static registry keyed by index: forIndex hands out a shared placeholder of type -1,
 * markForLoad records which placeholders a scene needs, and loadPending later reads them from
 * packs of one hundred and turns them into images of type 0. Some types reuse width and height: an
 * animation keeps a tick counter and a cycle length there, and a sheet cell keeps its cell index.
 * The cache arrays, busy and preloading flags are static and shared by all nodes, and static
 * helpers build tinted, brightened or shadow images from pixel data.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SceneNode implements Runnable {
   /**
    * Second branch of a switch node (type 5), used once inner reports a non-zero elapsed count.
    */
   private SceneNode other;
   /**
    * Pixel width for most types, but the tick counter for an animation, the cell index for a sheet
    * cell and a percentage for a percent node.
    */
   private int width;
   /**
    * Pixel height for most types, but the ticks in one full cycle for an animation and a
    * percentage for a percent node.
    */
   private int height;
   /**
    * Registry index, set only by forIndex; markForLoad records any node whose index is not -1 and
    * does not descend past it.
    */
   private int index = -1;
   /**
    * When true, addChild grows width and height to enclose each new child; it never shrinks them.
    */
   private boolean autoResize;
   /**
    * Makes image nodes draw through a mirrored Sprite and is passed on to sheet cells when they
    * draw.
    */
   private boolean flipped;
   private Sprite sprite;
   Image image;
   /**
    * Frames of an animation, chosen by getFrameIndex from the tick counter.
    */
   SceneNode[] children;
   /**
    * Parallel to offsets: entry i of offsets is the Point of child i, measured from the
    * container's top-left corner.
    */
   private Vector childList;
   private Vector offsets;
   GridSheet frames;
   private TextFont font;
   /**
    * Lines handed to the font together; getHeight is their count times the font's line height.
    */
   private String[] texts;
   /**
    * Wrapped node of switch, clipped and percent nodes.
    */
   SceneNode inner;
   private int color;
   private int radius;
   /**
    * Left, top, right, bottom amounts trimmed from inner: width loses entries 0 and 2, height
    * loses 1 and 3.
    */
   private int[] margins;
   // -1 unloaded resource, 0 image, 1 animation, 2 container, 3 text, 4 sheet cell, 5 switch,
   // 6 spacer, 7 clipped, 8 rect, 9 filled rect, 10 round rect, 11 filled round rect, 12 percent of inner
   private int type;
   /**
    * Sets the size of the cache arrays and the range of indices that loadPending and run walk.
    */
   private static int resourceCount = 677;
   private static int pendingCount;
   private static int loadedCount;
   /**
    * Slot i holds the registry node marked for index i; cached[i] flags that the slot is set.
    */
   private static Object[] cache = new Object[resourceCount];
   private static boolean[] cached;
   /**
    * Maps Integer index to its node, so each index has one shared object.
    */
   private static Hashtable registry;
   /**
    * True while loadPending is reading images.
    */
   public static boolean busy;
   public static boolean preloading;
   /**
    * Tinted results keyed by source Image only.
    */
   public static Hashtable tintCache;

   public final int getType() {
      return this.type;
   }

   /**
    * Both fields get the same value, whatever they mean for this node's type.
    */
   public final void setSize(int size) {
      this.width = size;
      this.height = size;
   }

   /**
    * Passes the flag to every frame of an animation and to both branches of a switch; other types
    * only keep it.
    */
   public final void setFlipped(boolean tf) {
      this.flipped = tf;
      switch(this.type) {
         case 1:
            for(int i = 0; i < this.children.length; ++i) {
               this.children[i].setFlipped(tf);
            }
            break;
         case 5:
            this.inner.setFlipped(tf);
            this.other.setFlipped(tf);
      }

   }

   private SceneNode() {
   }

   /**
    * The first call for an index registers a placeholder of type -1 sized 1 by 2; later calls
    * return that same node, so every user sees it when loadPending turns it into an image. It
    * returns null if the registry holds a non-SceneNode for the key.
    */
   public static SceneNode forIndex(int i) {
      Object o = registry.get(new Integer(i));
      if(o != null) {
         if(o instanceof SceneNode) {
            return (SceneNode)o;
         } else {
            return null;
         }
      } else {
         SceneNode node = new SceneNode();
         node.type = -1;
         node.index = i;
         node.width = 1;
         node.height = 2;
         registry.put(new Integer(i), node);
         return node;
      }
   }

   /**
    * Width and height hold a percentage of inner's size: 50 over an inner of 80 by 40 reports 40
    * by 20.
    */
   static SceneNode ofPercent(SceneNode sceneNode, int percent) {
      SceneNode node = new SceneNode();
      node.width = percent;
      node.height = percent;
      node.inner = sceneNode;
      node.type = 12;
      return node;
   }

   /**
    * Takes up space in layout and draws nothing.
    */
   static SceneNode createSpacer(int width, int height) {
      SceneNode node = new SceneNode();
      node.width = width;
      node.height = height;
      node.type = 6;
      return node;
   }

   /**
    * The counter in width starts at 0. The delay stored in height is the tick count for one pass
    * through all frames, as getFrameIndex shows.
    */
   static final SceneNode createAnimation(SceneNode[] nodes, int frameDelay) {
      SceneNode node = new SceneNode();
      node.children = nodes;
      node.width = 0;
      node.height = frameDelay;
      node.type = 1;
      return node;
   }

   /**
    * Makes one sheet-cell node per listed cell, then sets up the same counter and cycle length as
    * createAnimation.
    */
   static final SceneNode createFrames(GridSheet spriteSheet, int[] frames, int frameDelay) {
      SceneNode node = new SceneNode();
      node.children = new SceneNode[frames.length];

      for(int i = 0; i < frames.length; ++i) {
         node.children[i] = new SceneNode(spriteSheet, frames[i]);
      }

      node.width = 0;
      node.height = frameDelay;
      node.type = 1;
      return node;
   }

   public SceneNode(Image image) {
      this.type = 0;
      this.image = image;
      this.width = image.getWidth();
      this.height = image.getHeight();
   }

   /**
    * Fixed size: later children do not enlarge it.
    */
   public SceneNode(int width, int height) {
      this.childList = new Vector();
      this.offsets = new Vector();
      this.width = width;
      this.height = height;
      this.type = 2;
      this.autoResize = false;
   }

   /**
    * Starts at 0 by 0 and grows with each child added.
    */
   public static final SceneNode createContainer() {
      SceneNode node = new SceneNode();
      node.childList = new Vector();
      node.offsets = new Vector();
      node.type = 2;
      node.autoResize = true;
      return node;
   }

   SceneNode(String text, TextFont tf) {
      this.texts = new String[] { text };
      this.font = tf;
      this.color = 4;
      // getHeight never reads the stored height of a text node; it multiplies the number of lines
      // by the line height.
      this.width = tf.stringWidth(text);
      this.height = this.width;
      this.type = 3;
   }

   SceneNode(GridSheet spriteSheet, int cellIndex) {
      this.frames = spriteSheet;
      // Width holds the cell index. getWidth and getHeight read the size from columns 2 and 3 of
      // that row of the sheet's cells.
      this.width = cellIndex;
      this.type = 4;
   }

   /**
    * Returns the raw field, which is a tick counter for an animation and a cell index for a sheet
    * cell.
    */
   public final int getStoredWidth() {
      return this.width;
   }

   /**
    * Loops instead of recursing to follow an animation to its current frame and a switch to its
    * shown branch. A clipped node subtracts left and right margins, so inner 100 with margins 10
    * and 15 gives 75. Unknown types give 0.
    */
   public final int getWidth() {
      SceneNode sceneNode = this;

      while(true) {
         switch(sceneNode.type) {
            case -1:
            case 0:
            case 2:
               return sceneNode.width;
            case 1:
               sceneNode = sceneNode.getCurrentChild();
               break;
            case 3:
               return sceneNode.width;
            case 4:
               return sceneNode.frames.cells[sceneNode.width][2];
            case 5:
               if(sceneNode.inner.getElapsedFrames() == 0) {
                  sceneNode = sceneNode.inner;
               } else {
                  sceneNode = sceneNode.other;
               }
               break;
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
               return sceneNode.width;
            case 7:
               return sceneNode.inner.getWidth() - sceneNode.margins[0] - sceneNode.margins[2];
            case 12:
               return sceneNode.inner.getWidth() * sceneNode.width / 100;
            default:
               return 0;
         }
      }
   }

   /**
    * Same walk as getWidth. Text with 3 lines in a font with a line height of 12 gives 36, and a
    * clipped node subtracts its top and bottom margins.
    */
   public final int getHeight() {
      SceneNode sceneNode = this;

      while(true) {
         switch(sceneNode.type) {
            case -1:
            case 0:
            case 2:
               return sceneNode.height;
            case 1:
               sceneNode = sceneNode.getCurrentChild();
               break;
            case 3:
               return sceneNode.texts.length * sceneNode.font.getLineHeight();
            case 4:
               return sceneNode.frames.cells[sceneNode.width][3];
            case 5:
               if(sceneNode.inner.getElapsedFrames() == 0) {
                  sceneNode = sceneNode.inner;
               } else {
                  sceneNode = sceneNode.other;
               }
               break;
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
               return sceneNode.height;
            case 7:
               return sceneNode.inner.getHeight() - sceneNode.margins[1] - sceneNode.margins[3];
            case 12:
               return sceneNode.inner.getHeight() * sceneNode.height / 100;
            default:
               return 0;
         }
      }
   }

   /**
    * Appends at the end, with the offset at the same position, so draw pairs them by index. With
    * auto-resize, a 0 by 0 container given a 30 by 20 child at (10, 5) becomes 40 by 25.
    */
   public final void addChild(int left, int top, SceneNode child) {
      int position = this.childList.size();
      this.childList.insertElementAt(child, position);
      this.offsets.insertElementAt(new Point(left, top), position);
      if(this.autoResize) {
         if(left + child.getWidth() > this.getWidth()) {
            this.width = left + child.getWidth();
         }

         if(top + child.getHeight() > this.getHeight()) {
            this.height = top + child.getHeight();
         }
      }

   }

   public final void addAligned(int x, int y, SceneNode child, int anchor) {
      // Child size is taken at the moment of adding, so an animation is measured by the frame
      // current at that time.
      this.addChild(GridSheet.alignX(x, child.getWidth(), anchor), GridSheet.alignY(y, child.getHeight(), anchor), child);
   }

   /**
    * For an animation, this counts completed cycles: 75 ticks with a cycle of 30 gives 2, and a
    * cycle of 0 counts 0. A switch counts 0 until its inner node completes, then reports the other
    * node's count. Every other type returns Integer.MAX_VALUE, so it counts as already finished.
    */
   public final int getElapsedFrames() {
      SceneNode sceneNode = this;

      while(true) {
         switch(sceneNode.type) {
            case 1:
               return sceneNode.height == 0?0:sceneNode.width / sceneNode.height;
            case 5:
               if(sceneNode.inner.getElapsedFrames() == 0) {
                  return 0;
               }

               sceneNode = sceneNode.other;
               break;
            default:
               return Integer.MAX_VALUE;
         }
      }
   }

   /**
    * Adds ticks to each animation reached. A container forwards them to every child. A switch
    * advances only the branch it currently shows, so other stays at its start until inner
    * completes a cycle. A clipped node loops into inner, and types without state ignore the call.
    */
   public final void advance(int amount) {
      SceneNode node = this;

      while(true) {
         switch(node.type) {
            case 1:
               node.width += amount;
               return;
            case 2:
               for(int i = 0; i < node.childList.size(); ++i) {
                  ((SceneNode)node.childList.elementAt(i)).advance(amount);
               }

               return;
            case 5:
               if(node.inner.getElapsedFrames() == 0) {
                  node.inner.advance(amount);
               } else {
                  node.other.advance(amount);
               }
               return;
            case 7:
               node = node.inner;
               break;
            case 12:
               node.inner.advance(amount);
               return;
            default:
               return;
         }
      }
   }

   /**
    * Copies give animations their own tick counter but share the frame array. Text shares its
    * string array. Registry nodes (-1, 0) are returned as they are because one node per index is
    * shared. Container children, and the inner nodes of switch, padded and percent nodes, are
    * copied deeply.
    */
   public final SceneNode copy() {
      switch(this.type) {
         case -1:
         case 0:
            return this;
         case 1:
            SceneNode animNode = new SceneNode();
            animNode.type = 1;
            animNode.children = this.children;
            animNode.width = this.width;
            animNode.height = this.height;
            return animNode;
         case 2:
            // Children are re-added through addChild, so their order and offsets carry over.
            SceneNode copyNode = new SceneNode(this.width, this.height);
            copyNode.autoResize = this.autoResize;

            for(int i = 0; i < this.childList.size(); ++i) {
               copyNode.addChild(((Point)this.offsets.elementAt(i)).x, ((Point)this.offsets.elementAt(i)).y, ((SceneNode)this.childList.elementAt(i)).copy());
            }

            return copyNode;
         case 3:
            SceneNode textNode = new SceneNode();
            textNode.type = 3;
            textNode.texts = this.texts;
            textNode.font = this.font;
            textNode.width = this.width;
            textNode.height = this.height;
            textNode.color = this.color;
            return textNode;
         case 4:
            return new SceneNode(this.frames, this.width);
         case 5:
            SceneNode switchNode = new SceneNode();
            switchNode.type = 5;
            switchNode.inner = this.inner.copy();
            switchNode.other = this.other.copy();
            return switchNode;
         case 6:
            // For these types getWidth and getHeight return the stored fields, so the size copies
            // unchanged.
            return createSpacer(this.getWidth(), this.getHeight());
         case 7:
            SceneNode paddedNode = new SceneNode();
            paddedNode.margins = new int[4];
            paddedNode.margins[0] = this.margins[0];
            paddedNode.margins[1] = this.margins[1];
            paddedNode.margins[2] = this.margins[2];
            paddedNode.margins[3] = this.margins[3];
            paddedNode.type = 7;
            paddedNode.inner = this.inner.copy();
            return paddedNode;
         case 8:
            SceneNode lineRect = new SceneNode();
            lineRect.width = this.getWidth();
            lineRect.height = this.getHeight();
            lineRect.color = this.color;
            lineRect.type = 8;
            return lineRect;
         case 9:
            SceneNode fillRect = new SceneNode();
            fillRect.width = this.getWidth();
            fillRect.height = this.getHeight();
            fillRect.color = this.color;
            fillRect.type = 9;
            return fillRect;
         case 10:
            SceneNode lineRoundRect = new SceneNode();
            lineRoundRect.width = this.getWidth();
            lineRoundRect.height = this.getHeight();
            lineRoundRect.color = this.color;
            lineRoundRect.radius = this.radius;
            lineRoundRect.type = 10;
            return lineRoundRect;
         case 11:
            SceneNode fillRoundRect = new SceneNode();
            fillRoundRect.width = this.getWidth();
            fillRoundRect.height = this.getHeight();
            fillRoundRect.color = this.color;
            fillRoundRect.radius = this.radius;
            fillRoundRect.type = 11;
            return fillRoundRect;
         case 12:
            SceneNode percentNode = new SceneNode();
            percentNode.width = this.width;
            percentNode.height = this.height;
            percentNode.inner = this.inner.copy();
            percentNode.type = 12;
            return percentNode;
         default:
            // An unknown type is printed and gives null, which callers must handle.
            System.out.println("COPY UNKNOWN " + this.type);
            return null;
      }
   }

   /**
    * Children of a container are drawn with anchor Graphics.TOP | Graphics.LEFT because their
    * offsets are measured from the container's aligned top-left corner.
    */
   public final void draw(Graphics g, int x, int y, int anchor) {
      switch(this.type) {
         case -1:
         default:
            break;
         case 0:
            // Sprite.setPosition takes a top-left corner, so the anchor is resolved first;
            // drawImage takes the anchor directly.
            if(this.flipped) {
               int imageX = GridSheet.alignX(x, this.width, anchor);
               int imageY = GridSheet.alignY(y, this.height, anchor);
               this.getSprite().setPosition(imageX, imageY);
               this.getSprite().paint(g);
            } else {
               g.drawImage(this.loadImage(), x, y, anchor);
            }
            break;
         case 1:
            this.getCurrentChild().draw(g, x, y, anchor);
            break;
         case 2:
            int containerX = GridSheet.alignX(x, this.width, anchor);
            int containerY = GridSheet.alignY(y, this.height, anchor);

            // Each child is placed at the container's top-left plus its stored offset.
            for(int i = 0; i < this.childList.size(); ++i) {
               ((SceneNode)this.childList.elementAt(i)).draw(g, containerX + ((Point)this.offsets.elementAt(i)).x, containerY + ((Point)this.offsets.elementAt(i)).y, Graphics.TOP | Graphics.LEFT);
            }
            break;
         case 3:
            this.font.drawText(g, this.texts, x, y, anchor, 0, this.texts.length, this.color, this.width);
            break;
         case 4:
            this.frames.drawCell(g, x, y, this.width, anchor, this.flipped);
            break;
         case 5:
            // Same test as getWidth, so the drawn branch matches the measured one.
            if(this.inner.getElapsedFrames() == 0) {
               this.inner.draw(g, x, y, anchor);
            } else {
               this.other.draw(g, x, y, anchor);
            }
            break;
         case 6:
            break;
         case 7:
            int clipX = GridSheet.alignX(x, this.getWidth(), anchor);
            int clipY = GridSheet.alignY(y, this.getHeight(), anchor);
            // The clip is saved before clipRect narrows it and restored afterwards, so later
            // drawing is not cut. Inner is shifted up and left by the left and top margins so that
            // those margins fall outside the clip.
            GameCanvas.pushClip(g);
            g.clipRect(clipX, clipY, this.getWidth(), this.getHeight());
            this.inner.draw(g, clipX - this.margins[0], clipY - this.margins[1], Graphics.TOP | Graphics.LEFT);
            GameCanvas.popClip(g);
            break;
         case 8:
            int rectX = GridSheet.alignX(x, this.getWidth(), anchor);
            int rectY = GridSheet.alignY(y, this.getHeight(), anchor);
            // The colour stays set on the Graphics after this call.
            g.setColor(this.color);
            g.drawRect(rectX, rectY, this.getWidth(), this.getHeight());
            break;
         case 9:
            int fillX = GridSheet.alignX(x, this.getWidth(), anchor);
            int fillY = GridSheet.alignY(y, this.getHeight(), anchor);
            g.setColor(this.color);
            g.fillRect(fillX, fillY, this.getWidth(), this.getHeight());
            break;
         case 10:
            int roundX = GridSheet.alignX(x, this.getWidth(), anchor);
            int roundY = GridSheet.alignY(y, this.getHeight(), anchor);
            g.setColor(this.color);
            g.drawRoundRect(roundX, roundY, this.getWidth(), this.getHeight(), this.radius, this.radius);
            break;
         case 11:
            int fillRoundX = GridSheet.alignX(x, this.getWidth(), anchor);
            int fillRoundY = GridSheet.alignY(y, this.getHeight(), anchor);
            g.setColor(this.color);
            g.fillRoundRect(fillRoundX, fillRoundY, this.getWidth(), this.getHeight(), this.radius, this.radius);
            break;
         case 12:
            // The percentage changes only the reported size; inner is drawn at its full size.
            this.inner.draw(g, x, y, anchor);
            break;
         }

   }

   /**
    * Attempts a load only when no image is held; on IOException the trace is printed and null is
    * returned.
    */
   private Image loadImage() {
      String fileName = null;
      if(this.image == null) {
         try {
            this.image = Image.createImage(Main.openResource("/" + fileName));
         } catch (IOException e) {
            e.printStackTrace();
            System.out.println("blad w czasie wczytywania obrazka: " + fileName);
         }
      }

      return this.image;
   }

   /**
    * The sprite is created once and kept, mirrored.
    */
   private Sprite getSprite() {
      // Later calls reuse the same mirrored sprite.
      if(this.sprite == null) {
         this.sprite = new Sprite(this.loadImage());
         this.sprite.setTransform(Sprite.TRANS_MIRROR);
      }

      return this.sprite;
   }

   /**
    * With 4 frames and a cycle of 20, counter 7 gives 28 / 20 = 1 and counter 25 gives 100 / 20 =
    * 5, mod 4 = 1. A cycle of 0 stays on frame 0.
    */
   public final int getFrameIndex() {
      return this.height == 0?0:this.width * this.children.length / this.height % this.children.length;
   }

   public final SceneNode getCurrentChild() {
      return this.children[this.getFrameIndex()];
   }

   /**
    * Ticks in one full cycle, not in one frame.
    */
   public final int getFrameDuration() {
      return this.height;
   }

   /**
    * For example, total 100 and size 40 give 30 when centred, 60 when right-aligned, and 0
    * otherwise.
    */
   public static final int alignOffset(int total, int anchor, int size) {
      return (anchor & Graphics.HCENTER) != 0?total - size >> 1:((anchor & Graphics.RIGHT) != 0?total - size:0);
   }

   /**
    * A registry node is stored in its cache slot and flagged, so its index must be below
    * resourceCount or the array access throws. Other nodes pass the call on: animation frames,
    * container children and both switch branches are marked recursively. A sheet cell goes on to
    * the sheet's source node, and clipped and percent nodes go on to inner, by looping. Null is
    * ignored.
    */
   public static final void markForLoad(SceneNode node) {
      while(true) {
         if(node != null) {
            if(node.index != -1) {
               cache[node.index] = node;
               cached[node.index] = true;
               return;
            }

            switch(node.type) {
               case 1:
                  for(int i = 0; i < node.children.length; ++i) {
                     markForLoad(node.children[i]);
                  }

                  return;
               case 2:
                  for(int i = 0; i < node.childList.size(); ++i) {
                     markForLoad((SceneNode)node.childList.elementAt(i));
                  }

                  return;
               case 4:
                  node = node.frames.source;
                  break;
               case 5:
                  markForLoad(node.inner);
                  markForLoad(node.other);
                  return;
               case 7:
                  node = node.inner;
                  break;
               case 12:
                  node = node.inner;
                  break;
               default:
                  return;
            }
         } else {
            return;
         }
      }
   }

   /**
    * The node may still be a placeholder until loadPending runs.
    */
   public static final SceneNode getAndMark(int index) {
      SceneNode node = forIndex(index);
      markForLoad(node);
      return node;
   }

   /**
    * Turns each loaded registry image back into a placeholder while keeping its size. An image
    * node must be marked and loaded again before it draws, because type -1 draws nothing.
    */
   public static void releaseImages() {
      Enumeration elements = registry.elements();

      while(elements.hasMoreElements()) {
         Object element;
         if((element = elements.nextElement()) instanceof SceneNode) {
            SceneNode node;
            if((node = (SceneNode)element).type == 0) {
               node.image = null;
               node.type = -1;
            }
         }
      }

   }

   /**
    * The first pass counts marked nodes still unloaded and notes the last one, so the read loop
    * can stop there. Already loaded nodes are neither counted nor read again.
    */
   public static void loadPending(boolean split) {
      int lastIndex = -1;
      loadedCount = 0;
      pendingCount = 0;

      for(int i = 0; i < resourceCount; ++i) {
         if(cached[i] && ((SceneNode)cache[i]).type == -1) {
            ++pendingCount;
            lastIndex = i;
         }
      }

      busy = true;
      // With nothing pending, the arrays are replaced, which drops every mark.
      if(pendingCount == 0) {
         cache = new Object[resourceCount];
         cached = new boolean[resourceCount];
         busy = false;
      } else {
         try {
            int currentSheet = -1;
            ResourcePack sheet = null;

            for(int i = 0; i <= lastIndex; ++i) {
               SceneNode node;
               if(cached[i] && (node = (SceneNode)cache[i]).type == -1) {
                  // resources are packed 100 per file, named "/<index / 100>.pak"
                  int sheetNo = i / 100;
                  int cellNo = i % 100;
                  if(currentSheet != sheetNo) {
                     sheet = new ResourcePack("/" + sheetNo + ".pak");
                     currentSheet = sheetNo;
                  }

                  node.type = 0;
                  node.image = sheet.getImage(cellNo);
                  node.width = sheet.getWidth(cellNo);
                  node.height = sheet.getHeight(cellNo);
                  ++loadedCount;
               }
            }

            System.gc();
         } catch (Throwable e) {
            e.printStackTrace();
            GameCanvas.logError(new Exception(e + "\nloadResources"));
         }

         for(int i = 0; i < cache.length; ++i) {
            cache[i] = null;
            cached[i] = false;
         }

         busy = false;
      }

   }

   /**
    * Walks every index, creating its registry placeholder if needed, and copies only the size from
    * each pack, which is opened with a second argument of true. Unloaded placeholders then report
    * real sizes instead of 1 by 2.
    */
   public final void run() {
      loadedCount = 0;
      preloading = true;
      int currentSheet = -1;
      ResourcePack sheet = null;

      for(int i = 0; i < resourceCount; ++i) {
         int sheetNo = i / 100;
         int cellNo = i % 100;
         if(currentSheet != sheetNo) {
            sheet = new ResourcePack("/" + sheetNo + ".pak", true);
            currentSheet = sheetNo;
         }

         SceneNode node = forIndex(i);
         node.width = sheet.getWidth(cellNo);
         node.height = sheet.getHeight(cellNo);
      }

      preloading = false;
   }

   public static void startPreload() {
      (new SceneNode()).run();
   }

   /**
    * Returns this so marking can be chained where the node is built.
    */
   public final SceneNode retain() {
      markForLoad(this);
      return this;
   }

   // Draws the non-transparent pixels of an image region as grey horizontal runs.
   public static void drawShadowRuns(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy, int unused) {
      // Reads the region row by row into a w-wide buffer.
      int[] pixels = new int[w * h];
      img.getRGB(pixels, 0, w, sx, sy, w, h);
      g.setColor(8421504);

      for(int row = 0; row < h; ++row) {
         int rowStart = row * w;
         int runStart = -1;

         for(int x = 0; x < w; ++x) {
            if((pixels[rowStart + x] & -16777216) != 0) {
               if(runStart == -1) {
                  runStart = x;
               }

               // A run that reaches the last column is closed here, with width x - runStart + 1 to
               // include that pixel. Pixels 2 to 4 of an 8-wide row give fillRect(2 + dx, dy +
               // row, 3, 1).
               if(runStart != -1 && x == w - 1) {
                  g.fillRect(runStart + dx, dy + row, x - runStart + 1, 1);
                  runStart = -1;
               }
            } else if(runStart != -1) {
               g.fillRect(runStart + dx, dy + row, x - runStart, 1);
               runStart = -1;
            }
         }
      }

   }

   // Blends each pixel toward the given colour by intensity / 1024; results are cached per source image.
   public static Image tintImage(Image sourceImage, int intensity, int red, int green, int blue, int[] unusedData, int unusedFirst, int unusedSecond, int imageWidth, int imageHeight) {
      Image cachedResult;
      // A hit returns the stored image without reading any other argument.
      if((cachedResult = (Image)tintCache.get(sourceImage)) != null) {
         return cachedResult;
      } else {
         int[] pixels = new int[imageWidth * imageHeight];
         sourceImage.getRGB(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

         for(int i = 0; i < pixels.length; ++i) {
            // Alpha is kept by shifting it down and back. Each channel becomes (c * (1024 -
            // intensity) + target * intensity) >> 10, so intensity 256 with channel 200 and target
            // 0 gives 200 * 768 >> 10 = 150.
            pixels[i] = pixels[i] >> 24 << 24 | ((pixels[i] >> 16 & 255) * (1024 - intensity) + red * intensity >> 10) << 16 | ((pixels[i] >> 8 & 255) * (1024 - intensity) + green * intensity >> 10) << 8 | ((pixels[i] & 255) * (1024 - intensity) + blue * intensity >> 10);
         }

         Image tinted = Image.createRGBImage(pixels, imageWidth, imageHeight, true);
         tintCache.put(sourceImage, tinted);
         return tinted;
      }
   }

   public static Image brighten(Image img, int amount) {
      int[] pixels = new int[img.getWidth() * img.getHeight()];
      img.getRGB(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

      for(int i = 0; i < pixels.length; ++i) {
         // The arithmetic shift carries the sign, but shifting left by 24 again restores only the
         // original alpha byte.
         int alpha = pixels[i] >> 24;
         // Each channel gains 30 and is clamped to 0 to 255: 100 becomes 130 and 240 becomes 255.
         int red = (pixels[i] >> 16 & 255) + 30;
         int green = (pixels[i] >> 8 & 255) + 30;
         int blue = (pixels[i] & 255) + 30;
         pixels[i] = alpha << 24 | Math.max(0, Math.min(255, red)) << 16 | Math.max(0, Math.min(255, green)) << 8 | Math.max(0, Math.min(255, blue));
      }

      return Image.createRGBImage(pixels, img.getWidth(), img.getHeight(), true);
   }

   static {
      // The flags array matches resourceCount, so markForLoad and loadPending can index it before
      // any load.
      cached = new boolean[resourceCount];
      registry = new Hashtable(30);
      busy = false;
      preloading = false;
      pendingCount = 0;
      tintCache = new Hashtable();
   }
}
