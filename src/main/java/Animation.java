/*
 * Loads animations per package into static tables and draws them. loadAnimation reads a ".dat"
 * stream and the images of a ".pak" resource pack, and stores both under the package index; unload
 * clears them. The ".dat" stream holds, per animation, a frame count, then per frame a duration
 * byte, a part count and one 64-bit word per part. Each part word packs an image index in bits
 * 48-63, signed x and y offsets in bits 32-47 and 16-31, and a transform code in bits 0-15;
 * drawFrame and getRect decode it the same way. Instances keep a packed id and a flag word and
 * advance frames inside render. initStorage must run before loadAnimation, and a package must be
 * loaded before anything reads it.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Animation {
  private int animId;                // bits 10-31 = packageId, bits 0-9 = animFileId.
  private int frameIndex = 0;
  // bits 16-23 = frame step, 24 = animating, 25 = visible, 26 = hold last frame, 27 = started, 28 = reached end.
  private int flags;
  /**
   * Number of started render calls spent on the current frame; render resets it to 0 whenever it
   * advances.
   */
  private int tick;
  /**
   * Duration of the current frame in render calls, reloaded from frameTimes on every started
   * render.
   */
  private int frameLimit;
  private static long frames[][][][];        // [packID][aniID][frameID][partID]
  private static byte frameTimes[][][];      // [packID][aniID][frameID]
  private static Image[][] images;      // [packID][imgID]
  /**
   * Fixed at 11 by initStorage, so package ids 0 to 10 fit the three tables.
   */
  private static int packageCount;
  /**
   * The one array that every getRect call fills and returns, so a caller must copy the values it
   * needs before the next getRect, getWidth or getHeight call.
   */
  private static int[] rectBuffer = new int[4];
  
  /** Initializes variables before first use. */
  public static void initStorage(int count) {
    // The tables are allocated only when absent, so calling again keeps every package already
    // loaded.
    packageCount = 11;
    if (frames == null) {//first load.
      frames = new long[packageCount][][][];
      frameTimes = new byte[packageCount][][];
      images = new Image[packageCount][];
    }
  }
  
  /**
   * An id packs package and animation: package 3 and animation 5 give 3 << 10 | 5 = 3077, and -1
   * skips the bounds pass. The starting flags give step 1, animating and visible but not started,
   * so render draws frame 0 without advancing until restart.
   */
  public Animation(int id) {
    animId = id;
    if (animId != -1) computeRects();
    flags = (1<<16) | (1<<24) | (1<<25);
  }
  
  /**
   * Calls getRect on every frame, whose range checks log bad ids; the package must already be
   * loaded, since the frame count is read directly first.
   */
  private void computeRects() {
    int packageId = animId >> 10;
    int aniId = animId & 1023;
    int count = frames[packageId][aniId].length;
    getRect(animId, 0);
    for (int f = 1; f < count; f++) {
      getRect(animId, f);
    }
  }
  
  public static void loadAnimation(String prefix, int packageId) {
    try {
      //Load dat files.
      DataInputStream dis = new DataInputStream(Main.openResource(prefix + packageId + ".dat"));
      
      final int animCount = dis.readShort();
      long[][][] frames_ = new long[animCount][][];
      byte[][] frameTimes_ = new byte[animCount][];
      for (int i = 0; i < animCount; i++) {
        // Counts are read unsigned (0-255) while frame durations stay signed bytes, so a stored
        // duration above 127 becomes negative and advances the frame on every render.
        int frameCount = dis.readByte() & 255;
        frames_[i] = new long[frameCount][];
        frameTimes_[i] = new byte[frameCount];
        for (int f = 0; f < frameCount; f++) {
          frameTimes_[i][f] = dis.readByte();
          int partsCount = dis.readByte() & 255;
          frames_[i][f] = new long[partsCount];
          for (int p = 0; p < partsCount; p++) {
            frames_[i][f][p] = dis.readLong();
          }
        }
      }
      dis.close();
    
      //Load pak file.
      dis = new DataInputStream(Main.openResource(prefix + packageId + ".pak"));
      ResourcePack sheet = new ResourcePack(dis);
      // The tables are filled only after the data file is parsed and the pack opened, so an
      // IOException before this point leaves the package slot as it was.
      frames[packageId] = frames_;
      frameTimes[packageId] = frameTimes_;
      images[packageId] = new Image[sheet.count];
      for (int i = 0; i < sheet.count; i++) {
        images[packageId][i] = sheet.getImage(i);
      }
      
      dis.close();
      Main.gcPause();
    } catch (IOException exc) {
      // The failure is logged and swallowed; the caller gets no signal, and a package that never
      // loaded stays null.
      Main.logLine("!!!Exception during animation load!!!");
      exc.printStackTrace();
    }
  }
  
  /**
   * Draws first, then counts the call. With a duration of 3 and step 1, frame 0 is drawn on three
   * calls; the third raises tick to 3, and the fourth call draws frame 1.
   */
  public final void render(Graphics g, int x, int y) {
    if ((flags & (1<<25)) == 0) return;
    drawFrame(g, x, y, animId, frameIndex);
    if ((flags & (1<<24)) != 0) {      // can animate
      if ((flags & (1<<27)) != 0) { // started
        frameLimit = frameTimes[animId >> 10][animId & 1023][frameIndex];
        // The end bit lasts only until the next started render, unless the hold case below clears
        // bit 24, after which this line is no longer reached.
        flags &= ~(1<<28);
        tick++;
        if (tick >= frameLimit) {
          long[][][] frames_ = frames[animId >> 10];
          int aniId = animId & 1023;
          tick = 0;
          // Going past the end restarts at 0 rather than wrapping by the excess: with 5 frames and
          // step 2 the order is 0, 2, 4, 0.
          frameIndex += (flags >> 16) & 255;
          if (frameIndex >= frames_[aniId].length) {
            flags |= 1<<28;
            // Holding stops animation and pins the last frame, which later calls keep drawing.
            if ((flags & (1<<26)) != 0) {
              flags &= ~(1<<24);
              frameIndex = frames_[aniId].length - 1;
              return;
            }
            frameIndex = 0;
          }
        }
      }
    }
  }

  /**
   * Only sets the started bit; frameIndex, tick and the end bit keep their values, and after a
   * held end bit 24 stays cleared, so nothing advances.
   */
  public final void restart(boolean isRepeat) {
    flags |= (1<<27);
  }
        
  public static int getFrameCount(int animId) {
    final int packageId = animId >> 10;
    final int id = animId & 1023;
    return frames[packageId][id].length;
  }
        
  public static void drawFrame(Graphics g, int x, int y, int animId, int frameId) {
    final int packageId = animId >> 10;
    final int aniId = animId & 1023;
        
    final Image[] packageImages = images[packageId];
    final long[] parts = frames[packageId][aniId][frameId];
    final int partCount = parts.length;
    for (int j = 0; j < partCount; j++) {
      final long part = parts[j];
      int imgId =  (int) ((part >> 48) & 65535);
      // The short cast sign-extends the 16-bit offset, so 0xFFFE gives -2.
      int dx = (short) ((part >> 32) & 65535);
      int dy = (short) ((part >> 16) & 65535);
      int trans = (int) (part & 65535);
      int t = Sprite.TRANS_NONE;
      // Codes 1-7 choose a Sprite transform; any other nonzero code keeps TRANS_NONE but still
      // goes through drawRegion.
      switch (trans) {
        case 1: t = Sprite.TRANS_MIRROR_ROT180; break;
        case 2: t = Sprite.TRANS_MIRROR; break;
        case 3: t = Sprite.TRANS_ROT180; break;
        case 4: t = Sprite.TRANS_MIRROR_ROT270; break;
        case 5: t = Sprite.TRANS_ROT90; break;
        case 6: t = Sprite.TRANS_ROT270; break;
        case 7: t = Sprite.TRANS_MIRROR_ROT90; break;
      }
      if (trans != 0) {//transformed
        // The TOP | LEFT anchor makes the offsets give the part's top-left corner.
        g.drawRegion(packageImages[imgId], 0, 0, packageImages[imgId].getWidth(), packageImages[imgId].getHeight(), t, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
      } else {//not transformed
        g.drawImage(packageImages[imgId], x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
      }
    }
  }
  
  public static int getWidth(int animId, int frameId) {
    return getRect(animId, frameId)[2];
  }
  
  public static int getHeight(int animId, int frameId) {
    return getRect(animId, frameId)[3];
  }
  
  /**
   * Returns a rectangle {x, y, width, height} in a shared buffer.
   */
  public static int[] getRect(int animId, int frameId) {
    // The extremes start at 9999 and -9999, so a frame with no parts returns {9999, 9999, -19998,
    // -19998}.
    short x1 = 9999;
    short y1 = 9999;
    int x2 = -9999;
    int y2 = -9999;
    final int packageId = animId >> 10;
    final int aniId = animId & 1023;
    // Cleared first so that each failed lookup below returns {0, 0, 0, 0}.
    rectBuffer[0] = rectBuffer[1] = rectBuffer[2] = rectBuffer[3] = 0;
    if (packageId < 0 || packageId >= frames.length) {
      Main.logLine("!!!!!!!!!!getRect() packageId=" + packageId);
      return rectBuffer;
    }
    // A package id inside the range but not loaded has a null slot, and the next check throws on
    // it.
    final Image[] packageImages = images[packageId];
    if (aniId < 0 || aniId >= frames[packageId].length) {
      Main.logLine("!!!!!!!!!!getRect() id=" + aniId);
      return rectBuffer;
    }
    if (frameId < 0 || frameId >= frames[packageId][aniId].length) {
      Main.logLine("!!!!!!!!!!getRect() frame=" + frameId);
      return rectBuffer;
    }
    final long[] parts = frames[packageId][aniId][frameId];
    final int partCount = parts.length;
    for (int j = 0; j < partCount; j++) {
      final long part = parts[j];
      int imgId =  (int) ((part >> 48) & 65535);
      short dx = (short) ((part >> 32) & 65535);
      short dy = (short) ((part >> 16) & 65535);
      int trans = (int) (part & 65535);
      int w = packageImages[imgId].getWidth();
      int h = packageImages[imgId].getHeight();
      int tmp;
      // Codes equal to the four quarter-turn Sprite constants swap width and height before the box
      // is widened.
      if (trans == Sprite.TRANS_ROT90 || trans == Sprite.TRANS_MIRROR_ROT90 || trans == Sprite.TRANS_ROT270 || trans == Sprite.TRANS_MIRROR_ROT270) {//rotated by 90 degrees
        tmp = w;
        w = h;
        h = tmp;
      }
      // The result is the union of the part boxes: parts at (-4, 0) sized 10x8 and (2, -3) sized
      // 6x6 give x1 -4, y1 -3, x2 8, y2 8, so {-4, -3, 12, 11}.
      if (dx < x1) x1 = dx;
      if (dy < y1) y1 = dy;
      if (dx + w > x2) x2 = dx + w;
      if (dy + h > y2) y2 = dy + h;
    }
    rectBuffer[0] = x1;
    rectBuffer[1] = y1;
    rectBuffer[2] = x2 - x1;
    rectBuffer[3] = y2 - y1;
    return rectBuffer;
  }

  /**
   * Ids at or above the table length are ignored. Clearing all three slots lets a later
   * loadAnimation refill the package, and instances using it must not render in between.
   */
  public static void unload(int packageId) {
    if (frames == null) return;
    if (packageId < frames.length && frames[packageId] != null) {
      frames[packageId] = null;
      frameTimes[packageId] = null;
      images[packageId] = null;
      Main.gcPause();
    }
  }
  
  
}
