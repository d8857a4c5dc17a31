/*
 * Models one menu element whose numeric type code, set by a static factory, decides both how paint
 * draws it and how isActivated reacts to input. Most factories size the element from an animation
 * frame and some shift its position by anchor bits. Types 5 and 6 are text boxes that isActivated
 * scrolls by drag or wheel. Types 1, 2, 7, 8 and 12 are pressable: isActivated steps frame up
 * while pressed and down otherwise, and returns true on release or on a left soft key shortcut.
 * The rows drawn by type 9 live in one static array that every MenuItem shares.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuItem {

    private int type = 0;         // item type
    int action = 0 ;        // item action
    private int x;
    int y;
    /**
     * frame is changed by isActivated to animate the press and is overwritten by paint for type
     * 12, so it does not keep the value a factory set.
     */
    int anim = -1,   // animation id
            frame = 0;     // animation frame
    private int width,       // item width
            height,      // item height
            style,       // item style
            extra;       // item extra
    /**
     * Stays at or below 0 for types 5 and 6 and is added to y when text or rows are drawn, so a
     * value of -40 shifts content up 40 pixels.
     */
    private int scrollOffset = 0;    // scroll offset
    String text = null; // item text
    /**
     * Shared by every instance: each call to table() replaces the rows for all type 9 items. Each
     * row needs at least four entries: 0, 1 and 2 are drawn and 3 is compared with "*".
     */
    private static String table[][] = null;

    private MenuItem() {
    }

    public static MenuItem sprite(int x, int y, int action, int imageId, int frame) {
        MenuItem item = new MenuItem();
        item.type = 11;
        item.x = x;
        item.y = y;
        item.width = Animation.getWidth(imageId, frame);
        item.height = Animation.getHeight(imageId, frame);
        item.anim = imageId;
        item.frame = frame;
        item.text = null;
        item.action = 0;
        return item;
    }

  /**
   * Holds no content of its own; paint reads the currently selected achievement from
   * AchievementMenu each time.
   */
  public static MenuItem awardGrid(int x, int y, int width, int height) {
    MenuItem item = new MenuItem();
    item.type = 10;
    item.width = width;
    item.height = height;
    item.x = x;
    item.y = y;
    return item;
  }

  public static MenuItem table(String rows[][], int x, int y, int width, int height, int action) {
        MenuItem item = new MenuItem();
        table = rows;
        item.type = 9;
        item.width = width;
        item.height = height;
        item.x = 0;
        item.y = y;
        item.action = 0;
        item.scrollOffset = 0;
        return item;
    }

    /**
     * Type 8 has no paint case, so it only reacts: isActivated returns true on release inside its
     * box, without the press animation or click sound.
     */
    public static MenuItem hotspot(int x, int y, int width, int height, int action) {
        MenuItem item = new MenuItem();
        item.type = 8;
        item.width = width;
        item.height = height;
        item.x = x;
        item.y = y;
        item.action = action;
        return item;
    }

    /**
     * Centres the image on (x, y): a 40 by 30 frame at (100, 80) gets its top-left corner at (80,
     * 65).
     */
    public static MenuItem levelButton(int x, int y, int id, String text, int action) {
        MenuItem item = new MenuItem();
        item.type = 7;
        item.width = Animation.getWidth(id, 0);
        item.height = Animation.getHeight(id, 0);
        item.x = x - (item.width >> 1);
        item.y = y - (item.height >> 1);
        item.anim = id;
        item.frame = 0;
        item.text = text;
        item.action = action;
        return item;
    }

    /**
     * Text is passed through Lang.get, and extra becomes the frame of checkbox animation 6164
     * drawn by paint.
     */
    public static MenuItem iconButton(int x, int y, int anchor, String text, int extra, int action) {
        MenuItem item = new MenuItem();
        item.type = 12;
        item.x = x;
        item.y = y;
        item.width = Animation.getWidth(13, 0);
        item.height = Animation.getHeight(13, 0);
        item.anim = 13;
        item.frame = 0;
        item.text = text != null ? Lang.get(text) : "";
        item.extra = extra;
        item.action = action;
        return item;

    }

    /**
     * Anchor bits match the MIDP Graphics constants: 32 bottom, 2 vertical centre, 8 right, 1
     * horizontal centre. With a 60 wide frame, anchor 1 at x 120 gives x 90; anchor 32 moves y up
     * by the full height.
     */
    public static MenuItem textButton(int x, int y, int anchor, int id, String text, int action) {
        MenuItem item = new MenuItem();
        item.type = 1;
        item.x = x;
        item.y = y;
        item.width = Animation.getWidth(id, 0);
        item.height = Animation.getHeight(id, 0);
        if ((anchor & 32) != 0) {
            item.y -= item.height;
        } else if ((anchor & 2) != 0) {
            item.y -= item.height >> 1;
        }
        if ((anchor & 8) != 0) {
            item.x -= item.width;
        } else if ((anchor & 1) != 0) {
            item.x -= item.width >> 1;
        }
        item.anim = id;
        item.frame = 0;
        item.text = text != null ? text : "";
        item.action = action;
        return item;
    }

    /**
     * Looks the name up in Dictionary first and falls back to Lang.get only when that gives null.
     */
    public static MenuItem button(int x, int y, int anchor, int id, String name, int action) {
        MenuItem item = new MenuItem();
        item.type = 1;
        item.x = x;
        item.y = y;
        item.width = Animation.getWidth(id, 0);
        item.height = Animation.getHeight(id, 0);
        if ((anchor & 32) != 0) {
            item.y -= item.height;
        } else if ((anchor & 2) != 0) {
            item.y -= item.height >> 1;
        }
        if ((anchor & 8) != 0) {
            item.x -= item.width;
        } else if ((anchor & 1) != 0) {
            item.x -= item.width >> 1;
        }
        item.anim = id;
        item.frame = 0;
        if (name == null) {
            item.text = "";
        } else {
            item.text = Dictionary.lookup(name);
            if (item.text == null) {
                item.text = Lang.get(name);
            }
        }
        item.action = action;
        return item;
    }

    /**
     * Unlike the other button factories, (x, y) is used as the top-left corner without anchor
     * adjustment and the text is stored as given.
     */
    public static MenuItem keyButton(int x, int y, int anchor, int id, String text, int action) {
        MenuItem item = new MenuItem();
        item.type = 1;
        item.x = x;
        item.y = y;
        item.width = Animation.getWidth(id, 0);
        item.height = Animation.getHeight(id, 0);
        item.anim = id;
        item.frame = 0;
        item.text = text;
        item.action = action;
        return item;
    }

    /**
     * Always gets x 0, style 3 and action 0; type 5 draws with fontA and is scrollable in
     * isActivated.
     */
    public static MenuItem pagedText(int x, int y, int width, int height, String text, int style, int action) {
        MenuItem item = new MenuItem();
        item.type = 5;
        item.x = 0;
        item.y = y;
        item.width = width;
        item.height = height;
        item.style = 3;
        item.text = text;
        item.action = 0;
        return item;
    }

    public static MenuItem label(int x, int y, int width, int height, String text, int style, int action) {
        MenuItem item = new MenuItem();
        item.type = 3;
        item.x = x;
        item.y = y;
        item.width = width;
        item.height = height;
        item.style = style;
        item.text = text;
        item.action = action;
        return item;
    }

    /**
     * Type 4 draws with fontB and has no scrolling, unlike scrollText.
     */
    public static MenuItem textBox(int x, int y, int width, int height, String text, int style, int action) {
        MenuItem item = new MenuItem();
        item.type = 4;
        item.x = x;
        item.y = y;
        item.width = width;
        item.height = height;
        item.style = style;
        item.text = text;
        item.action = 0;
        return item;
    }

    /**
     * Type 6 is the fontB counterpart of pagedText and scrolls in isActivated.
     */
    public static MenuItem scrollText(int x, int y, int width, int height, String text, int style, int action) {
        MenuItem item = new MenuItem();
        item.type = 6;
        item.x = x;
        item.y = y;
        item.width = width;
        item.height = height;
        item.style = style;
        item.text = text;
        item.action = 0;
        return item;
    }

    /**
     * Draws according to type; types 2 and 8 and any unknown code fall through to default and draw
     * nothing.
     */
    final void paint(Graphics graphics) {
        int yOffset;
        BitmapFont richTextFont = Main.fontA;
        switch (type) {
            case 1:
                int shownFrame = frame;

                // While an ad is open, every type 1 button except action 159 is drawn in its
                // resting frame, hiding the press animation.
                if ((action != 159) && MenuScreen.adOpen) {
                    shownFrame = 0;
                }
                Animation.drawFrame(graphics, x, y, anim, shownFrame);

                if (action == 151) {
                    // Actions 151 and 150 draw one line inset from the right or left edge by a
                    // sixth of the height and centred vertically: a 48 high button is inset 8
                    // pixels.
                    Main.fontA.drawString(graphics, text, (x + width) - (height / 6), y + (height >> 1), 10);
                } else if (action == 150) {
                    Main.fontA.drawString(graphics, text, x + (height / 6), y + (height >> 1), 6);
                } else if (action == 273) {
                    Main.fontB.drawWrapped(graphics, text, 0, x, y, width, height, 3);
                } else {
                    Main.fontA.drawWrapped(graphics, text, 0, x, y, width, height, 3);
                }
                break;
            case 3:
                Main.fontA.drawWrapped(graphics, text, 0, x, y, width, height, style);
                break;
            case 4:
                Main.fontB.drawWrapped(graphics, text, 0, x, y, width, height, style);
                break;
            case 5:
                // The clip keeps scrolled text inside the box; afterwards it is set to the full
                // 1920 by 1080 area instead of the previous clip.
                graphics.setClip(x, y, width, height);
                Main.fontA.drawWrapped(graphics, text, scrollOffset, x, y, width, height, style);
                graphics.setClip(0, 0, 1920, 1080);
                break;
            case 6:
                graphics.setClip(x, y, width, height);
                Main.fontB.drawWrapped(graphics, text, scrollOffset, x, y, width, height, style);
                graphics.setClip(0, 0, 1920, 1080);
                break;
            case 7:
                Animation.drawFrame(graphics, x, y, anim, frame);
                // The rectangle of frame 0 of animation 7 gives the text position relative to the
                // button.
                int rect[] = Animation.getRect(7, 0);
                PlayerStats playerStats = PlayerStats.instance;
              richTextFont.drawString(graphics, text, x + rect[0], y + rect[1], 65);
                if (action != 0) {
                    // Twenty score slots per value of elapsed, starting at action 43: elapsed 1
                    // and action 45 give slot 22. Action 0 skips the score badge.
                    int slot = playerStats.elapsed * 20 + action - 43;
                    if (playerStats.levelScores[slot] > 0) {
                        // Frame 3 means the target score is reached, frame 2 means at least 85% of it,
                        // and frame 1 means below that. Nothing is drawn while the level score is 0
                        // or less.
                        int scoreFrame = 3;
                        if (playerStats.levelScores[slot] < PlayerStats.targetScores[slot]) {
                            --scoreFrame;
                        }
                        // Traced with a target of 1000: score 900 is below target but not below
                        // 850, giving frame 2; score 800 gives frame 1; score 1000 gives frame 3.
                        if (playerStats.levelScores[slot] < PlayerStats.targetScores[slot] * 85 / 100) {
                            --scoreFrame;
                        }
                        Animation.drawFrame(graphics, x, y, 7, scoreFrame);
                    }
                }
                break;
            case 9:
                // The previous clip is saved so it can be restored once the rows are drawn.
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                int rowGap;
                int tileWidth = Animation.getWidth(2, 0);
                int tileHeight = Animation.getHeight(2, 0);
              // The gap is a quarter of a tile height and the first row starts one gap below the
              // top, moved by scrollOffset.
              rowGap = tileHeight >> 2;
                yOffset = y + scrollOffset + rowGap;
                graphics.setClip(x, y, width, height);
                for (int i = 0; i < table.length; i++) {
                    // rows marked "*" use the highlighted background frame
                    int rowFrame = 0;
                    if (table[i][3].equals("*")) {
                        rowFrame = 1;
                    }
                    // Background tiles are laid from x 0 across the clip width, so rows span the
                    // full clip and not only the item width.
                    for (int j = 0; j < clipWidth; j += tileWidth) {
                        Animation.drawFrame(graphics, j, yOffset, 2, rowFrame);
                    }
                    // With a tile width of 32 and clip width of 640, columns 0 and 1 start at 32
                    // and 64 and column 2 is right-aligned at 608.
                    Main.fontA.drawString(graphics, table[i][0], tileWidth, yOffset + (tileHeight >> 1), 6);
                    Main.fontA.drawString(graphics, table[i][1], tileWidth << 1, yOffset + (tileHeight >> 1), 6);
                    Main.fontA.drawString(graphics, table[i][2], clipWidth - tileWidth, yOffset + (tileHeight >> 1), 10);
                    // With tiles 40 high the gap is 10, so rows start at y+10, y+60, y+110.
                    yOffset += tileHeight + rowGap;
                }
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                break;
            case 10:
                // Locked achievements show frame 0 of animation 7169; unlocked ones show animation
                // 7168 with the frame equal to the achievement index.
                int iconAnim = 7169;
                int iconFrame = 0;
                if (AchievementMenu.isUnlocked(AchievementMenu.selectedIndex)) {
                    iconAnim = 7168;
                    iconFrame = AchievementMenu.selectedIndex;
                }
                int iconWidth = Animation.getWidth(iconAnim, iconFrame);
                // Shift binds looser than subtraction, so this is (height - iconWidth) / 2: height
                // 80 and icon 60 give padding 10, placing the icon 70 pixels left of the right
                // edge and 10 down, and leaving width - 80 for the title.
                int iconPadding = height - iconWidth >> 1;
                String title = AchievementMenu.getTitle(AchievementMenu.selectedIndex);
                Animation.drawFrame(graphics, x + width - iconWidth - iconPadding, y + iconPadding, iconAnim, iconFrame);
              richTextFont.drawWrapped(graphics, title, 0, x, y, width - iconWidth - (iconPadding << 1), height, 10);
                break;
            case 11:
                Animation.drawFrame(graphics, x, y, anim, frame);
                break;
            case 12:
                // Frame 1 highlights the selected action; the others draw frame 0.
                frame = MenuScreen.selectedVip == action ? 1 : 0;
                Animation.drawFrame(graphics, x, y, anim, frame);
                int imageHeight = Animation.getHeight(anim, frame);
                int checkboxRect[] = Animation.getRect(6164, 0);
                // The checkbox inset is half the gap left by the box in the image height, so the
                // box sits centred in a square at the left. Text width removes the inset on both
                // sides and the box width.
                int checkboxX = imageHeight - checkboxRect[2] >> 1;
              int checkboxY = imageHeight - checkboxRect[3] >> 1;
                Animation.drawFrame(graphics, x + checkboxX, y + checkboxY, 6164, extra);
                // With a 60 high image and a 40 wide box the inset is 10, text starts 50 pixels in
                // and is width - 60 wide.
                int textWidth = width - (checkboxX << 1) - checkboxRect[2];
                int textX = checkboxX + checkboxRect[2];
                richTextFont.drawWrapped(graphics, text, 0, x + textX, y, textWidth, height, 3);
                break;
            default:
                break;
        }

    }

    /**
     * Returns true when the item should fire its action now; as side effects it scrolls text items
     * and steps the press animation by at most one frame per call.
     */
    final boolean isActivated() {
        if (type == 6 || type == 5) {
            if (Main.rootScreen.pointerX >= x && Main.rootScreen.pointerY >= y && Main.rootScreen.pointerX < x + width && Main.rootScreen.pointerY < y + height) {
                int dragDelta = Main.rootScreen.pointerY - Main.rootScreen.lastPointerY;
                // A wheel delta takes precedence over dragging; dragging moves the text with the
                // pointer, so dragging down 12 pixels raises the offset by 12.
                if (Main.rootScreen.scrollDelta != 0) {
                    scrollOffset -= Main.rootScreen.scrollDelta;
                } else {
                    scrollOffset += dragDelta;
                }
                // Passing null graphics to drawWrapped here uses only its return value, taken as
                // the height of the wrapped text.
                int textHeight = (type == 5 ? Main.fontA : Main.fontB).drawWrapped(null, text, 0, x, y, width, height, style);
                // The offset is kept between height minus text height and 0. The upper bound 0
                // is checked last, so text shorter than the box stays at the top.
                if (scrollOffset < height - textHeight) {
                    // With a box 200 high and text 500 high the offset is kept between -300 and 0.
                    scrollOffset = height - textHeight;
                }
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
            }
        }
        if ((type == 1 || type == 2 || type == 7 || type == 8 || type == 12)) {
            if (GameCanvas.leftSoftHeld) {
                // actions that the left soft key triggers directly
                switch (action) {
                    case 105:
                    case 25:
                    case 26:
                    case 31:
                    case 79:
                    case 81:
                    case 85:
                    case 112:
                    case 132:
                    case 133:
                    case 135:
                    case 136:
                    case 131:
                    case 69:
                    case 129:
                    case 42:
                    case 153:
                    case 154: {
                        // Clearing the flag makes one key press fire one action instead of firing
                        // again on the next call.
                        GameCanvas.leftSoftHeld = false;
                        return true;
                    }
                }
            }
            // The box is half-open: a pointer exactly at x + width or y + height counts as
            // outside.
            if (Main.rootScreen.pointerX >= x && Main.rootScreen.pointerY >= y && Main.rootScreen.pointerX < x + width && Main.rootScreen.pointerY < y + height) {
                if (type == 8) {
                    return Main.rootScreen.isReleased();
                }
                if (Main.rootScreen.isPressed() || Main.rootScreen.isHeld()) {
                    // The frame climbs to the last frame of the animation and stops there while
                    // the pointer stays down.
                    if (frame < Animation.getFrameCount(anim) - 1) {
                        ++frame;
                    }
                } else if (Main.rootScreen.isReleased()) {
                    // Actions 144 to 151 fire without the click sound.
                    if ((action != 150 && action != 151 && action!= 144 && action!= 145 && action!= 146 && action!= 147 && action!= 148 && action!= 149)) {
                        Main.playSound(42, false);
                    }
                    return true;
                } else if (frame > 0) {
                    --frame;
                }
            } else if (frame > 0) {
                --frame;
            }
        }
        return false;
    }
}
