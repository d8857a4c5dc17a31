/*
 * Builds and runs the game's menu, dialog and shop screens as layers. Static factories render a
 * background through createBackground, which also sets the shared content-area fields. They then
 * fill the items Vector with MenuItem controls tagged by numeric action codes and record
 * screenType and the static screenId. Each frame, advance waits out initFrames, handles timed and
 * online screens, then dispatches each activated item's action, usually by building and showing
 * the next screen. Most state is static, so a flag set by one screen is often consumed by a later
 * advance or paint.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Width, height, originX and originY come from SpriteLayer. setBackdrop sets the size from the
 * background image, and paint derives the origin from that size on every frame.
 */
public final class MenuScreen extends SpriteLayer {
    /**
     * When set, mainMenu hides the Online button and adds More Games (action 24) and, on trial
     * builds, FULLVER (273). Action 24 then asks for confirmation before leaving the game instead
     * of opening more games directly.
     */
    public static boolean demoMode = false;
    /**
     * Page of the 'tt' texts shown by the debug-only viewer that the help button opens. Action 29
     * sets it to 0, and action 256 steps it up to 51 before returning to the main menu.
     */
    private static int helpPage = -1;
    /**
     * Index into the 'sh' texts cycled by debug action 250, wrapping from 4 back to 0. storyPage
     * resets it to -1, so the first press after building a story page shows 'sh0'.
     */
    private static int shIndex = -1;
    /**
     * Screen whose items the debug actions replace in place. Action 256 swaps element 0 and action
     * 250 swaps element 1, then the same screen is shown again rather than rebuilt.
     */
    private static MenuScreen helpMenu = null;
    /**
     * Adds the SUPPORT button (action 247) to aboutScreen. showNotice clears it, and so does
     * action 247 when Online reports that no support is available.
     */
    public static boolean supportEnabled = false;
    /**
     * Launch flag that gates the vibration toggle on the settings and pause screens, and that
     * apply() requires before vibraActive can become true.
     */
    public static boolean vibraEnabled = false;
    public static int counter;
    /**
     * With fullGame set, the campaign never asks to unlock levels. Survival worlds then depend on
     * product 11 and survivalLocked instead of product 13 and campaignLocked.
     */
    public static boolean fullGame = false;
    /**
     * Shows /prem.png along the bottom of the main menu unless the PPICTOFF dictionary flag is
     * set, and hides the free-offer button on the add-money overlay.
     */
    public static boolean premium = false;
    /**
     * True while the ad overlay on the level briefing is open. Actions 26 and 70 then do nothing
     * and action 71 does not start the level. While it is false, paint ends its item loop at the
     * first item with action 159.
     */
    public static boolean adOpen = false;
    /**
     * When true and the ad countdown falls below zero, advance installs a fresh close button and
     * clears this flag. Action 159 with the flag set shows a message instead of closing the ad.
     */
    private static boolean adCloseArmed = true;
    /**
     * Briefing screen built by levelBriefing while Main.adBanner is on. Its element 6 is the
     * CLOSE_AD button, which advance and action 153 replace in place by position.
     */
    private static MenuScreen adMenu = null;
    /**
     * Ad countdown in frames. paint turns it into seconds at 40 ms per frame, and advance
     * decrements it only while the briefing ad is open and shown.
     */
    private static int adTimer = -1;
    /**
     * Id of the screen built most recently, mostly equal to its screenType. hideAd keeps the ad on
     * id 4, action 135 maps 50 to 4, and action 153 sets 11 because the briefing is shown again
     * without being rebuilt.
     */
    static int screenId = -1;
    /**
     * Where the shop was opened from: 1 from the briefing (action 70), 2 from the main menu
     * (action 20). Action 153 uses 1 to choose the '/buy/pre' analytics path over the per-level
     * one.
     */
    private static int pendingAction = -1;
    /**
     * Set by shop buys, sells and unlocks and by sent purchase requests. Actions 153 and 208 send
     * one analytics event when it is set, then clear it either way.
     */
    static boolean purchasePending = false;
    /**
     * Adds the Online button (251) to results screens. Actions 76 (replay) and 243 (score
     * submitted) clear it again.
     */
    public static boolean onlineEnabled = false;
    // Launch settings (VCLCK, OLDB, ECAP) and what apply() derives from them
    static int vibraClick = 500;
    static boolean oldBanner = false;
    static boolean ecapEnabled = false;
    static boolean oldBannerActive = false;
    static boolean vibraActive = false;
    static int explosionSound = 0;
    /**
     * OK action of the message shown after the rank fetch in resultsMode 1: 75 continues to the
     * next level, 135 only closes the message. Action 75 also stores 75 here before showing its
     * unlock prompt.
     */
    private static int afterLoadTarget = -1;
    /**
     * Rank values returned by fetchRank. Entries 1 to 3 fill the %1%, %2% and %3% placeholders,
     * and a value of 0 or less prints '-' instead of a number.
     */
    private static int[] campaignResults;
    /**
     * Job the sending dialog (type 51) runs when its countdown ends: 1 shows the campaign rank, 2
     * shows the global score table, 3 synchronises awards. Other values leave the dialog up.
     */
    private static int resultsMode = -1;
    /**
     * Global score rows fetched in resultsMode 2 and handed to MenuItem.table by
     * scoresScreen(true).
     */
    private static String[][] scoreTable;
    /**
     * Frames the sending dialog waits before its job. From the usual value 3 the pre-decrement
     * yields 2 and 1, which both return, and 0 runs the job on the third counted frame, after the
     * ten initFrames have passed.
     */
    private static int resultsCountdown = -1;
    /**
     * In the full game, a set flag opens every survival world regardless of campaign progress.
     */
    public static boolean survivalLocked = false;
    /**
     * Outside the full game, a set flag opens the whole campaign and every survival world. With it
     * clear, stages beyond index 6 of the first chapter prompt for the game unlock.
     */
    public static boolean campaignLocked = false;
    /**
     * Shared by all screens: each constructor resets it to 10, and advance returns without acting
     * until it has counted those ten calls down, whichever screen is being advanced.
     */
    private static int initFrames = 10;
    /**
     * Node most recently returned by createBackground. openShop draws its panels and labels
     * straight into this node's image, which is also the shop screen's backdrop.
     */
    private static SceneNode lastBackground = null;
    /**
     * Content area left by the last drawPanel or drawDialogFrame call. Factories read it right
     * after createBackground to place their items. Background types 0, 2, 3, 15, 17 and 18 leave
     * it unchanged, and a dialog's paint resets it to the dialog's inner area on every frame.
     */
    public static int contentX;
    public static int contentY;
    private static int contentWidth;
    public static int contentHeight;
    /**
     * System time in milliseconds after which the timed splash (52), logo (1) and title (2)
     * screens move on. Each factory sets it when the screen is built, not when it is first shown.
     */
    private static long transitionUntil = 0L;
    /**
     * Topic index of the help page being shown. Actions 40 and 41 step it within 0 to 3 by
     * building a new topic screen.
     */
    private static int helpTopic = 0;
    /**
     * Name typed on the name-entry screen. nameEntry resets it to 'PLAYER', and the key actions
     * keep it at 20 characters or fewer.
     */
    private static String playerName = "PLAYER";
    /**
     * Vertical position at which paint draws the typed name, set by nameEntry to the middle of the
     * input strip.
     */
    private static int nameCursorY = 0;
    /**
     * Profile row chosen by a delete key (actions 119 to 123 give 0 to 4), deleted when action 137
     * confirms.
     */
    private static int deleteIndex = 0;
    /**
     * Frame of animation 5120 chosen from campaign progress by createBackground(13) and drawn
     * again by paint on the gallery screen.
     */
    private static int scoreBand = 0;
    /**
     * Blink counter for the gallery frame. It is set to 50 when progress is a multiple of ten
     * greater than 10, and decremented on each gallery paint. The frame blinks while the counter
     * is 0 or more.
     */
    private static int bossFlash = 0;
    /**
     * Set by action 140 (yes on the achievements notice). The next advance of a results screen
     * clears it and opens the awards screen with that results screen as parent.
     */
    private static boolean pendingReturn = false;
    /**
     * Current page of the story text. Action 220 builds the page after it.
     */
    private static int storyPageIndex = 0;
    /**
     * Profile slot picked in the profile list (actions 114 to 118 give 0 to 4), selected when
     * action 141 confirms.
     */
    private static int profileSlot = 0;
    /**
     * Characters typed by the first 36 keyboard keys. Key k carries action 160 + k and appends
     * keyChars.charAt(k). The four letter rows of keyRows hold 10, 10, 9 and 7 keys, 36 in all,
     * matching this string's length.
     */
    private static String keyChars = "1234567890QWERTYUIOPASDFGHJKLZXCVBNM";
    /**
     * Row layout of the name keyboard. Only the last row's labels are drawn as text, and its OK,
     * SPACE and CLEAR keys get actions 196, 197 and 198 because the key counter continues from 36.
     */
    private static String[][] keyRows = {
        new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
        new String[]{"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"},
        new String[]{"A", "S", "D", "F", "G", "H", "J", "K", "L"},
        new String[]{"Z", "X", "C", "V", "B", "N", "M"},
        new String[]{"OK", "SPACE", "CLEAR"}
    };
    /**
     * MenuItem controls of this screen, in paint and dispatch order. Some code replaces elements
     * by position, so the order a factory builds them in matters.
     */
    private Vector items;
    /**
     * Screen that back, No and OK actions show again. Dialogs paint it behind their frame, except
     * during a tutorial step.
     */
    SpriteLayer parentScreen;
    /**
     * Briefing screen that action 153 returns to when the shop was opened from it; action 70 sets
     * it.
     */
    private static SpriteLayer returnTo = null;
    /**
     * Pre-rendered background. Some factories draw extra pictures into its image after setting it.
     */
    private SceneNode backdrop;
    /**
     * Selects the per-frame and paint behaviour of this screen. Most factories set it together
     * with screenId.
     */
    int screenType;
    /**
     * Hint animation pointing at tutorial targets on dialogs. It is created once and reused by
     * every later dialog.
     */
    private static Animation effectAnim = null;
    /**
     * Screen positions the tutorial hint points at, chosen by PlayerStats.instance.tutorialStep in
     * paint. This class only reads them.
     */
    public static int spriteAX = 0, spriteAY = 0, spriteBX = 0, spriteBY = 0, spriteCX = 0, spriteCY = 0;
    public static int spriteDX = 0, spriteDY = 0, spriteEX = 0, spriteEY = 0, spriteFX = 0, spriteFY = 0, spriteGX = 0, spriteGY = 0;
    /**
     * True when the title screen or the sound answer found no PlayerStats instance; the title also
     * requires a multi-language dictionary. After a new name is accepted, action 196 then goes to
     * the main menu instead of the profile list.
     */
    private static boolean startsFresh = false;
    /**
     * Top of the VIP item columns, taken from frame 6 of animation 8193 by createBackground(15).
     * It is 50 until that background has been drawn.
     */
    private static int vipListTop = 50;
    /**
     * Action code of the chosen VIP item, 209 to 216. vipShop starts it at 209, and paint and
     * actions 217 and 218 subtract 209 to index the key arrays.
     */
    public static int selectedVip = 0;
    /**
     * Text rectangle for the VIP description, measured by createBackground(15) from frame 0 of
     * animation 8192 less its border.
     */
    private static int bonusX = 0;
    private static int bonusY = 0;
    private static int bonusW = 0;
    private static int bonusH = 0;
    /**
     * Name keys for the eight VIP products, indexed by selectedVip - 209. Product p (3 to 10)
     * matches entry p - 3, as action 218 relies on.
     */
    private static String vipNameKeys[] = {
        "wln_14", "pln_17", "pln_18", "pln_19", "pln_20", "pln_21", "pln_22", "pln_23"
    };
    /**
     * Description keys drawn by paint on the VIP screen, indexed the same way as vipNameKeys.
     */
    private static String vipTextKeys[] = {
        "wp_14", "pp_17", "pp_18", "pp_19", "pp_20", "pp_21", "pp_22", "pp_23"
    };
    /**
     * Tab of the shop grid: 0 uses the weapon tables, 1 the first 8 perk entries, 2 the next 9.
     * openShop sets it and inventoryTab to the same value.
     */
    private static int shopTab = 0;
    private static int inventoryTab = 0;
    /**
     * Back action of the current shop, kept so tab switches rebuild the shop with the same exit.
     * 26 returns to the main menu and 153 to the briefing.
     */
    private static int shopBackId = 26;
    /**
     * Gaps between shop slots, each a fifth of the grid space not covered by four slots.
     */
    private static int slotGapX;
    private static int slotGapY;
    /**
     * Slot size, read from frame 0 of animation 6163.
     */
    private static int slotW;
    private static int slotH;
    /**
     * Top-left corner and size of the shop grid. Taps outside it skip the slot hit test in
     * updateShop.
     */
    private static int shopX;
    private static int shopY;
    private static int gridW;
    private static int gridH;
    /**
     * One row per slot of the open tab: [0] x, [1] y, [2] 1 when unlocked, 0 when locked.
     */
    private static int shopSlots[][];
    /**
     * Grid slot selected for buying, counted from the tab's first slot, or -1. Selecting it clears
     * selectedSell.
     */
    private static int selectedBuy;
    /**
     * Description box inside the shop. openShop shrinks it by 4 pixels on each side after its
     * frame is drawn.
     */
    private static int infoX;
    private static int infoY;
    private static int infoW;
    private static int infoH;
    /**
     * Description scroll offset in quarter pixels. paintShop draws the text shifted up by
     * textScroll >> 2.
     */
    private static int textScroll;
    /**
     * Per-frame change of textScroll: +2 while scrolling down, -8 while returning to the top.
     * openShop sets 0, which paintShop turns into +2 on the next paint.
     */
    private static int textScrollStep;
    /**
     * Centre of the balance label in the money box, used by paintShop and the add-money overlay.
     */
    private static int moneyX;
    private static int moneyY;
    /**
     * Inventory panel rectangle. Taps and drags inside it select or scroll the owned items.
     */
    private static int invX;
    private static int invY;
    private static int invW;
    private static int invH;
    /**
     * Vertical scroll of the inventory, 0 or negative. clampInventoryScroll keeps it within the
     * content.
     */
    private static int invScroll;
    /**
     * Inventory content height measured by the last paintShop: one row plus gaps to start, and one
     * more row for every four items drawn.
     */
    private static int invContentHeight;
    /**
     * Index of the owned item selected for selling, counted in the stock array (on tab 2 it starts
     * at 8), or -1.
     */
    private static int selectedSell;
    /**
     * Set by action 138 when the balance is below the 1000 unlock price. The next updateShop then
     * asks whether to add money.
     */
    private static boolean noMoneyPending = false;
    /**
     * Set by action 139. The next updateShop opens the add-money overlay and arms
     * unlockAfterTopUp.
     */
    private static boolean addMoneyPending = false;
    /**
     * When set, the shop unlocks the selected slot on its next update, if the balance has reached
     * 1000 by then.
     */
    private static boolean unlockAfterTopUp = false;
    /**
     * Whether the shop works on the running game's stock and cash (true) or on the saved profile
     * (false).
     */
    static boolean shopFromCampaign = false;
    /**
     * Working balance while the shop is open. Actions 26, 79, 153 and 244 write it back to the
     * game or profile when they leave the shop.
     */
    static int money = 0;
    /**
     * Balance when the shop was loaded. startMoney - money is the amount spent this visit,
     * compared against maxSpent.
     */
    private static int startMoney = 0;
    /**
     * Weapon stock edited by the shop. On reload, openShop replaces this array reference with the
     * game's or profile's own array, so changes land there directly.
     */
    static int shopCounts[] = new int[15];
    /**
     * Perk stock edited by the shop. Tab 1 uses entries 0 to 7 and tab 2 entries 8 to 16.
     */
    static int shopCountsAlt[] = new int[24];
    /**
     * Vertical centre of the add-money row in the shop, used by addMoneyScreen to place its
     * offers.
     */
    private static int buyRowY = 0;
    /**
     * Money box and top-right frame positions recorded by openShop. The add-money overlay draws
     * these again over its shade.
     */
    private static int bottomRightX = 0;
    private static int bottomRightY = 0;
    private static int topRightX = 0;
    private static int topRightY = 0;
    /**
     * True when showNotice got both an SMS number and text, which adds the SMS button.
     */
    private static boolean smsEnabled = false;
    /**
     * showNotice values: [0] message, [1] SMS number, [2] SMS text, [3] link opened before exit.
     */
    private static String smsParams[] = null;

    // Draws a tiled content panel and remembers its area for the menu layout
    private static void drawPanel(Graphics g, int y, int width, int height, int tileW, int tileH,
            int screenH, int overlayAnim) {
        // Draw the optional picture behind the panel
        if (overlayAnim != -1) {
            // The optional picture comes from animation group 4, loaded only for this draw. An
            // exception from the draw is swallowed, so the unload that follows still runs.
            Animation.loadAnimation("/anims", 4);
            try {
                Animation.drawFrame(g, width, screenH, overlayAnim, 0);
            } catch (Exception ignore) {
            }
            Animation.unload(4);
        }

        // Initialize layout metrics/state for subsequent menu rendering
        contentX = 0;
        contentY = y;
        // AchievementMenu keeps its own copy of the panel area, and each drawPanel call updates
        // both copies.
        AchievementMenu.viewY = y;
        contentWidth = width;
        AchievementMenu.viewWidth = width;
        contentHeight = height;
        AchievementMenu.viewHeight = height;

        // Fill panel interior with tiled background frame
        g.setClip(0, y, width, height);
        // Tiles start at the panel's top-left and may run past its bottom and right edges, which
        // the clip hides. For y = 40, height 100 and 32-pixel tiles, rows start at 40, 72, 104 and
        // 136.
        for (int rowY = y; rowY < y + height; rowY += tileH) {
            for (int colX = 0; colX < width; colX += tileW) {
                Animation.drawFrame(g, colX, rowY, 1, 0);
            }
        }

        // Draw top and bottom border bars
        g.setClip(0, 0, width, screenH);
        g.setColor(0xFFFFFF);
        for (int colX = 0; colX < width; colX += tileW) {
            g.fillRect(0, y - 2, width, 2);
            g.fillRect(0, y + height, width, 2);
        }
    }

    // Renders the full-screen background image for the given layout
    private static SceneNode createBackground(int screenType) {
        // The background is drawn once into an off-screen image the size of the screen. It is
        // wrapped in a SceneNode and also remembered in lastBackground.
        int width = GameCanvas.getInstance().getScreenWidth();
        int height = GameCanvas.getInstance().getScreenHeight();

        // Create an off-screen image buffer
        Image backgroundImage = Image.createImage(width, height);
        Graphics graphics = backgroundImage.getGraphics();

        // Types 18 (black) and 17 (provider colour with the centred splash) return before the
        // border is drawn, and leave the content-area fields as they were.
        if (screenType == 18) {
            graphics.setClip(0, 0, width, height);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, width, height);
            return lastBackground = new SceneNode(backgroundImage);
        }
        if (screenType == 17) {
            graphics.setClip(0, 0, width, height);
            // Use the provider color as the loading-screen background
            graphics.setColor(Dictionary.getInt("ProvColor", 0));
            graphics.fillRect(0, 0, width, height);
            try {
                // Any failure drawing the splash image is swallowed, leaving only the coloured
                // fill.
                graphics.drawImage(Main.splashImage, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            } catch (Throwable ignore) {
            }
            return lastBackground = new SceneNode(backgroundImage);
        }

        // Default menu background uses the center grid fill color
        graphics.setColor(12549153);
        graphics.fillRect(0, 0, width, height);

        // Read base frame dimensions for border pieces
        int tileW = Animation.getWidth(0, 0);
        // Frame 0 of animation 0 fixes the border tile size, which must be non-zero for the
        // divisions below.
        int tileH = Animation.getHeight(0, 0);

        // Compute full-row/column count that covers the screen size
        int columns = width / tileW;
        // Tile counts are rounded up so the border covers the screen. For width 240 and 32-pixel
        // tiles, 240 / 32 gives 7 columns spanning 224, and the loop raises that to 8 columns
        // spanning 256.
        int rows = height / tileH;
        int spanX = tileW * columns;
        int spanY = tileH * rows;
        while (spanX < width) {
            spanX += tileW;
            columns++;
        }
        while (spanY < height) {
            spanY += tileH;
            rows++;
        }

        // Center the grid in the screen
        int startX = width - spanX >> 1;
        // Shift binds more weakly than subtraction, so this and startX are (height - spanY) >> 1
        // and (width - spanX) >> 1. In the width example, (240 - 256) >> 1 = -8, so the border
        // overhangs both edges by 8 pixels.
        int topY = height - spanY >> 1;
        // Top of the last tile row, where the bottom border pieces are drawn.
        int bottomY = topY + (rows - 1) * tileH;

        // Draw the top and bottom border rows from left to right
        int column = 0;
        int x = startX;
        while (column < columns) {
            // Border frames form a 3x3 set: 0, 1 and 2 along the top, 3 and 5 on the sides, 6, 7
            // and 8 along the bottom. With a single column, only the left corners are drawn.
            if (column == 0) {
                // Left corners
                Animation.drawFrame(graphics, x, topY, 0, 0);
                Animation.drawFrame(graphics, x, bottomY, 0, 6);
            } else if (column == columns - 1) {
                // Right corners
                Animation.drawFrame(graphics, x, topY, 0, 2);
                Animation.drawFrame(graphics, x, bottomY, 0, 8);
            } else {
                // Middle top/bottom border pieces
                Animation.drawFrame(graphics, x, topY, 0, 1);
                Animation.drawFrame(graphics, x, bottomY, 0, 7);
            }
            column++;
            x += tileW;
        }

        // Draw the left and right border columns from top to bottom
        int rightX = startX + (columns - 1) * tileW;
        // The side pieces fill the rows - 2 rows between the top and bottom border rows, starting
        // one tile below topY.
        int row = 0;
        int y = topY + tileH;
        while (row < rows - 2) {
            Animation.drawFrame(graphics, startX, y, 0, 3);
            Animation.drawFrame(graphics, rightX, y, 0, 5);
            row++;
            y += tileH;
        }

        // The default panel is five times the height of frame 0 of animation 4, centred
        // vertically. MenuPromo.panelTop is only set here while it is still -1.
        int panelTileW = Animation.getWidth(1, 0);
        int panelTileH = Animation.getHeight(1, 0);
        int panelH = Animation.getHeight(4, 0) * 5;
        int panelY = height - panelH >> 1;
        if (MenuPromo.panelTop == -1) {
            MenuPromo.panelTop = panelY;
        }
        // Each case draws the panel or frame for one layout. The last drawPanel or drawDialogFrame
        // call decides the content area that the factory reads next.
        switch (screenType) {
            // Type 16 uses a taller panel that leaves 1.5 button heights above and below, then
            // shares type 1's drawing. With height 320 and 30-pixel buttons, panelH is 230 and
            // panelY is 45.
            case 16:
                panelH = height - Animation.getHeight(4, 0) * 3;
                panelY = height - panelH >> 1;
                // fall through
            case 1:
                drawPanel(graphics, panelY, width, panelH, panelTileW, panelTileH, height, -1);
                break;
            // Types 2 and 3 draw one centred frame (1025 or 1024) and no panel.
            case 2:
                Animation.drawFrame(graphics, width - Animation.getWidth(1025, 0) >> 1,
                        height - Animation.getHeight(1025, 0) >> 1, 1025, 0);
                break;
            case 3:
                Animation.drawFrame(graphics, width - Animation.getWidth(1024, 0) >> 1,
                        height - Animation.getHeight(1024, 0) >> 1, 1024, 0);
                break;
            case 4:
            case 9:
            case 11: {
                // The panel takes the lower half of the default panel area. The strip image from
                // pack entry 3 is drawn with its bottom edge 3 pixels above the panel.
                int stripY = panelY + (panelH >> 1);
                int stripH = panelH >> 1;
                ResourcePack pack = new ResourcePack("/anims2.pak");
                Image strip = pack.getImage(3);
                // On screens wider than the strip, a plain copy starts stripHeight pixels left of
                // the edge and a mirrored copy follows at stripWidth - stripHeight.
                if (width > strip.getWidth()) {
                    int stripWidth = strip.getWidth();
                    int stripHeight = strip.getHeight();
                    graphics.drawImage(strip, -stripHeight, stripY - 3, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawRegion(strip, 0, 0, stripWidth, stripHeight, Sprite.TRANS_MIRROR, strip.getWidth() - stripHeight,
                            stripY - 3, Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    graphics.drawImage(strip, 0, stripY - 3, Graphics.BOTTOM | Graphics.LEFT);
                }
                // Header image at the top centre: pack entry 2 for type 9, entry 0 otherwise.
                graphics.drawImage(pack.getImage(screenType != 9 ? 0 : 2), width >> 1, 0, Graphics.TOP | Graphics.HCENTER);
                drawPanel(graphics, stripY, width, stripH, panelTileW, panelTileH, height, -1);
                // Type 11 adds a full-screen panel and then the dialog frame, so its content area
                // ends up as the dialog's inner area. Pack entry 1 is drawn centred on top.
                if (screenType == 11) {
                    drawPanel(graphics, 0, width, height, panelTileW, panelTileH, height, -1);
                    drawDialogFrame(graphics, width, height);
                    graphics.drawImage(pack.getImage(1), width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            }
            // Types 5 to 8 are the four level-select backgrounds, chosen as 5 + world, each with
            // its own overlay picture from group 4.
            case 5:
                drawPanel(graphics, panelY, width, panelH, panelTileW, panelTileH, height, 4099);
                break;
            case 6:
                drawPanel(graphics, panelY, width, panelH, panelTileW, panelTileH, height, 4097);
                break;
            case 7:
                drawPanel(graphics, panelY, width, panelH, panelTileW, panelTileH, height, 4096);
                break;
            case 8:
                drawPanel(graphics, panelY, width, panelH, panelTileW, panelTileH, height, 4098);
                break;
            // Type 10 puts the panel in the middle third of the screen and pack entry 2 against
            // the right edge.
            case 10: {
                int third = height / 3;
                drawPanel(graphics, third, width, third, panelTileW, panelTileH, height, -1);
                ResourcePack pack = new ResourcePack("/anims2.pak");
                graphics.drawImage(pack.getImage(2), width, height >> 1, Graphics.RIGHT | Graphics.VCENTER);
                break;
            }
            // Type 12 draws the default panel under the dialog frame, whose inner area becomes the
            // content area.
            case 12:
                drawPanel(graphics, panelY, width, panelH, panelTileW, panelTileH, height, -1);
                drawDialogFrame(graphics, width, height);
                break;
            // Type 13 picks the gallery frame from progress = chapter * 20 + level. For chapter 1,
            // level 10 the progress is 30: that triggers the flash and sound 43, gives scoreBand
            // (30 - 10) / 10 = 2, and draws frame 1 here, while paint shows frame 2 over it.
            case 13: {
                PlayerStats data = PlayerStats.instance;
                drawPanel(graphics, panelY, width, panelH, panelTileW, panelTileH, height, -1);
                int progress;
                if ((progress = data.chapter * 20 + data.level) % 10 == 0 && progress > 10) {
                    bossFlash = 50;
                    Main.playSound(43, false);
                }
                // Progress below 10 would give a negative band, so it is raised to 0. At progress
                // 10 exactly there is no flash, because the test needs more than 10.
                if ((scoreBand = (progress - 10) / 10) < 0) {
                    scoreBand = 0;
                }
                Animation.loadAnimation("/anims", 5);
                int[] rect = Animation.getRect(5120, scoreBand);
                // The band is limited to the last frame of animation 5120, and the background
                // shows the frame one below it (at least frame 0).
                if (scoreBand >= Animation.getFrameCount(5120)) {
                    scoreBand = Animation.getFrameCount(5120) - 1;
                }
                int frame;
                if ((frame = scoreBand - 1) < 0) {
                    frame = 0;
                }
                Animation.drawFrame(graphics, width >> 1, contentY + contentHeight - rect[3] - rect[1], 5120, frame);
                break;
            }
            // Type 14, used by nameEntry, stretches the panel downward by panelY - panelY / 8.
            // With panelY 85 that adds 85 - 10 = 75 pixels.
            case 14:
                drawPanel(graphics, panelY, width, panelH + (panelY - (panelY >> 3)), panelTileW, panelTileH, height,
                        -1);
                break;
            // Type 15 builds the VIP stage from animation group 8. Curtain pieces run from both
            // edges toward the centre, then two pieces on each side are redrawn under half-screen
            // clips to close the gap at the middle.
            case 15: {
                Animation.loadAnimation("/anims", 8);
                graphics.setColor(9659163);
                graphics.fillRect(0, 0, width, height);
                int curtainW = Animation.getWidth(8193, 1);
                int sideH = Animation.getHeight(8193, 3);
                int curtainX;
                for (curtainX = 0; curtainX <= width >> 1; curtainX += curtainW) {
                    if (curtainX == 0) {
                        Animation.drawFrame(graphics, curtainX, 0, 8193, 0);
                        Animation.drawFrame(graphics, width - curtainX, 0, 8193, 3);
                    } else {
                        Animation.drawFrame(graphics, curtainX, 0, 8193, 1);
                        Animation.drawFrame(graphics, width - curtainX, 0, 8193, 2);
                    }
                }
                graphics.setClip(0, 0, width >> 1, height);
                Animation.drawFrame(graphics, curtainX - curtainW, 0, 8193, 1);
                Animation.drawFrame(graphics, curtainX - (curtainW << 1), 0, 8193, 1);
                graphics.setClip(0, 0, width, height);
                graphics.setClip(width >> 1, 0, width >> 1, height);
                Animation.drawFrame(graphics, width - (curtainX - curtainW), 0, 8193, 2);
                Animation.drawFrame(graphics, width - (curtainX - (curtainW << 1)), 0, 8193, 2);
                graphics.setClip(0, 0, width, height);
                // Side frames 4 and 5 run down the left and right edges below the curtain top.
                // Floor frame 0 of 8194 is tiled outward from the centre along the bottom.
                for (int sideY = sideH; sideY < height; sideY += sideH) {
                    Animation.drawFrame(graphics, 0, sideY, 8193, 4);
                    Animation.drawFrame(graphics, width, sideY, 8193, 5);
                }
                int floorW = Animation.getWidth(8194, 0);
                for (int floorX = 0; floorX < width >> 1; floorX += floorW) {
                    Animation.drawFrame(graphics, (width >> 1) + floorX, height, 8194, 0);
                    Animation.drawFrame(graphics, (width >> 1) - floorX - floorW, height, 8194, 0);
                }
                Animation.drawFrame(graphics, width >> 1, height, 8192, 0);
                // The VIP list top and the description rectangle are copied into static fields
                // before group 8 is unloaded; vipShop and paint read them later.
                vipListTop = Animation.getHeight(8193, 6);
                int border = Animation.getHeight(8192, 1);
                int[] rect;
                bonusW = (rect = Animation.getRect(8192, 0))[2] - (border << 1);
                bonusH = rect[3] - border;
                bonusX = (width >> 1) + rect[0] + border;
                bonusY = height + rect[1];
                Animation.unload(8);
                break;
            }
            default:
                break;
        }
        return lastBackground = new SceneNode(backgroundImage);
    }

    /**
     * Every construction resets the shared initFrames delay and KeyState, so the first ten advance
     * calls after any new screen, dialog or not, do nothing.
     */
    public MenuScreen() {
        super(1);
        items = null;
        parentScreen = null;
        backdrop = null;
        screenType = 0;
        initFrames = 10;
        KeyState.reset(0, true);
    }

    /**
     * Dialog constructor: parentScreen is the screen painted behind the dialog and shown again by
     * its back actions.
     */
    private MenuScreen(SpriteLayer parentScreen) {
        super(1);
        items = null;
        this.parentScreen = null;
        backdrop = null;
        screenType = 0;
        initFrames = 10;
        this.parentScreen = parentScreen;
        KeyState.reset(0, true);
    }

    /**
     * Takes the layer size from the background image. A null backdrop keeps the current size.
     */
    private void setBackdrop(SceneNode backdrop) {
        this.backdrop = backdrop;
        if (backdrop != null) {
            width = backdrop.getWidth();
            height = backdrop.getHeight();
        }
    }

    // Draws the centered dialog frame and makes its inner area the content area
    private static void drawDialogFrame(Graphics graphics, int screenW, int screenH) {
        // Frame 22 is centred on the screen. Inset here is half the width of frame 3 of animation
        // 21, while confirm, message and sendingScreen use the full width, so their text sits a
        // further half inset inside this area.
        int frameW = Animation.getWidth(22, 0);
        int frameH = Animation.getHeight(22, 0);
        int frameX = screenW - frameW >> 1;
        int frameY = screenH - frameH >> 1;
        int inset = Animation.getWidth(21, 3) >> 1;
        int tileW = Animation.getWidth(0, 0);
        int tileH = Animation.getHeight(0, 0);
        graphics.setColor(12549153);
        // The inner area is filled with the menu colour and lined with side border tiles under a
        // clip. Frame 22 is then drawn over the whole frame.
        graphics.fillRect(frameX + inset, frameY + inset, frameW - (inset << 1), frameH - (inset << 1));
        graphics.setClip(frameX + inset, frameY + inset, frameW - (inset << 1), frameH - (inset << 1));
        for (int y = frameY; y < frameY + frameH; y += tileH) {
            Animation.drawFrame(graphics, frameX + inset, y, 0, 3);
            Animation.drawFrame(graphics, frameX + frameW - (inset << 1) - tileW, y, 0, 5);
        }
        graphics.setClip(0, 0, screenW, screenH);
        Animation.drawFrame(graphics, frameX, frameY, 22, 0);
        // The inner rectangle becomes the shared content area. Dialogs call this on every paint,
        // so it follows the dialog while one is showing.
        contentX = frameX + inset;
        contentY = frameY + inset;
        contentWidth = frameW - (inset << 1);
        contentHeight = frameH - (inset << 1);
    }

    public final void paint(Graphics graphics) {
        // The layer is centred on the screen. translate takes the difference from the current
        // translation, so the origin ends exactly at (originX, originY) however often paint runs.
        originX = GameCanvas.getInstance().getScreenWidth() - width >> 1;
        originY = GameCanvas.getInstance().getScreenHeight() - height >> 1;
        graphics.translate(originX - graphics.getTranslateX(), originY - graphics.getTranslateY());
        if (backdrop != null) {
            backdrop.draw(graphics, width >> 1, height >> 1, 3);
        }
        // Drawing order: backdrop, shop or award grid, dialog background and frame, screen extras,
        // then the items on top.
        if (screenType == 48) {
            paintShop(graphics);
        }
        if (screenType == 20) {
            AchievementMenu.paintGrid(graphics);
        }
        if (screenType == 35 || screenType == 36 || screenType == 51) {
            // While a tutorial step is active the running game is drawn behind the dialog.
            // Otherwise the parent screen is drawn, with a shade of animation 6145 tiles over
            // results screens 13 and 21.
            if (PlayerStats.instance.tutorialStep != -1) {
                Game.current.paint(graphics);
            } else {
                parentScreen.paint(graphics);
                if (parentScreen instanceof MenuScreen && (((MenuScreen) parentScreen).screenType == 13
                        || ((MenuScreen) parentScreen).screenType == 21)) {
                    // Darken the results screen behind the dialog
                    int shadeH = Animation.getHeight(6145, 0);
                    int shadeW = Animation.getWidth(6145, 0);
                    for (int y = 0; y < height; y += shadeH) {
                        for (int x = 0; x < width; x += shadeW) {
                            Animation.drawFrame(graphics, x, y, 6145, 0);
                        }
                    }
                }
            }
            drawDialogFrame(graphics, width, height);
            if (PlayerStats.instance.tutorialStep != -1) {
                // The hint animation is created on first use and kept for later dialogs.
                if (effectAnim == null) {
                    (effectAnim = new Animation(20)).restart(true);
                }
                // Point the tutorial hint at the element of the current step
                switch (PlayerStats.instance.tutorialStep) {
                    case 0:
                        effectAnim.render(graphics, Game.hintX, Game.hintY);
                        break;
                    case 1:
                    case 2:
                    case 39:
                    case 40:
                    case 42:
                    case 45:
                    case 48:
                    case 51:
                        effectAnim.render(graphics, spriteAX, spriteAY);
                        break;
                    case 6:
                    case 38:
                    case 46:
                    case 49:
                        effectAnim.render(graphics, spriteBX, spriteBY);
                        break;
                    case 9:
                        effectAnim.render(graphics, spriteCX, spriteCY);
                        break;
                    case 10:
                        effectAnim.render(graphics, spriteDX, spriteDY);
                        break;
                    case 13:
                        effectAnim.render(graphics, spriteFX, spriteFY);
                        break;
                    case 14:
                        effectAnim.render(graphics, Game.hintX2, Game.hintY2 + Main.fontB.getHeight());
                        break;
                    case 15:
                    case 41:
                    case 43:
                        effectAnim.render(graphics, spriteCX, spriteCY);
                        break;
                    case 16:
                        effectAnim.render(graphics, spriteEX, spriteEY);
                        break;
                    case 18:
                        effectAnim.render(graphics, spriteGX, spriteGY);
                        break;
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                        effectAnim.render(graphics, spriteBX, spriteBY);
                        break;
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                        effectAnim.render(graphics, spriteCX, spriteCY);
                        break;
                    // Steps without a case, such as 3 to 5, draw no hint.
                    default:
                        break;
                }
            }
        }
        if (screenType == 34) {
            // The x position is measured without the cursor, so the name does not shift when the
            // underscore appears. Bit 0x200 of the clock toggles the cursor every 512 ms.
            int textX = width - Main.fontA.measureWidth(playerName) >> 1;
            // Blinking cursor after the typed name
            String text = playerName + ((System.currentTimeMillis() & 0x200L) != 0L ? "_" : "");
            Main.fontA.drawString(graphics, text, textX, nameCursorY, 2);
        }
        int rowW = 0;
        int rowH = 0;
        String[] profileNames = null;
        if (screenType == 33) {
            // Profile rows need the strip size and the name list before the item loop, which draws
            // them for actions 114 to 118.
            rowW = Animation.getWidth(2, 0);
            rowH = Animation.getHeight(2, 0);
            profileNames = Profiles.getNames();
        }
        if (screenType == 18) {
            // While bossFlash is 0 or more, the frame shows only in the second half of each 300 ms
            // period. Once it is negative, the frame stays visible.
            if (bossFlash < 0 || System.currentTimeMillis() % 300L > 150L) {
                int[] rect = Animation.getRect(5120, scoreBand);
                Animation.drawFrame(graphics, width >> 1, contentY + contentHeight - rect[3] - rect[1], 5120,
                        scoreBand);
            }
            bossFlash--;
        }
        if (screenType == 49) {
            // selectedVip is 209 to 216 on the VIP screen, so this index is 0 to 7.
            int index = selectedVip - 209;
            Main.fontB.drawWrapped(graphics, Lang.get(vipTextKeys[index]), 0, bonusX, bonusY, bonusW, bonusH, 2);
        }
        if (screenType == 37) {
            // The add-money overlay draws the shop behind it and shades it. It then draws the
            // money box, the top-right frame and the balance again so they stay above the shade.
            parentScreen.paint(graphics);
            int shadeH = Animation.getHeight(6145, 0);
            int shadeW = Animation.getWidth(6145, 0);
            for (int y = 0; y < height; y += shadeH) {
                for (int x = 0; x < width; x += shadeW) {
                    Animation.drawFrame(graphics, x, y, 6145, 0);
                }
            }
            Animation.drawFrame(graphics, bottomRightX, bottomRightY, 6157, 0);
            Animation.drawFrame(graphics, topRightX, 0, 6155, 0);
            Main.fontA.drawString(graphics, money + "$", moneyX, moneyY, 3);
        }
        if (items != null) {
            // The loop condition reads each item and stops at the first item with action 159 while
            // no ad is open, so that button and anything after it are not drawn.
            int size = items.size();
            MenuItem item;
            // The ad close button stays hidden until the ad is open
            for (int index = 0; index < size
                    && ((item = (MenuItem) items.elementAt(index)).action != 159 || adOpen); index++) {
                // Profile hotspots are not painted themselves. A slot with a name gets a strip of
                // frame 1 for the current profile or frame 0 otherwise, plus the name at one
                // eighth of the width. Slots beyond the name list stay blank.
                if (screenType == 33 && item.action >= 114 && item.action <= 118) {
                    int slot;
                    if ((slot = item.action - 114) < profileNames.length) {
                        int frame = slot == Profiles.getCurrent() ? 1 : 0;
                        for (int x = 0; x < width; x += rowW) {
                            Animation.drawFrame(graphics, x, item.y, 2, frame);
                        }
                        Main.fontA.drawString(graphics, profileNames[slot], width >> 3, item.y + (rowH >> 1), 2);
                    }
                } else {
                    item.paint(graphics);
                }
            }
        }
        if (Main.adBanner && screenId == 11 && adOpen && adTimer >= 0) {
            // The countdown is adTimer frames at 40 ms each. Seconds = (elapsed % 60000) / 1000 +
            // 1, padded to two digits, so adTimer 100 gives 4000 ms and shows ' 05'.
            long elapsed = adTimer * 40L;
            String seconds;
            if ((seconds = "" + (elapsed % 60000L / 1000L + 1L)).length() < 2) {
                seconds = '0' + seconds;
            }
            Main.fontA.drawString(graphics, " " + seconds, width - Animation.getWidth(5, 0) >> 1,
                    height - (height >> 2) - (Animation.getHeight(5, 0) >> 1), 36);
        }
    }

    public final void advance(int frame) {
        // No screen reacts during the ten calls after any MenuScreen is built.
        if (initFrames > 0) {
            initFrames--;
            return;
        }
        if (screenType == 52) {
            // After 1.5 seconds the splash gives way to the logo and drops the splash image.
            if (transitionUntil < System.currentTimeMillis()) {
                logoScreen().show();
                Main.splashImage = null;
            }
            return;
        }
        if (screenType == 1) {
            // After 3 seconds the logo gives way to the title screen.
            if (transitionUntil < System.currentTimeMillis()) {
                titleScreen().show();
            }
            return;
        }
        if (screenType == 2) {
            // The title needs both its 3 seconds and Main.ready. A first run with a multi-language
            // dictionary and no player data picks a language first; otherwise the sound question
            // follows.
            if (transitionUntil < System.currentTimeMillis() && Main.ready) {
                Animation.unload(1);
                if (startsFresh = PlayerStats.instance == null && Dictionary.isMultiLanguage()) {
                    languageMenu(null).show();
                    return;
                }
                soundPrompt().show();
            }
            return;
        }
        if (screenType == 51) {
            // Wait a few frames so the "sending" dialog gets drawn first
            if (--resultsCountdown > 0) {
                return;
            }
            // Rank job: when the Online mode is 1, RESULTS_H fills only %1%. Otherwise RESULTS_N
            // fills %3%, %2% and %1%. Each placeholder is replaced once, by a space plus the rank
            // or by '-' for 0 or less, so rank 42 turns '%1%' into ' 42'.
            if (resultsMode == 1) {
                try {
                    campaignResults = PlayerStats.instance.fetchRank("campaign");
                    String text;
                    if (Online.getMode() == 1) {
                        int index;
                        if ((index = (text = Dictionary.get("RESULTS_H")).indexOf("%1%")) != -1) {
                            text = text.substring(0, index)
                                    + (campaignResults[1] > 0 ? " " + campaignResults[1] : "-")
                                    + text.substring(index + "%1%".length());
                        }
                    } else {
                        int index;
                        if ((index = (text = Dictionary.get("RESULTS_N")).indexOf("%3%")) != -1) {
                            text = text.substring(0, index)
                                    + (campaignResults[3] > 0 ? " " + campaignResults[3] : "-")
                                    + text.substring(index + "%3%".length());
                        }
                        int index2;
                        if ((index2 = text.indexOf("%2%")) != -1) {
                            text = text.substring(0, index2)
                                    + (campaignResults[2] > 0 ? " " + campaignResults[2] : "-")
                                    + text.substring(index2 + "%2%".length());
                        }
                        int index1;
                        if ((index1 = text.indexOf("%1%")) != -1) {
                            text = text.substring(0, index1)
                                    + (campaignResults[1] > 0 ? " " + campaignResults[1] : "-")
                                    + text.substring(index1 + "%1%".length());
                        }
                    }
                    // The message takes this dialog's parent as its own, so its OK action works
                    // against the screen behind the sending dialog rather than the dialog itself.
                    MenuScreen screen = message(text, afterLoadTarget);
                    screen.parentScreen = parentScreen;
                    screen.show();
                    return;
                } catch (OnlineException ex) {
                    // On a network failure the error text still carries afterLoadTarget, so OK
                    // moves on the same way as on success.
                    MenuScreen screen = message(Dictionary.get("YC_ERR"), afterLoadTarget);
                    screen.parentScreen = parentScreen;
                    screen.show();
                    return;
                }
            }
            if (resultsMode == 2) {
                // For a positive score not yet marked submitted, a rank fetch is tried first and
                // its failure ignored. The score-table request then uses different arguments for
                // players with and without a score.
                if (PlayerStats.instance.score > 0 && !PlayerStats.instance.isSubmitted("campaign")) {
                    try {
                        PlayerStats.instance.fetchRank("campaign");
                    } catch (OnlineException ex) {
                    }
                }
                try {
                    if (PlayerStats.instance.score > 0) {
                        scoreTable = PlayerStats.instance.fetchScores("campaign", 0, 2, 1, 1);
                    } else {
                        scoreTable = PlayerStats.instance.fetchScores("campaign", 0, 5, 0, 0);
                    }
                    scoresScreen(true).show();
                    return;
                } catch (OnlineException ex) {
                    // If the table cannot be fetched, the error's OK action 102 opens the local
                    // scores instead.
                    MenuScreen screen = message(Dictionary.get("YC_ERR"), 102);
                    screen.parentScreen = parentScreen;
                    screen.show();
                    return;
                }
            }
            if (resultsMode == 3) {
                try {
                    // Awards are synchronised before the awards screen opens. The awards screen
                    // takes this dialog's parent as its own.
                    PlayerStats.instance.syncAwards();
                } catch (OnlineException ex) {
                    // The user is told, and OK goes on to the awards screen.
                    MenuScreen awards;
                    (awards = awardsScreen()).parentScreen = parentScreen;
                    message(awards, Dictionary.get("YC_ERR"), 129).show();
                    return;
                }
                MenuScreen screen;
                (screen = awardsScreen()).parentScreen = parentScreen;
                screen.show();
            }
            return;
        }
        // Because && short-circuits, adTimer only counts down while the briefing ad is open. Once
        // it is below zero and armed, element 6 of adMenu is replaced by a new close button and
        // the arming is used up.
        if (Main.adBanner && screenId == 11 && adOpen && --adTimer < 0 && adCloseArmed) {
            adCloseArmed = false;
            MenuItem item = MenuItem.button(adMenu.width >> 1, adMenu.height - (height >> 2), 33, 5, "CLOSE_AD", 159);
            adMenu.items.setElementAt(item, 6);
        }
        // A set PlayerStats.muted on the survival screen rebuilds it. survivalMenu clears the
        // flag, so the rebuild happens once per setting.
        if (PlayerStats.muted && screenType == 7) {
            survivalMenu().show();
        }
        if (screenType == 48) {
            updateShop();
        }
        if (screenType == 20) {
            AchievementMenu.updateScroll();
        }
        // A relayout request while paused rebuilds the pause menu at the new size and clears the
        // request.
        if (screenType == 14 && GameCanvas.needsRelayout) {
            pauseMenu().show();
            GameCanvas.needsRelayout = false;
        }
        if (screenType == 13 || screenType == 21) {
            // Results screens first honour a pending awards visit, then announce new achievements
            // once. A count of 1 uses 'sqAch1Up'; larger counts go between the two '#' parts of
            // 'sqAchUp', so 3 and 'A#B' give 'A3B'. Yes (140) returns here and sets pendingReturn;
            // No (135) just returns.
            if (pendingReturn) {
                MenuScreen screen = awardsScreen();
                screen.parentScreen = this;
                screen.show();
                pendingReturn = false;
                return;
            }
            if (AchievementMenu.unlockedCount > 0) {
                String template = Lang.get("sqAchUp");
                String text;
                if (AchievementMenu.unlockedCount == 1) {
                    text = Lang.get("sqAch1Up");
                } else {
                    String[] parts = Lang.split(template, '#');
                    text = parts[0] + AchievementMenu.unlockedCount + parts[1];
                }
                confirm(text, 140, 135).show();
                AchievementMenu.unlockedCount = 0;
                return;
            }
        }
        // Every activated item is dispatched in list order. Cases ending in return stop the scan;
        // cases ending in break only leave the switch, so later activated items on the same screen
        // are still handled.
        if (items != null) {
            int size = items.size();
            for (int index = 0; index < size; index++) {
                MenuItem item;
                if ((item = (MenuItem) items.elementAt(index)).isActivated()) {
                    switch (item.action) {
                        // Sound question: yes turns music and sound on, no turns both off. A run
                        // with no player data goes to name entry and records startsFresh for when
                        // the name is accepted.
                        case 16:
                            Settings.musicOn = true;
                            Settings.soundOn = true;
                            if (startsFresh = PlayerStats.instance == null) {
                                nameEntry().show();
                            } else {
                                mainMenu().show();
                            }
                            Main.playSound(0, true);
                            return;
                        case 17:
                            Settings.musicOn = false;
                            Settings.soundOn = false;
                            if (startsFresh = PlayerStats.instance == null) {
                                nameEntry().show();
                                return;
                            }
                            mainMenu().show();
                            return;
                        case 18:
                            gameModeMenu().show();
                            return;
                        case 19:
                            // Play continues the stored progress while chapter is below 4;
                            // otherwise it opens the mode choice. The unlock test reduces to: not
                            // fullGame, not campaignLocked, and past stage index 6 of chapter 0.
                            // So chapter 0 level 7 prompts for the unlock, while level 6 plays.
                            if (PlayerStats.instance.chapter < 4) {
                                if (!fullGame && (fullGame || !campaignLocked) && (fullGame
                                        || PlayerStats.instance.chapter != 0 || PlayerStats.instance.level > 6)) {
                                    confirm(Dictionary.get("LEVELSUNLOCK"), 255, 129).show();
                                    return;
                                }
                                // elapsed and timer hold the chosen world and stage index in this
                                // class. Stage 0 starts with the world's story page instead of the
                                // briefing.
                                PlayerStats.instance.elapsed = PlayerStats.instance.chapter;
                                PlayerStats.instance.timer = PlayerStats.instance.level;
                                if (PlayerStats.instance.timer == 0) {
                                    storyPage(0).show();
                                    return;
                                }
                                levelBriefing().show();
                                return;
                            }
                            gameModeMenu().show();
                            return;
                        case 20:
                            // Shop from the main menu: back action 26, profile stock, and
                            // pendingAction 2 for analytics.
                            pendingAction = 2;
                            openShop(26, 0, false).show();
                            return;
                        case 21:
                            extrasMenu().show();
                            return;
                        case 22:
                            settingsMenu().show();
                            return;
                        case 23:
                            onlineMenu().show();
                            return;
                        case 24:
                            if (MenuScreen.demoMode) {
                                confirm(Lang.get("TOMOREGAM"), 274, 129).show();
                                return;
                            }
                            PlayerStats.instance.openMoreGames();
                            return;
                        case 25:
                            confirm(Lang.get("sqExit"), 128, 129).show();
                            return;
                        case 26:
                            // Back to the main menu is ignored while the briefing ad is open.
                            // Leaving the shop stores the balance as funds and raises maxSpent to
                            // this visit's spending. It unlocks achievement 91 at 1000 or more
                            // spent and 92 when the balance is 0.
                            if (!adOpen) {
                                if (screenType == 48) {
                                    PlayerStats.instance.funds = money;
                                    PlayerStats.instance.maxSpent = Math.max(startMoney - money, PlayerStats.instance.maxSpent);
                                    if (PlayerStats.instance.maxSpent >= 1000) {
                                        AchievementMenu.unlock(91);
                                    }
                                    if (money == 0) {
                                        AchievementMenu.unlock(92);
                                    }
                                }
                                mainMenu().show();
                                Main.playSound(0, true);
                            }
                            return;
                        case 27:
                            campaignMenu().show();
                            return;
                        case 28:
                            survivalMenu().show();
                            Main.playSound(0, true);
                            return;
                        case 29:
                            // In debug mode the help button opens a viewer over the tutorial texts
                            // instead of the help topics.
                            if (PlayerStats.debugMode) {
                                helpPage = 0;
                                MenuScreen screen = message(this, Lang.get("tt" + helpPage), 256);
                                helpMenu = screen;
                                screen.show();
                                return;
                            }
                            track("/help");
                            helpTopics().show();
                            return;
                        case 30:
                            aboutScreen().show();
                            return;
                        case 31:
                            gameModeMenu().show();
                            break;
                        case 32:
                            // World buttons on the campaign screen choose the world before the
                            // level list is built.
                            PlayerStats.instance.elapsed = 0;
                            levelSelect().show();
                            break;
                        case 33:
                            PlayerStats.instance.elapsed = 1;
                            levelSelect().show();
                            break;
                        case 34:
                            PlayerStats.instance.elapsed = 2;
                            levelSelect().show();
                            break;
                        case 35:
                            PlayerStats.instance.elapsed = 3;
                            levelSelect().show();
                            break;
                        case 36:
                            // Survival worlds load map file 'sk<world>.bom' and start with the
                            // saved survival cash.
                            PlayerStats.instance.elapsed = 0;
                            (Game.current = new Game("sk0.bom")).cash = PlayerStats.instance.survivalCash;
                            Game.current.show();
                            Main.stopSounds();
                            track("/Survival/level1");
                            break;
                        case 37:
                            PlayerStats.instance.elapsed = 1;
                            (Game.current = new Game("sk1.bom")).cash = PlayerStats.instance.survivalCash;
                            Game.current.show();
                            Main.stopSounds();
                            track("/Survival/level2");
                            break;
                        case 38:
                            PlayerStats.instance.elapsed = 2;
                            (Game.current = new Game("sk2.bom")).cash = PlayerStats.instance.survivalCash;
                            Game.current.show();
                            Main.stopSounds();
                            track("/Survival/level3");
                            break;
                        case 39:
                            PlayerStats.instance.elapsed = 3;
                            (Game.current = new Game("sk3.bom")).cash = PlayerStats.instance.survivalCash;
                            Game.current.show();
                            Main.stopSounds();
                            track("/Survival/level4");
                            break;
                        case 40:
                            // Next and previous help topic stay within 0 to 3; at either end the
                            // button does nothing.
                            if (helpTopic < 3) {
                                showHelpTopic(helpTopic + 1).show();
                            }
                            break;
                        case 41:
                            if (helpTopic > 0) {
                                showHelpTopic(helpTopic - 1).show();
                            }
                            break;
                        case 42:
                            campaignMenu().show();
                            break;
                        case 63:
                            profileMenu().show();
                            break;
                        case 64:
                            // The sound button flips itself in place: action, label and icon
                            // switch to the opposite state. Turning sound on restarts music
                            // outside the pause menu and plays sound 42 inside it.
                            item.action = 65;
                            item.text = Lang.get("skSoundOff");
                            item.anim = 10;
                            Settings.musicOn = false;
                            Settings.soundOn = false;
                            Main.stopSounds();
                            break;
                        case 65:
                            item.action = 64;
                            item.text = Lang.get("skSoundOn");
                            item.anim = 11;
                            Settings.musicOn = true;
                            Settings.soundOn = true;
                            if (screenType != 14) {
                                Main.playSound(0, true);
                                break;
                            }
                            Main.playSound(42, false);
                            break;
                        case 66:
                            // The vibration button flips the same way, and vibraActive is set to
                            // the same value as the setting.
                            item.action = 67;
                            item.text = Lang.get("skVibraOff");
                            item.anim = 10;
                            vibraActive = Settings.vibraOn = false;
                            break;
                        case 67:
                            item.action = 66;
                            item.text = Lang.get("skVibraOn");
                            item.anim = 11;
                            vibraActive = Settings.vibraOn = true;
                            break;
                        case 68:
                            confirm(Lang.get("siResetQ"), 130, 131).show();
                            break;
                        case 69:
                            levelSelect().show();
                            break;
                        case 70:
                            if (!adOpen) {
                                // Shop from the briefing, unless the ad is open. The briefing is
                                // remembered in returnTo, and back action 153 brings it back,
                                // working on the game's stock and cash.
                                returnTo = this;
                                pendingAction = 1;
                                openShop(153, 0, true).show();
                            }
                            break;
                        case 71:
                            // Past level 9 + DCNT, a trial build in demo mode calls
                            // AppInfo.buyFull and does not start the level.
                            if (AppInfo.isTrial() && MenuScreen.demoMode
                                    && Game.current.levelNumber > 9 + Dictionary.getInt("DCNT", 0)) {
                                AppInfo.buyFull();
                                break;
                            }
                            if (Game.current.levelNumber > 9 + Dictionary.getInt("DCNT", 0)) {
                                AppInfo.buyFull();
                            }
                            if (!adOpen) {
                                Game.current.show();
                                Main.stopSounds();
                                track("/levelstart/Camp_level" + analyticsLevel());
                                // The level started is the Game built by levelBriefing. A play
                                // count of -1 marks a level whose plays are not counted.
                                if (PlayerStats.instance.levelPlayCounts[Game.current.levelNumber] != -1) {
                                    PlayerStats.instance.levelPlayCounts[Game.current.levelNumber]++;
                                }
                            }
                            break;
                        case 72:
                            levelBriefing().show();
                            break;
                        case 73:
                            levelSelect().show();
                            Main.playSound(0, true);
                            break;
                        // Retry builds a fresh Game for the same world and stage with the saved
                        // funds as cash.
                        case 74:
                            (Game.current = new Game(PlayerStats.instance.timer, PlayerStats.instance.elapsed)).cash =
                                    PlayerStats.instance.funds;
                            Game.current.show();
                            Main.stopSounds();
                            track("/levelstart/Camp_level" + analyticsLevel());
                            if (PlayerStats.instance.levelPlayCounts[Game.current.levelNumber] != -1) {
                                PlayerStats.instance.levelPlayCounts[Game.current.levelNumber]++;
                            }
                            break;
                        case 75:
                            // Continue shows a pending gallery band first, whose Next button is
                            // action 75 again. The unlock test is the same as for Play, applied to
                            // the stage just finished.
                            if (PlayerStats.instance.newGalleryBand) {
                                PlayerStats.instance.newGalleryBand = false;
                                galleryScreen(true).show();
                                break;
                            }
                            if (!fullGame && (fullGame || !campaignLocked)
                                    && (fullGame || PlayerStats.instance.elapsed != 0 || PlayerStats.instance.timer >= 6)) {
                                afterLoadTarget = 75;
                                confirm(Dictionary.get("LEVELSUNLOCK"), 255, 129).show();
                                break;
                            }
                            // The stage advances and wraps after 20 into the next world, so world
                            // 0 stage 19 becomes world 1 stage 0. The story opens when the new
                            // stage is 0 and matches the stored progress: level 0, chapter equal
                            // to the world.
                            PlayerStats.instance.timer++;
                            if (PlayerStats.instance.timer >= 20) {
                                PlayerStats.instance.timer = 0;
                                PlayerStats.instance.elapsed++;
                            }
                            if (PlayerStats.instance.timer == 0 && PlayerStats.instance.level == PlayerStats.instance.timer
                                    && PlayerStats.instance.chapter == PlayerStats.instance.elapsed) {
                                storyPage(0).show();
                            } else {
                                levelBriefing().show();
                            }
                            Main.playSound(0, true);
                            break;
                        case 76:
                            MenuScreen.onlineEnabled = false;
                            track("/level" + analyticsLevel() + "_end/replay");
                            // Replay rebuilds survival from the world's map while a non-campaign
                            // game exists. Otherwise it rebuilds the campaign level, including
                            // when there is no game at all.
                            if (Game.current != null && (Game.current == null || !Game.current.campaignMode)) {
                                (Game.current = new Game("sk" + PlayerStats.instance.elapsed + ".bom")).cash =
                                        PlayerStats.instance.survivalCash;
                                KeyState.reset(0, true);
                                Game.current.show();
                            } else {
                                Game game = Game.current = new Game(PlayerStats.instance.timer, PlayerStats.instance.elapsed);
                                game.cash = PlayerStats.instance.funds;
                                KeyState.reset(0, true);
                                game.show();
                                track("/levelstart/Camp_level" + analyticsLevel());
                                // The play counter is indexed through Game.current, the new game;
                                // a value of -1 there is never incremented.
                                if (PlayerStats.instance.levelPlayCounts[Game.current.levelNumber] != -1) {
                                    PlayerStats.instance.levelPlayCounts[Game.current.levelNumber]++;
                                }
                            }
                            Main.stopSounds();
                            break;
                        case 78:
                            break;
                        case 79:
                        case 244:
                            if (screenType == 48) {
                                // Returning to the game from the shop keeps the balance as
                                // earnedCash = money - cash, and records spending achievements as
                                // on other exits. Action 244 also forces a win.
                                Game.current.earnedCash = money - Game.current.cash;
                                PlayerStats.instance.maxSpent = Math.max(startMoney - money, PlayerStats.instance.maxSpent);
                                if (PlayerStats.instance.maxSpent >= 1000) {
                                    AchievementMenu.unlock(91);
                                }
                                if (money == 0) {
                                    AchievementMenu.unlock(92);
                                }
                                Main.stopSounds();
                            }
                            KeyState.reset(0, true);
                            Game.current.show();
                            if (item.action == 244) {
                                Game.current.forceWin();
                            }
                            break;
                        case 80:
                            vipShop().show();
                            track("/VIPshop");
                            break;
                        case 81:
                            KeyState.reset(0, true);
                            // Leaving a level asks first: yes (134) drops the game, no (133)
                            // returns to the pause menu.
                            confirm(Lang.get("sqBreakGame"), 134, 133).show();
                            break;
                        case 82:
                            showHelpTopic(0).show();
                            break;
                        case 83:
                            showHelpTopic(1).show();
                            break;
                        case 84:
                            showHelpTopic(2).show();
                            break;
                        case 85:
                            helpTopics().show();
                            break;
                        case 96:
                            Online.open(2);
                            break;
                        case 97:
                            Online.open(1);
                            break;
                        case 98:
                            try {
                                PlayerStats.instance.openLeaderboards();
                                break;
                            } catch (OnlineException ex) {
                                break;
                            }
                        case 100:
                            PlayerStats.instance.openExtraContent();
                            break;
                        case 101:
                        case 102:
                            scoresScreen(false).show();
                            break;
                        case 103:
                            galleryScreen(false).show();
                            track("/gallery");
                            break;
                        case 104:
                            awardsScreen().show();
                            track("/awards");
                            break;
                        case 105:
                            if (parentScreen == null) {
                                extrasMenu().show();
                                break;
                            }
                            parentScreen.show();
                            break;
                        case 106:
                            awardsScreen().show();
                            break;
                        case 107:
                            awardsScreen().show();
                            break;
                        case 112:
                            settingsMenu().show();
                            break;
                        case 113:
                            // A sixth profile is refused with a message.
                            if (Profiles.count() >= 5) {
                                message(Dictionary.get("siPrflOvrg"), 135).show();
                                break;
                            }
                            nameEntry().show();
                            break;
                        case 114:
                        case 115:
                        case 116:
                        case 117:
                        case 118:
                            profileSlot = item.action - 114;
                            // Choosing the current profile again does nothing; choosing another
                            // one asks for confirmation (141).
                            if (Profiles.getCurrent() != profileSlot) {
                                confirm(Lang.get("siSelProfile"), 141, 135).show();
                            }
                            break;
                        case 119:
                        case 120:
                        case 121:
                        case 122:
                        case 123:
                            deleteIndex = item.action - 119;
                            confirm(Dictionary.get("sqPrflDel"), 137, 136).show();
                            return;
                        case 128:
                            GameCanvas.exiting = true;
                            return;
                        case 129:
                            // Generic No/back. The parent must be a MenuScreen for this cast. Over
                            // the main menu, keys 1 and 0 are released before it is shown.
                            if (((MenuScreen) parentScreen).screenType == 4) {
                                KeyState.release(1);
                                KeyState.release(0);
                            }
                            parentScreen.show();
                            break;
                        case 130:
                            PlayerStats.instance.resetState();
                            PlayerStats.instance.save();
                            mainMenu().show();
                            return;
                        case 131:
                            parentScreen.show();
                            break;
                        case 132:
                            PlayerStats.instance.tutorialStep = -1;
                            Game.current.show();
                            break;
                        case 133:
                            // No on leaving a level: over the pause menu, key 0 is released first.
                            if (((MenuScreen) parentScreen).screenType == 14) {
                                KeyState.release(0);
                            }
                            parentScreen.show();
                            break;
                        case 134:
                            // Leaving the level frees scene images and game resources and clears
                            // Game.current before the main menu is built.
                            SceneNode.releaseImages();
                            Game.releaseResources();
                            Game.current = null;
                            mainMenu().show();
                            Main.playSound(0, true);
                            break;
                        case 135:
                            // OK/back returns to the parent. Coming back from the language menu
                            // (id 50) records the main menu id 4.
                            if (screenId == 50) {
                                screenId = 4;
                            }
                            parentScreen.show();
                            break;
                        case 136:
                            parentScreen.show();
                            break;
                        case 137: {
                            Profiles.delete(deleteIndex);
                            profileMenu().show();
                            break;
                        }
                        case 138:
                            // Unlock confirmed: with at least 1000 the slot unlocks now; otherwise
                            // updateShop asks about adding money on its next frame. Either way the
                            // shop is shown again.
                            if (money >= 1000) {
                                purchasePending = true;
                                unlockSelected();
                            } else {
                                noMoneyPending = true;
                            }
                            parentScreen.show();
                            break;
                        case 139:
                            addMoneyPending = true;
                            parentScreen.show();
                            break;
                        case 140:
                            parentScreen.show();
                            // The flag is set after the parent is shown, so that parent's next
                            // advance opens the awards screen.
                            pendingReturn = true;
                            break;
                        case 141: {
                            Profiles.select(profileSlot);
                            mainMenu().show();
                            break;
                        }
                        case 143:
                            MenuPromo.open();
                            break;
                        case 144:
                            // Tab buttons rebuild the shop for the chosen tab without reloading,
                            // so balance and stock carry over. Pressing the current tab does
                            // nothing.
                            if (shopTab != 0) {
                                openShop(shopBackId, 0, shopFromCampaign, false).show();
                            }
                            break;
                        case 145:
                            if (shopTab != 1) {
                                openShop(shopBackId, 1, shopFromCampaign, false).show();
                            }
                            break;
                        case 146:
                            if (shopTab != 2) {
                                openShop(shopBackId, 2, shopFromCampaign, false).show();
                            }
                            break;
                        case 147:
                            if (inventoryTab != 0) {
                                openShop(shopBackId, 0, shopFromCampaign, false).show();
                            }
                            break;
                        case 148:
                            if (inventoryTab != 1) {
                                openShop(shopBackId, 1, shopFromCampaign, false).show();
                            }
                            break;
                        case 149:
                            if (inventoryTab != 2) {
                                openShop(shopBackId, 2, shopFromCampaign, false).show();
                            }
                            break;
                        case 150:
                            buySelected();
                            break;
                        case 151:
                            sellSelected();
                            break;
                        case 152:
                            addMoneyScreen().show();
                            break;
                        case 153:
                            // Leaving a shop opened from the briefing: with banners on, the ad
                            // overlay returns with a new close button. One purchase analytics
                            // event is sent if anything changed. For the shop screen, the stock
                            // arrays are copied into the profile and the balance becomes both
                            // funds and game cash.
                            if (Main.adBanner) {
                                adOpen = true;
                                adTimer = -1;
                                adCloseArmed = false;
                                MenuItem closeItem = MenuItem.button(adMenu.width >> 1, adMenu.height - (height >> 2), 33,
                                        5, "CLOSE_AD", 159);
                                adMenu.items.setElementAt(closeItem, 6);
                            }
                            if (purchasePending) {
                                if (pendingAction == 1) {
                                    track("/buy/pre");
                                } else {
                                    track("/buy/level" + analyticsLevel());
                                }
                            }
                            purchasePending = false;
                            if (screenType == 48) {
                                PlayerStats data = PlayerStats.instance;
                                // System.arraycopy copies shopCounts.length entries, so the
                                // profile arrays must be at least as long as the game's stock
                                // arrays.
                                System.arraycopy(shopCounts, 0, data.counts, 0, shopCounts.length);
                                System.arraycopy(shopCountsAlt, 0, data.itemCounts, 0, shopCountsAlt.length);
                                data.funds = Game.current.cash = money;
                                data.maxSpent = Math.max(startMoney - money, data.maxSpent);
                                if (data.maxSpent >= 1000) {
                                    AchievementMenu.unlock(91);
                                }
                                if (money == 0) {
                                    AchievementMenu.unlock(92);
                                }
                                Main.stopSounds();
                                Main.playSound(0, true);
                            }
                            // screenId is set to 11 here because the briefing is shown again
                            // without being rebuilt.
                            screenId = 11;
                            returnTo.show();
                            break;
                        case 154:
                            parentScreen.show();
                            break;
                        case 155:
                        case 156:
                        case 157: {
                            String price = "";
                            int offer;
                            // Money offers 155 to 157 map to offers 0 to 2, with the matching
                            // price text in the request. The result message takes the overlay's
                            // parent, the shop, as its own.
                            if ((offer = item.action - 155) == 0) {
                                price = "$1000";
                            } else if (offer == 1) {
                                price = "$5000";
                            } else if (offer == 2) {
                                price = "$25000";
                            }
                            if (PlayerStats.canPurchase(offer)) {
                                if (PlayerStats.instance.purchase(offer, price)) {
                                    MenuScreen screen = message(Dictionary.get("siRqstPrchsSent"), 135);
                                    screen.parentScreen = parentScreen;
                                    screen.show();
                                    purchasePending = true;
                                    track(Game.current.campaignMode ? "/Camp/add_money" : "/Survival/add_money");
                                    break;
                                }
                                MenuScreen screen = message(Dictionary.get("siErrPrchsFail"), 135);
                                screen.parentScreen = parentScreen;
                                screen.show();
                            }
                            break;
                        }
                        case 158: {
                            PlayerStats.instance.openOffer(0);
                            break;
                        }
                        case 159:
                            if (adOpen) {
                                // Closing the ad: while armed, the close shows a message instead;
                                // otherwise the ad is closed.
                                if (adCloseArmed) {
                                    message(Dictionary.get("siRqstPrchsSent"), 135).show();
                                    return;
                                }
                                adOpen = false;
                            }
                            return;
                        case 196:
                            // OK on name entry accepts a new, non-blank name. An empty string or
                            // one of only spaces is ignored, and an existing name shows a message.
                            // A first-run profile goes to the main menu; others go to the profile
                            // list.
                            if (!Profiles.exists(playerName)) {
                                boolean blank = true;
                                for (int pos = 0; pos < playerName.length(); pos++) {
                                    if (playerName.charAt(pos) != ' ') {
                                        blank = false;
                                        break;
                                    }
                                }
                                if (!playerName.equals("") && !blank) {
                                    Profiles.create(playerName);
                                    if (!startsFresh) {
                                        profileMenu().show();
                                        break;
                                    }
                                    mainMenu().show();
                                }
                                break;
                            }
                            message(Dictionary.get("siPrflExist"), 135).show();
                            break;
                        case 197:
                            // SPACE adds a space below 20 characters; CLEAR removes the last
                            // character when there is one.
                            if (playerName.length() < 20) {
                                playerName = playerName + " ";
                            }
                            break;
                        case 198:
                            if (playerName.length() > 0) {
                                playerName = playerName.substring(0, playerName.length() - 1);
                            }
                            break;
                        case 208:
                            // Back from the VIP shop sends one analytics event if a purchase
                            // request was made, then rebuilds the pause menu.
                            if (purchasePending) {
                                track("/VIPshop/level" + analyticsLevel());
                            }
                            purchasePending = false;
                            pauseMenu().show();
                            break;
                        case 209:
                        case 210:
                        case 211:
                        case 212:
                        case 213:
                        case 214:
                        case 215:
                        case 216:
                            selectedVip = item.action;
                            break;
                        case 217: {
                            // selectedVip is 209 to 216, so the index covers vipNameKeys 0 to
                            // 7.
                            int vipIndex = selectedVip - 209;
                            // sqBuyVip must split into three parts on '%'. The middle part is
                            // replaced by the product name.
                            String[] parts = Lang.split(Lang.get("sqBuyVip"), '%');
                            parts[1] = Lang.get(vipNameKeys[vipIndex]);
                            confirm(parts[0] + parts[1] + parts[2], 218, 219).show();
                            break;
                        }
                        case 218: {
                            int product;
                            String productName;
                            // VIP actions 209 to 216 map to products 3 to 10. Product 3 is named
                            // by 'wln_14' and the others by 'pln_' + (product + 13), so 211 gives
                            // product 5 and 'pln_18'.
                            if ((product = selectedVip - 209 + 3) == 3) {
                                productName = Dictionary.get("wln_14");
                            } else {
                                productName = Dictionary.get("pln_" + (product + 13));
                            }
                            if (PlayerStats.instance.purchase(product, productName)) {
                                purchasePending = true;
                                MenuScreen screen = message(Dictionary.get("siRqstPrchsSent"), 135);
                                screen.parentScreen = parentScreen;
                                screen.show();
                                // Purchase analytics for VIP items are sent only in campaign
                                // games.
                                if (Game.current.campaignMode) {
                                    switch (selectedVip) {
                                        case 209:
                                            track("/Camp/BuybonusVIPTotal");
                                            break;
                                        case 210:
                                            track("/Camp/BuybonusVIPSpeed");
                                            break;
                                        case 211:
                                            track("/Camp/BuybonusVIPTouch");
                                            break;
                                        case 212:
                                            track("/Camp/BuybonusVIPFreeze");
                                            break;
                                        case 213:
                                            track("/Camp/BuybonusVIPSlow");
                                            break;
                                        case 214:
                                            track("/Camp/BuybonusVIPLife");
                                            break;
                                        case 215:
                                            track("/Camp/BuybonusVIPPack");
                                            break;
                                        case 216:
                                            track("/Camp/BuybonusVIPGod");
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            }
                            MenuScreen screen = message(Dictionary.get("siErrPrchsFail"), 135);
                            screen.parentScreen = parentScreen;
                            screen.show();
                            break;
                        }
                        case 219:
                            parentScreen.show();
                            break;
                        case 220:
                            storyPage(storyPageIndex + 1).show();
                            break;
                        case 224:
                            AdView.click(0);
                            break;
                        case 225:
                            languageMenu(this).show();
                            break;
                        case 226:
                        case 227:
                        case 228:
                        case 229:
                        case 230:
                        case 231:
                        case 232:
                        case 233:
                            // Language buttons 226 to 233 choose languages 0 to 7. From the main
                            // menu the menu is rebuilt in the new language; on first run the sound
                            // question follows.
                            Dictionary.setLanguage(item.action - 226);
                            Lang.reload();
                            if (parentScreen != null) {
                                mainMenu().show();
                                break;
                            }
                            soundPrompt().show();
                            break;
                        case 240:
                            // Online scores need feature bit 2. Mode 1 submits the score and shows
                            // the sending dialog with resultsMode 2; modes 0 and 2 open the
                            // platform scoreboard; any other mode does nothing.
                            if (Online.hasFeature(2L)) {
                                if (Online.getMode() != 0 && Online.getMode() != 2) {
                                    if (Online.getMode() == 1) {
                                        resultsCountdown = 3;
                                        resultsMode = 2;
                                        PlayerStats.instance.submitScore("campaign", PlayerStats.instance.score);
                                        MenuScreen screen = sendingScreen();
                                        screen.parentScreen = this;
                                        screen.show();
                                        return;
                                    }
                                    break;
                                }
                                PlayerStats.instance.openScoreboard("campaign", 0, 2, 1, 1);
                                return;
                            }
                            break;
                        case 241:
                            // Award sync is confirmed first; yes (242) starts the sending dialog
                            // in resultsMode 3.
                            confirm(Lang.get("sqSyncAch"), 242, 129).show();
                            return;
                        case 242: {
                            resultsCountdown = 3;
                            resultsMode = 3;
                            MenuScreen screen = sendingScreen();
                            screen.parentScreen = parentScreen;
                            screen.show();
                            return;
                        }
                        case 243: {
                            // Yes on the online question submits the score and shows the sending
                            // dialog. resultsMode and the countdown were already set by action
                            // 251.
                            PlayerStats.instance.submitScore("campaign", PlayerStats.instance.score);
                            MenuScreen screen = sendingScreen();
                            screen.parentScreen = parentScreen;
                            screen.show();
                            MenuScreen.onlineEnabled = false;
                            break;
                        }
                        case 245: {
                            // Survival unlock purchase: the parent is shown first, and the result
                            // message is then built on top of it with that parent as its own.
                            parentScreen.show();
                            screenId = 7;
                            if (PlayerStats.instance.purchase(11, "")) {
                                MenuScreen screen = message(Dictionary.get("siRqstPrchsSent"), 135);
                                screen.parentScreen = parentScreen;
                                screen.show();
                                track("/unlock_survival");
                                return;
                            }
                            MenuScreen screen = message(Dictionary.get("siErrPrchsFail"), 135);
                            screen.parentScreen = parentScreen;
                            screen.show();
                            return;
                        }
                        case 246:
                            // Locked survival worlds prompt for the survival unlock in the full
                            // game and for the game unlock otherwise.
                            if (fullGame) {
                                confirm(Dictionary.get("SURVUNLOCK1"), 245, 129).show();
                                break;
                            }
                            confirm(Dictionary.get("LEVELSUNLOCK"), 255, 129).show();
                            break;
                        case 247:
                            // Support opens the support page and ends the app; without support,
                            // the button's flag is cleared.
                            if (Online.hasSupport()) {
                                Online.openSupport();
                                Main.instance.destroyApp(true);
                                return;
                            }
                            MenuScreen.supportEnabled = false;
                            break;
                        case 248:
                            // Notice back opens the link when one was given, then ends the app.
                            if (smsParams[3] != null) {
                                Platform.launch(smsParams[3]);
                            }
                            Main.instance.destroyApp(true);
                            return;
                        case 249:
                            // SMS: on failure an error message is shown and the app keeps running.
                            // On success the link opens, if given, and the app ends.
                            try {
                                Platform.sendSms(smsParams[1], smsParams[2]);
                            } catch (Exception ex) {
                                System.out.println("Error!!! Defence!!!");
                                message(Dictionary.get("YC_ERR"), 129).show();
                                return;
                            }
                            if (smsParams[3] != null) {
                                Platform.launch(smsParams[3]);
                            }
                            Main.instance.destroyApp(true);
                            return;
                        case 250: {
                            // Debug: shows the next 'sh' text, wrapping after 4, in element 1 of
                            // helpMenu.
                            if (++shIndex > 4) {
                                shIndex = 0;
                            }
                            String text = Lang.get("sh" + shIndex);
                            MenuItem textItem = MenuItem.pagedText(0, contentY, width, contentHeight, text, 3, 0);
                            helpMenu.items.setElementAt(textItem, 1);
                            helpMenu.show();
                            break;
                        }
                        case 251:
                            // After the rank fetch, the message continues to the next level (75).
                            // The exception is stage index 6 of world 0 in a game that is neither
                            // full nor campaignLocked, where OK only closes it (135). No (252)
                            // rebuilds the local results.
                            if (!fullGame && !campaignLocked && PlayerStats.instance.elapsed == 0 && PlayerStats.instance.timer == 6) {
                                afterLoadTarget = 135;
                            } else {
                                afterLoadTarget = 75;
                            }
                            resultsCountdown = 3;
                            resultsMode = 1;
                            confirm(Dictionary.get("SCORES_LOCAL_Q"), 243, 252).show();
                            return;
                        case 252:
                            resultsScreen(false).show();
                            break;
                        case 255: {
                            parentScreen.show();
                            if (PlayerStats.instance.purchase(13, "")) {
                                MenuScreen screen = message(Dictionary.get("siRqstPrchsSent"), 135);
                                screen.parentScreen = parentScreen;
                                screen.show();
                                track("/unlock_game");
                                return;
                            }
                            MenuScreen screen = message(Dictionary.get("siErrPrchsFail"), 135);
                            screen.parentScreen = parentScreen;
                            screen.show();
                            return;
                        }
                        case 256:
                            // Debug tutorial text viewer: pages 1 to 51 replace element 0 of
                            // helpMenu with a label or, when the text is too tall, a scrolling
                            // text. After page 51 it returns to the main menu.
                            if (helpPage < 51) {
                                helpPage++;
                                String text = Lang.get("tt" + helpPage);
                                int frameW = Animation.getWidth(22, 0);
                                int frameH = Animation.getHeight(22, 0);
                                int frameX = helpMenu.width - frameW >> 1;
                                int frameY = helpMenu.height - frameH >> 1;
                                int inset = Animation.getWidth(21, 3);
                                int buttonH = Animation.getHeight(3, 0);
                                MenuItem textItem = Main.fontA.drawWrapped(null, text, 0,
                                        frameX + inset, frameY + inset, frameW - (inset << 1),
                                        frameH - (inset << 1) - buttonH, 0) <= frameH - (inset << 1) - buttonH
                                        ? MenuItem.label(frameX + inset, frameY + inset, frameW - (inset << 1),
                                                frameH - (inset << 1) - buttonH, text, 3, 0)
                                        : MenuItem.scrollText(frameX + inset, frameY + inset, frameW - (inset << 1),
                                                frameH - (inset << 1) - buttonH, text, 3, 0);
                                helpMenu.items.setElementAt(textItem, 0);
                                helpMenu.show();
                                break;
                            }
                            mainMenu().show();
                            break;
                        case 273:
                            AppInfo.buyFull();
                            return;
                        case 274:
                            mainMenu().show();
                            PlayerStats.instance.openMoreGames();
                            Main.instance.destroyApp(false);
                            return;
                        case 65530: {
                            // Debug money: adds the amount to funds and, during a game, to its
                            // cash. The message shows cash plus earnedCash when a game exists,
                            // else the new funds.
                            int total = PlayerStats.instance.funds += 10000;
                            if (Game.current != null) {
                                total = (Game.current.cash += 10000) + Game.current.earnedCash;
                            }
                            message("!!! \u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0430 \u0441\u0443\u043c\u043c\u0430 10000$ \u043d\u0430 \u0432\u0430\u0448 \u0438\u0433\u0440\u043e\u0432\u043e\u0439 \u0441\u0447\u0451\u0442.\n\u0422\u0435\u043f\u0435\u0440\u044c \u043d\u0430 \u0432\u0430\u0448\u0435\u043c \u0441\u0447\u0451\u0442\u0435 "
                                    + total + "$!!!", 135).show();
                            break;
                        }
                        case 65531: {
                            int total = PlayerStats.instance.funds += 5000;
                            if (Game.current != null) {
                                total = (Game.current.cash += 5000) + Game.current.earnedCash;
                            }
                            message("!!! \u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0430 \u0441\u0443\u043c\u043c\u0430 5000$ \u043d\u0430 \u0432\u0430\u0448 \u0438\u0433\u0440\u043e\u0432\u043e\u0439 \u0441\u0447\u0451\u0442.\n\u0422\u0435\u043f\u0435\u0440\u044c \u043d\u0430 \u0432\u0430\u0448\u0435\u043c \u0441\u0447\u0451\u0442\u0435 "
                                    + total + "$!!!", 135).show();
                            break;
                        }
                        case 65532: {
                            int total = PlayerStats.instance.funds += 1000;
                            if (Game.current != null) {
                                total = (Game.current.cash += 1000) + Game.current.earnedCash;
                            }
                            message("!!! \u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0430 \u0441\u0443\u043c\u043c\u0430 1000$ \u043d\u0430 \u0432\u0430\u0448 \u0438\u0433\u0440\u043e\u0432\u043e\u0439 \u0441\u0447\u0451\u0442.\n\u0422\u0435\u043f\u0435\u0440\u044c \u043d\u0430 \u0432\u0430\u0448\u0435\u043c \u0441\u0447\u0451\u0442\u0435 "
                                    + total + "$!!!", 135).show();
                            break;
                        }
                        case 65533:
                            // Debug: sets stored progress to chapter 4, level 0; action 65534 sets
                            // chapter 0, level 0.
                            PlayerStats.instance.chapter = 4;
                            PlayerStats.instance.level = 0;
                            message("!!! \u0412\u0441\u0435 \u0443\u0440\u043e\u0432\u043d\u0438 \u0440\u0430\u0437\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u043d\u044b.",
                                    135).show();
                            break;
                        case 65534:
                            PlayerStats.instance.chapter = 0;
                            PlayerStats.instance.level = 0;
                            message("!!! \u0412\u0441\u0435 \u0443\u0440\u043e\u0432\u043d\u0438 \u0437\u0430\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u043d\u044b.",
                                    135).show();
                            break;
                        case 65535:
                            // Debug statistics. Continue afterwards is 75 from a campaign results
                            // screen and 74 (retry) otherwise.
                            if (screenType == 13) {
                                statsScreen(false).show();
                                break;
                            }
                            statsScreen(true).show();
                            break;
                        default:
                            // Level buttons of the level selection screen
                            if (item.action >= 43 && item.action <= 62) {
                                if (!fullGame && (fullGame || !campaignLocked)
                                        && (fullGame || PlayerStats.instance.elapsed != 0 || item.action - 43 > 6)) {
                                    confirm(Dictionary.get("LEVELSUNLOCK"), 255, 129).show();
                                } else {
                                    PlayerStats.instance.timer = item.action - 43;
                                    if (PlayerStats.instance.timer == 0
                                            && PlayerStats.instance.level == PlayerStats.instance.timer
                                            && PlayerStats.instance.chapter == PlayerStats.instance.elapsed) {
                                        storyPage(0).show();
                                    } else {
                                        levelBriefing().show();
                                    }
                                }
                            }
                            // Letter keys of the name entry keyboard
                            if (item.action >= 160 && item.action <= 195 && playerName.length() < 20) {
                                playerName = playerName + keyChars.charAt(item.action - 160);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * A black full-screen layer; loadScreen draws onto its image.
     */
    public static MenuScreen blankScreen() {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(18));
        return screen;
    }

    // Pushes the launch settings into the menu and game code: big blasts use vibraClick while
    // vibration is on; oldBannerActive follows OLDB.
    static void apply() {
        oldBannerActive = oldBanner;
        // vibraActive needs both the launch flag and the user's setting.
        vibraActive = vibraEnabled && Settings.vibraOn;
        explosionSound = vibraClick;
    }

    // Shows the launch picture path + ".png" over a blank screen; without it nothing changes
    static void loadScreen(String path) {
        // A missing picture or any failure leaves the current screen as it is.
        try {
            Image image;
            if ((image = ResourcePack.loadImage(path + ".png")) != null) {
                MenuScreen screen = blankScreen();
                screen.backdrop.image.getGraphics().drawImage(image, screen.width >> 1, screen.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                screen.show();
            }
        } catch (Exception ignore) {
        }
    }

    public static MenuScreen splashScreen() {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(17));
        // The splash waits 1.5 seconds from the moment it is built, not from when it is first
        // shown.
        transitionUntil = System.currentTimeMillis() + 1500L;
        screen.screenType = 52;
        screenId = 52;
        return screen;
    }

    public static MenuScreen logoScreen() {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(2));
        // Logo and title each wait 3 seconds from construction.
        transitionUntil = System.currentTimeMillis() + 3000L;
        screen.screenType = 1;
        screenId = 1;
        return screen;
    }

    private static MenuScreen titleScreen() {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(3));
        transitionUntil = System.currentTimeMillis() + 3000L;
        screen.screenType = 2;
        screenId = 2;
        return screen;
    }

    private static MenuScreen languageMenu(SpriteLayer parentScreen) {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(4));
        screen.screenType = 50;
        screenId = 50;
        screen.items = new Vector<>();
        String[] names;
        // Languages are split over two rows, the first taking the odd one, so 5 names give rows of
        // 3 and 2. Each row spaces its buttons width / count apart, the first half a step in. The
        // rows sit at a quarter and three quarters of the content height.
        int count = (names = Dictionary.getLanguageNames()).length;
        // Split the languages over two rows
        int[] perRow;
        (perRow = new int[]{0, 0})[1] = count / 2;
        perRow[0] = count - perRow[1];
        int language = 0;
        for (int row = 0; row < 2; row++) {
            int y = contentY + (contentHeight >> 2) + (contentHeight >> 1) * row;
            int step;
            int x = (step = screen.width / perRow[row]) >> 1;
            for (int col = 0; col < perRow[row]; col++) {
                // Button actions are 226 plus the language index, which advance handles up to 233.
                screen.items.addElement(MenuItem.textButton(x, y, 3, 3, names[language], language + 226));
                x += step;
                language++;
            }
        }
        screen.parentScreen = parentScreen;
        // Opened from the main menu (action 225) the screen gets a Back button; on first run there
        // is none.
        if (parentScreen != null) {
            screen.items.addElement(MenuItem.button(0, screen.height, 36, 3, "skBack", 135));
        }
        return screen;
    }

    private static MenuScreen soundPrompt() {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(1));
        screen.screenType = 3;
        screenId = 3;
        screen.items = new Vector<>();
        // Yes (16) goes on the right and No (17) on the left.
        screen.items.addElement(MenuItem.label(contentX, contentY, contentWidth, contentHeight, Lang.get("sqSound"), 3, 1));
        screen.items.addElement(MenuItem.button(screen.width, screen.height, 40, 3, "skYes", 16));
        screen.items.addElement(MenuItem.button(0, screen.height, 36, 3, "skNo", 17));
        return screen;
    }

    private static MenuScreen mainMenu() {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(4));
        screen.screenType = 4;
        screenId = 4;
        screen.items = new Vector<>();
        // The premium picture is drawn into this screen's backdrop image along the bottom centre;
        // any failure is ignored.
        if (premium && !Dictionary.getBoolean("PPICTOFF", false)) {
            try {
                Image image;
                if ((image = ResourcePack.loadImage("/prem.png")) != null) {
                    screen.backdrop.image.getGraphics().drawImage(image, screen.width >> 1, screen.height, Graphics.BOTTOM | Graphics.HCENTER);
                }
            } catch (Exception ignore) {
            }
        }
        int column1;
        // Three columns at one sixth, one half and five sixths of the width; for width 240 they
        // are 40, 120 and 200. The top row sits at contentY and the bottom row at the content's
        // lower edge.
        MenuItem gameItem = MenuItem.button(column1 = screen.width / 6, contentY, 1, 3, "skGame", 18);
        screen.items.addElement(gameItem);
        MenuItem awardsItem = MenuItem.button(column1, contentY + contentHeight, 33, 3, "skAch", 21);
        screen.items.addElement(awardsItem);
        int column2;
        MenuItem playItem = MenuItem.button(column2 = column1 + screen.width / 3, contentY, 1, 3, "skPlay", 19);
        screen.items.addElement(playItem);
        MenuItem settingsItem = MenuItem.button(column2, contentY + contentHeight, 33, 3, "skSett", 22);
        screen.items.addElement(settingsItem);
        int column3;
        MenuItem helpItem = MenuItem.button(column3 = column2 + screen.width / 3, contentY, 1, 3, "skHelp", 29);
        screen.items.addElement(helpItem);
        // The Online button appears only outside demo mode, when some online service is reachable.
        if (!demoMode && (Online.isAvailable() || Online.supports(2) || Online.supports(1)
                || PlayerStats.instance.hasOnlineService())) {
            MenuItem onlineItem = MenuItem.button(column3, contentY + contentHeight, 33, 3, "skOnline", 23);
            screen.items.addElement(onlineItem);
        }
        MenuItem exitItem = MenuItem.button(0, screen.height, 36, 3, "skExit", 25);
        screen.items.addElement(exitItem);
        KeyState.release(1);
        KeyState.release(0);
        if (PlayerStats.instance.hasMoreGames() && demoMode) {
            screen.items.addElement(MenuItem.button(screen.width, screen.height, 40, 3, "skMoreGames", 24));
        }
        if (AppInfo.isTrial() && demoMode) {
            MenuItem item = MenuItem.button(screen.width >> 1, screen.height, 33, 5, "FULLVER", 273);
            screen.items.addElement(item);
        }
        if (Dictionary.isMultiLanguage()) {
            screen.items.addElement(MenuItem.button(screen.width, 0, 24, Lang.languageIcon(), null, 225));
        }
        // Each main menu resets and shows the promotion again.
        MenuPromo.reset();
        MenuPromo.show();
        return screen;
    }

    private static MenuScreen gameModeMenu() {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(4));
        screen.screenType = 5;
        screenId = 5;
        screen.items = new Vector<>();
        MenuItem campaignItem = MenuItem.button(screen.width >> 2, contentY + (contentHeight >> 1), 3, 3, "skCampaign", 27);
        screen.items.addElement(campaignItem);
        MenuItem survivalItem = MenuItem.button((screen.width >> 1) + (screen.width >> 2), contentY + (contentHeight >> 1),
                3, 3, "skSurvival", 28);
        screen.items.addElement(survivalItem);
        MenuItem backItem = MenuItem.button(0, screen.height, 32, 3, "skBack", 26);
        screen.items.addElement(backItem);
        return screen;
    }

    // Adds a world picture with its name and score below it
    private static void addWorldTile(MenuScreen screen, int centerX, int y, int anim, int action, String nameKey,
            int score) {
        // Each tile adds four items: the picture button, then three labels sharing one rectangle
        // below it for the name, the score caption and the score. Action 0 makes the picture
        // inert.
        int tileW = Animation.getWidth(3086, 0);
        int labelH = (contentHeight >> 1) - Animation.getHeight(3086, 0);
        int labelOffset = (contentHeight >> 1) - labelH;
        int left = centerX - (tileW >> 1);
        screen.items.addElement(MenuItem.button(left, y, 20, anim, null, action));
        screen.items.addElement(MenuItem.label(left, y + labelOffset, tileW, labelH, Lang.get(nameKey), 20, 0));
        screen.items.addElement(MenuItem.label(left, y + labelOffset, tileW, labelH, Lang.get("skScore") + "        ",
                24, 0));
        screen.items.addElement(MenuItem.label(left, y + labelOffset, tileW, labelH, String.valueOf(score), 24, 0));
    }

    private static MenuScreen campaignMenu() {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(1));
        screen.screenType = 6;
        screenId = 6;
        screen.items = new Vector<>();
        screen.items.addElement(MenuItem.label(0, 0, screen.width, MenuScreen.contentY, Lang.get("shmCampaign"), 3, 0));
        int[] scores = {0, 0, 0, 0};
        // World scores sum the 20 stage scores stored at world * 20 + stage.
        for (int stage = 0; stage < 20; stage++) {
            for (int world = 0; world < 4; world++) {
                scores[world] += PlayerStats.instance.levelScores[world * 20 + stage];
            }
        }
        int leftX = screen.width >> 2;
        int rightX = screen.width - (screen.width >> 2);
        int topY = MenuScreen.contentY;
        int bottomY = MenuScreen.contentY + (contentHeight >> 1);
        // Without the full game or campaignLocked, Aztec and China stay locked and Babylon opens
        // once chapter passes 0. Otherwise each world opens when chapter reaches its index.
        if (!fullGame && (fullGame || !campaignLocked)) {
            addWorldTile(screen, leftX, topY, 3086, 32, "skEgypt", scores[0]);
            int babylonAction = PlayerStats.instance.chapter > 0 ? 33 : 0;
            addWorldTile(screen, rightX, topY, PlayerStats.instance.chapter > 0 ? 3078 : 3079, babylonAction, "skBabylon",
                    scores[1]);
            addWorldTile(screen, leftX, bottomY, 3075, 0, "skAztec", scores[2]);
            addWorldTile(screen, rightX, bottomY, 3083, 0, "skChina", scores[3]);
        } else {
            addWorldTile(screen, leftX, topY, 3086, 32, "skEgypt", scores[0]);
            int babylonAction = PlayerStats.instance.chapter > 0 ? 33 : 0;
            addWorldTile(screen, rightX, topY, PlayerStats.instance.chapter > 0 ? 3078 : 3079, babylonAction, "skBabylon",
                    scores[1]);
            int aztecAction = PlayerStats.instance.chapter >= 2 ? 34 : 0;
            addWorldTile(screen, leftX, bottomY, PlayerStats.instance.chapter >= 2 ? 3074 : 3075, aztecAction, "skAztec",
                    scores[2]);
            int chinaAction = PlayerStats.instance.chapter >= 3 ? 35 : 0;
            addWorldTile(screen, rightX, bottomY, PlayerStats.instance.chapter >= 3 ? 3082 : 3083, chinaAction, "skChina",
                    scores[3]);
        }
        screen.items.addElement(MenuItem.button(0, screen.height, 32, 3, "skBack", 31));
        return screen;
    }

    private static MenuScreen survivalMenu() {
        // Clears the flag that makes advance rebuild this screen.
        PlayerStats.muted = false;
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(1));
        screen.screenType = 7;
        screenId = 7;
        screen.items = new Vector<>();
        screen.items.addElement(MenuItem.label(0, 0, screen.width, MenuScreen.contentY, Lang.get("shmSurvival"), 3, 0));
        int[] best = PlayerStats.instance.survivalBests;
        int leftX = screen.width >> 2;
        int rightX = screen.width - (screen.width >> 2);
        int topY = MenuScreen.contentY;
        int bottomY = MenuScreen.contentY + (contentHeight >> 1);
        addWorldTile(screen, leftX, topY, 3088, 36, "skEgypt", best[0]);
        // Egypt is always open; each further world opens at its chapter or with the lock flag set.
        // A locked world offers the unlock prompt (246) when the matching product can be bought,
        // and is inert otherwise. The full game checks product 11 and survivalLocked; other builds
        // check product 13 and campaignLocked.
        if (fullGame) {
            int babylonAction;
            int babylonAnim;
            if (PlayerStats.instance.chapter <= 0 && !survivalLocked) {
                if (PlayerStats.canPurchase(11)) {
                    babylonAction = 246;
                    babylonAnim = 3081;
                } else {
                    babylonAction = 0;
                    babylonAnim = 3081;
                }
            } else {
                babylonAction = 37;
                babylonAnim = 3080;
            }
            addWorldTile(screen, rightX, topY, babylonAnim, babylonAction, "skBabylon", best[1]);
            int aztecAction;
            int aztecAnim;
            if (PlayerStats.instance.chapter < 2 && !survivalLocked) {
                if (PlayerStats.canPurchase(11)) {
                    aztecAction = 246;
                    aztecAnim = 3077;
                } else {
                    aztecAction = 0;
                    aztecAnim = 3077;
                }
            } else {
                aztecAction = 38;
                aztecAnim = 3076;
            }
            addWorldTile(screen, leftX, bottomY, aztecAnim, aztecAction, "skAztec", best[2]);
            int chinaAction;
            int chinaAnim;
            if (PlayerStats.instance.chapter < 3 && !survivalLocked) {
                if (PlayerStats.canPurchase(11)) {
                    chinaAction = 246;
                    chinaAnim = 3085;
                } else {
                    chinaAction = 0;
                    chinaAnim = 3085;
                }
            } else {
                chinaAction = 39;
                chinaAnim = 3084;
            }
            addWorldTile(screen, rightX, bottomY, chinaAnim, chinaAction, "skChina", best[3]);
        } else {
            int babylonAction;
            int babylonAnim;
            if (PlayerStats.instance.chapter <= 0 && !campaignLocked) {
                if (PlayerStats.canPurchase(13)) {
                    babylonAction = 246;
                    babylonAnim = 3081;
                } else {
                    babylonAction = 0;
                    babylonAnim = 3081;
                }
            } else {
                babylonAction = 37;
                babylonAnim = 3080;
            }
            addWorldTile(screen, rightX, topY, babylonAnim, babylonAction, "skBabylon", best[1]);
            int aztecAction;
            int aztecAnim;
            if (PlayerStats.instance.chapter < 2 && !campaignLocked) {
                if (PlayerStats.canPurchase(13)) {
                    aztecAction = 246;
                    aztecAnim = 3077;
                } else {
                    aztecAction = 0;
                    aztecAnim = 3077;
                }
            } else {
                aztecAction = 38;
                aztecAnim = 3076;
            }
            addWorldTile(screen, leftX, bottomY, aztecAnim, aztecAction, "skAztec", best[2]);
            int chinaAction;
            int chinaAnim;
            if (PlayerStats.instance.chapter < 3 && !campaignLocked) {
                if (PlayerStats.canPurchase(13)) {
                    chinaAction = 246;
                    chinaAnim = 3085;
                } else {
                    chinaAction = 0;
                    chinaAnim = 3085;
                }
            } else {
                chinaAction = 39;
                chinaAnim = 3084;
            }
            addWorldTile(screen, rightX, bottomY, chinaAnim, chinaAction, "skChina", best[3]);
        }
        MenuItem backItem = MenuItem.button(0, screen.height, 32, 3, "skBack", 31);
        screen.items.addElement(backItem);
        return screen;
    }

    private static MenuScreen helpTopics() {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(4));
        screen.screenType = 8;
        screenId = 8;
        screen.items = new Vector<>();
        // Three topic buttons at one sixth, one half and five sixths of the content width, a
        // quarter down; About sits half a content height lower.
        int y = contentY + (contentHeight >> 2);
        int x = -contentWidth / 6;
        for (int topic = 0; topic < 3; topic++) {
            x += contentWidth / 3;
            screen.items.addElement(MenuItem.button(x, y, 3, 3, "shmHelp" + topic, topic + 82));
        }
        int aboutY = y + (contentHeight >> 1);
        int aboutX = contentWidth >> 1;
        screen.items.addElement(MenuItem.button(aboutX, aboutY, 3, 3, "skAbout", 30));
        screen.items.addElement(MenuItem.button(0, screen.height, 32, 3, "skBack", 26));
        return screen;
    }

    private static MenuScreen showHelpTopic(int topic) {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(16));
        screen.screenType = 8;
        screenId = 8;
        screen.items = new Vector<>();
        // The topic is remembered so the next and previous actions can step from it.
        MenuScreen.helpTopic = topic;
        screen.items.addElement(MenuItem.label(0, 0, screen.width, contentY, Lang.get("shmHelp" + topic), 3, 0));
        int margin = Main.fontB.getHeight();
        screen.items.addElement(MenuItem.textBox(contentX + margin, contentY, contentWidth - (margin << 1), contentHeight,
                Lang.get("stHelp" + topic), 6, 0));
        screen.items.addElement(MenuItem.button(0, screen.height, 32, 3, "skBack", 85));
        return screen;
    }

    private static MenuScreen aboutScreen() {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(16));
        screen.screenType = 9;
        screenId = 9;
        screen.items = new Vector<>();
        // The title carries dot markers for patched and trial builds, and the text gets the
        // version and build number.
        screen.items.addElement(MenuItem.label(0, 0, screen.width, contentY,
                (AppInfo.isPatched() ? "." : "") + Lang.get("shmAbout") + (AppInfo.isTrial() ? "." : ""), 3, 0));
        int margin = Main.fontB.getHeight();
        screen.items.addElement(MenuItem.textBox(contentX + margin, contentY, contentWidth - (margin << 1), contentHeight,
                TextFormat.format(Lang.get("stAbout"),
                        new Object[]{AppInfo.getVersion() + " (" + AppInfo.getBuild() + ")"}), 3, 0));
        screen.items.addElement(MenuItem.button(0, screen.height, 32, 3, "skBack", 85));
        if (supportEnabled) {
            screen.items.addElement(MenuItem.button(screen.width, screen.height, 40, 3, "SUPPORT", 247));
        }
        return screen;
    }

    private static MenuScreen levelSelect() {
        // Background type 5 + world selects that world's picture.
        int background = 5 + PlayerStats.instance.elapsed;
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(background));
        screen.screenType = 10;
        screenId = 10;
        screen.items = new Vector<>();
        String worldName;
        switch (background) {
            case 5:
                worldName = Lang.get("skEgypt");
                break;
            case 6:
                worldName = Lang.get("skBabylon");
                break;
            case 7:
                worldName = Lang.get("skAztec");
                break;
            case 8:
                worldName = Lang.get("skChina");
                break;
            default:
                worldName = "???";
                break;
        }
        String title = worldName + "\n" + Lang.get("shmLevels");
        screen.items.addElement(MenuItem.label(0, 0, screen.width, contentY, title, 3, 0));
        int level = 0;
        // Twenty stage buttons in two rows of ten, at a quarter and three quarters of the content
        // height. With chapter 0, level 3 in world 0, stages 1 to 4 open with actions 43 to 46;
        // the rest get locked frame 8 and action 0.
        int stepX = contentWidth / 10;
        int stepY = contentHeight / 4;
        int y = contentY + stepY;
        // A world below the current chapter is fully open.
        int lastOpen = PlayerStats.instance.chapter > PlayerStats.instance.elapsed ? 20 : PlayerStats.instance.level;
        for (int row = 0; row < 2; row++) {
            int x = stepX >> 1;
            for (int col = 0; col < 10; col++) {
                screen.items.addElement(MenuItem.levelButton(x, y, level <= lastOpen ? 6 : 8, String.valueOf(level + 1),
                        level <= lastOpen ? level + 43 : 0));
                level++;
                x += stepX;
            }
            y += stepY << 1;
        }
        screen.items.addElement(MenuItem.button(0, screen.height, 32, 3, "skBack", 42));
        return screen;
    }

    private static String levelTitle() {
        String worldName = Lang.get("skEgypt");
        switch (PlayerStats.instance.elapsed) {
            case 1:
                worldName = Lang.get("skBabylon");
                break;
            case 2:
                worldName = Lang.get("skAztec");
                break;
            case 3:
                worldName = Lang.get("skChina");
                break;
            default:
                break;
        }
        // Stage numbers are shown counting from 1.
        return worldName + " - " + Lang.get("skStage") + " " + (PlayerStats.instance.timer + 1);
    }

    private static int worldIcon() {
        // A world value of 4 reuses the China icon.
        int icon = 3086;
        switch (PlayerStats.instance.elapsed) {
            case 1:
                icon = 3078;
                break;
            case 2:
                icon = 3074;
                break;
            case 3:
                icon = 3082;
                break;
            case 4:
                icon = 3082;
                break;
            default:
                break;
        }
        return icon;
    }

    private static MenuScreen storyPage(int page) {
        MenuScreen.storyPageIndex = page;
        // Story pages come from 'sh' + chapter split on '#', and page must be a valid index into
        // them.
        String[] pages = Lang.split(Lang.get("sh" + PlayerStats.instance.chapter), '#');
        String text = pages[page];
        int background = 5 + PlayerStats.instance.elapsed;
        boolean finalPage = false;
        // World value 4 marks the end: the previous background, a Menu button, and an Awards
        // button instead of Next.
        if (PlayerStats.instance.elapsed == 4) {
            background--;
            finalPage = true;
        }
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(background));
        screen.screenType = 11;
        screenId = 11;
        screen.items = new Vector<>();
        int icon = worldIcon();
        Animation.loadAnimation("/anims", 3);
        int iconH = Animation.getHeight(icon, 0);
        screen.items.addElement(MenuItem.button(screen.width >> 1, contentY - (iconH >> 2), 3, icon, null, 0));
        screen.items.addElement(MenuItem.pagedText(0, contentY, screen.width, contentHeight, text, 3, 0));
        screen.items.addElement(MenuItem.button(0, screen.height, 32, 3, finalPage ? "skMenu" : "skBack", 26));
        // Next goes to the following page (220) or, on the last page, to the briefing (72).
        if (!finalPage) {
            screen.items.addElement(MenuItem.button(screen.width, screen.height, 40, 3, "skNext",
                    page == pages.length - 1 ? 72 : 220));
        } else {
            screen.items.addElement(MenuItem.button(screen.width, screen.height, 40, 3, "skAwards", 104));
        }
        // Debug builds add a button that cycles the story texts on this screen.
        if (PlayerStats.debugMode) {
            shIndex = -1;
            screen.items.addElement(MenuItem.button(screen.width >> 1, screen.height, 33, 3,
                    "!!!\u041b\u0418\u0421\u0422\u0410\u0422\u042c!!!", 250));
            helpMenu = screen;
        }
        return screen;
    }

    private static MenuScreen levelBriefing() {
        int background = 5 + PlayerStats.instance.elapsed;
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(background));
        screen.screenType = 11;
        screenId = 11;
        screen.items = new Vector<>();
        String title = levelTitle();
        int icon = worldIcon();
        int lineH = Main.fontA.getHeight();
        Animation.loadAnimation("/anims", 3);
        int iconH = Animation.getHeight(icon, 0);
        screen.items.addElement(MenuItem.button(screen.width >> 1, contentY - (iconH >> 2), 3, icon, null, 0));
        screen.items.addElement(MenuItem.label(0, contentY + (iconH >> 2), screen.width, lineH, title, 3, 0));
        (Game.current = new Game(PlayerStats.instance.timer, PlayerStats.instance.elapsed)).cash = PlayerStats.instance.funds;
        // Game.current is built here, before Play. Its hintIndex picks the hint text, which boss
        // stages override below.
        String hint = Lang.get(Lang.levelHintKeys[Game.current.hintIndex]);
        // Boss stages: index 19 of worlds 0 to 2, and indexes 18 and 19 of world 3.
        if (Game.current.world == 0 && Game.current.stage == 19) {
            hint = Lang.get("stBoss0");
        }
        if (Game.current.world == 1 && Game.current.stage == 19) {
            hint = Lang.get("stBoss1");
        }
        if (Game.current.world == 2 && Game.current.stage == 19) {
            hint = Lang.get("stBoss2");
        }
        if (Game.current.world == 3 && Game.current.stage == 18) {
            hint = Lang.get("stBoss3");
        }
        if (Game.current.world == 3 && Game.current.stage == 19) {
            hint = Lang.get("stBossE");
        }
        screen.items.addElement(MenuItem.label(screen.width / 8, contentY + (iconH >> 2) + lineH, screen.width * 3 / 4,
                contentHeight - (iconH >> 2) - lineH, hint, 3, 0));
        screen.items.addElement(MenuItem.button(0, screen.height, 32, 3, "skBack", 26));
        screen.items.addElement(MenuItem.button(screen.width >> 1, screen.height, 33, 3, "skShop", 70));
        screen.items.addElement(MenuItem.button(screen.width, screen.height, 40, 3, "skPlay", 71));
        // With banners on, element 6 is the ad close button. The ad opens disarmed with the timer
        // at -1, so the item order above must stay as it is.
        if (Main.adBanner) {
            screen.items.addElement(MenuItem.button(screen.width >> 1, screen.height - (screen.height >> 2), 33, 5,
                    "CLOSE_AD", 159));
            adOpen = true;
            adCloseArmed = false;
            adMenu = screen;
            adTimer = -1;
        }
        return screen;
    }

    public static MenuScreen levelFailed() {
        // Clears the retry count and commits the level. Achievement checks run from level index 4
        // on.
        PlayerStats.instance.retryCount = 0;
        PlayerStats.instance.commitLevel();
        if (Game.current.world * 20 + Game.current.stage >= 4) {
            AchievementMenu.checkTotalsAchievements();
            AchievementMenu.checkStatAchievements();
        }
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(11));
        screen.screenType = 12;
        screenId = 12;
        screen.items = new Vector<>();
        if (PlayerStats.debugMode) {
            screen.items.addElement(MenuItem.button(screen.width, 0, 24, 3, "stats", 65535));
        }
        screen.items.addElement(MenuItem.button(0, screen.height, 32, 3, "skMenu", 26));
        screen.items.addElement(MenuItem.button(screen.width >> 1, screen.height, 33, 3, "skLevSel", 73));
        screen.items.addElement(MenuItem.button(screen.width, screen.height, 40, 3, "skRetry", 74));
        return screen;
    }

    public static MenuScreen resultsScreen(boolean survival) {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(12));
        // Campaign results use type 13, survival results type 21.
        screen.screenType = !survival ? 13 : 21;
        screenId = screen.screenType;
        screen.items = new Vector<>();
        String title = !survival ? levelTitle() : Lang.get("siSurResult");
        screen.items.addElement(MenuItem.label(0, 0, screen.width, contentY, title, 3, 0));
        int levelSlot = PlayerStats.instance.elapsed * 20 + PlayerStats.instance.timer;
        String timeKey = "skTime";
        int time = Game.current.elapsed;
        // A non-negative timeLeft shows remaining time instead of elapsed time.
        if (Game.current.timeLeft >= 0) {
            time = Game.current.timeLeft;
            timeKey = "siTimeLeft";
        }
        String seconds;
        // Times are milliseconds shown as m:ss; 125000 gives 2 and 05, so '2:05'.
        if ((seconds = "" + time % 60000 / 1000).length() < 2) {
            seconds = '0' + seconds;
        }
        String clock = time / 60000 + ":" + seconds;
        int starsH = Game.current.campaignMode ? Animation.getHeight(23, 0) : 0;
        String text;
        if (!survival) {
            text = Lang.get("siLevComplete") + "\n" + Lang.get("skScore") + " " + Game.current.score + "\n"
                    + Lang.get(timeKey) + " " + clock + "\n" + Lang.get("skHiScore2") + " "
                    + PlayerStats.instance.levelScores[levelSlot];
            PlayerStats.instance.lastPoints = Game.current.score;
            PlayerStats.instance.lastCash = Game.current.earnedCash;
        } else {
            // Survival keeps the best score per world. The next survival cash is cash plus
            // earnings, at least 500.
            PlayerStats.instance.survivalBests[PlayerStats.instance.elapsed] = Math.max(Game.current.score,
                    PlayerStats.instance.survivalBests[PlayerStats.instance.elapsed]);
            PlayerStats.instance.survivalCash = Math.max(Game.current.cash + Game.current.earnedCash, 500);
            text = Lang.get("siSurComplete") + "\n" + Lang.get("skScore") + " " + Game.current.score + "\n"
                    + Lang.get("skHiScore2") + " " + PlayerStats.instance.survivalBests[PlayerStats.instance.elapsed] + "\n"
                    + Lang.get("skTime") + " " + clock;
            PlayerStats.instance.lastPoints = 0;
            PlayerStats.instance.lastCash = Game.current.earnedCash;
        }
        screen.items.addElement(MenuItem.label(contentX, contentY, contentWidth, contentHeight - starsH, text, 3, 0));
        if (Game.current.campaignMode) {
            // Up to three stars depending on the target score
            int score = Game.current.score;
            // Stars start at frame 2 and drop one below the target and one more below 85% of it.
            // With target 1000, a score of 900 gives frame 1 and 800 gives frame 0.
            int stars = 2;
            if (score < PlayerStats.targetScores[levelSlot]) {
                stars--;
            }
            if (score < PlayerStats.targetScores[levelSlot] * 85 / 100) {
                stars--;
            }
            screen.items.addElement(MenuItem.sprite(contentX + (contentWidth >> 1), contentY + contentHeight, 20, 23, stars));
        }
        if (!survival && PlayerStats.debugMode) {
            screen.items.addElement(MenuItem.button(screen.width, 0, 24, 3, "stats", 65535));
        }
        // The Online button (251) appears only while onlineEnabled is set.
        if (MenuScreen.onlineEnabled) {
            screen.items.addElement(MenuItem.button(0, 0, 16, 3, "skOnline", 251));
        }
        screen.items.addElement(MenuItem.button(0, screen.height, 32, 3, "skBack", 26));
        if (!survival) {
            screen.items.addElement(MenuItem.button(screen.width >> 1, screen.height, 33, 3, "skReplay", 76));
            screen.items.addElement(MenuItem.button(screen.width, screen.height, 40, 3, "skCont", 75));
        } else {
            screen.items.addElement(MenuItem.button(screen.width, screen.height, 40, 3, "skReplay", 28));
        }
        return screen;
    }

    private static MenuScreen onlineMenu() {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(9));
        screen.screenType = 15;
        screenId = 15;
        screen.items = new Vector<>();
        int x = screen.width / 5;
        int y = contentY + (contentHeight >> 1);
        // Button positions start at width / 5 and move one fifth further for each of the second to
        // fourth buttons that is added.
        if (Online.supports(2)) {
            screen.items.addElement(MenuItem.button(x, y, 3, 18, null, 96));
        }
        if (Online.supports(1)) {
            screen.items.addElement(MenuItem.button(x += screen.width / 5, y, 3, 16, null, 97));
        }
        if (Online.isAvailable()) {
            screen.items.addElement(MenuItem.button(x += screen.width / 5, y, 3, 19, null, 98));
        }
        if (AppInfo.hasExtra() && Online.hasFeature(256L)) {
            screen.items.addElement(MenuItem.button(x + screen.width / 5, y, 3, 17, null, 100));
        }
        screen.items.addElement(MenuItem.button(0, screen.height, 36, 3, "skBack", 26));
        return screen;
    }

    private static MenuScreen extrasMenu() {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(4));
        screen.screenType = 17;
        screenId = 17;
        screen.items = new Vector<>();
        int x = screen.width / 6;
        int y = contentY + (contentHeight >> 1);
        screen.items.addElement(MenuItem.button(x, y, 3, 3, "skHiScore2", 102));
        int x2 = x + screen.width / 3;
        screen.items.addElement(MenuItem.button(x2, y, 3, 3, "skGallery", 103));
        int x3 = x2 + screen.width / 3;
        screen.items.addElement(MenuItem.button(x3, y, 3, 3, "skAwards", 104));
        screen.items.addElement(MenuItem.button(0, screen.height, 36, 3, "skBack", 26));
        return screen;
    }

    private static MenuScreen galleryScreen(boolean afterLevel) {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(13));
        screen.screenType = 18;
        screenId = 18;
        screen.items = new Vector<>();
        // After a level, Next (75) continues; otherwise Back (105) returns to the parent or
        // extras.
        screen.items.addElement(MenuItem.label(0, 0, screen.width, screen.height,
                Lang.get("skScore") + ": " + PlayerStats.instance.score + " ", 24, 0));
        screen.items.addElement(MenuItem.button(afterLevel ? screen.width : 0, screen.height, 0x20 | (afterLevel ? 8 : 0), 3,
                afterLevel ? "skNext" : "skBack", afterLevel ? 75 : 105));
        return screen;
    }

    private static MenuScreen scoresScreen(boolean global) {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(1));
        screen.screenType = 19;
        screenId = 19;
        screen.items = new Vector<>();
        // Both local tables are loaded. The campaign table is shown unless global is set, in which
        // case scoreTable is shown.
        String[][] localScores = Profiles.loadScores("campaign", true);
        Profiles.loadScores("survival", true);
        if (global) {
            screen.items.addElement(MenuItem.label(0, 0, screen.width, contentY, Dictionary.get("SCORES_GLOB"), 3, 0));
            screen.items.addElement(MenuItem.table(scoreTable, 0, contentY, screen.width, contentHeight, 0));
        } else {
            screen.items.addElement(MenuItem.label(0, 0, screen.width, contentY, Dictionary.get("SCORES_LOC"), 3, 0));
            screen.items.addElement(MenuItem.table(localScores, 0, contentY, screen.width, contentHeight, 0));
        }
        screen.items.addElement(MenuItem.button(0, screen.height, 32, 3, "skBack", 105));
        if (!global && Online.isAvailable()) {
            screen.items.addElement(MenuItem.button(screen.width, screen.height, 40, 3, "skOnline", 240));
        }
        return screen;
    }

    private static MenuScreen awardsScreen() {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(1));
        screen.screenType = 20;
        screenId = 20;
        screen.items = new Vector<>();
        int unlocked = 0;
        // Counts owned achievements over ids 0 to 100 for the 'n/101' title.
        for (int award = 0; award < 101; award++) {
            if (PlayerStats.instance.hasAchievement(award)) {
                unlocked++;
            }
        }
        screen.items.addElement(MenuItem.label(0, 0, screen.width, contentY,
                Lang.get("skAwards") + "\n" + Lang.get("siAwardsNum") + " " + unlocked + "/" + 101, 3, 0));
        AchievementMenu.layoutGrid();
        screen.items.addElement(MenuItem.awardGrid(screen.getWidth() >> 2, contentY + contentHeight,
                screen.getWidth() - (screen.getWidth() >> 2), screen.getHeight() - (contentY + contentHeight)));
        screen.items.addElement(MenuItem.button(0, screen.height, 32, 3, "skBack", 105));
        if (Online.isAvailable()) {
            screen.items.addElement(MenuItem.button(0, 0, 16, 3, "skOnline", 241));
        }
        return screen;
    }

    // Debug statistics of the last level
    private static MenuScreen statsScreen(boolean retry) {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(1));
        screen.screenType = 31;
        screenId = 31;
        screen.items = new Vector<>();
        int line = 0;
        int lineCount;
        // The line buffer holds twice the content height in font lines; the first half fills the
        // left column and the rest the right. With contentHeight 200 and a 16-pixel font there are
        // 25 lines: 12 on the left and 13 on the right.
        String[] lines = new String[lineCount = 2 * contentHeight / Main.fontB.getHeight()];
        lines[line++] = "Weapons:\n";
        int[] weaponsUsed = PlayerStats.instance.weaponsUsed;
        int[] weaponsGained = PlayerStats.instance.weaponsGained;
        // Used and gained counts are listed only when non-zero.
        for (int weapon = 0; weapon < 15; weapon++) {
            if (weaponsUsed[weapon] != 0) {
                lines[line++] = " -" + weaponsUsed[weapon] + " " + Lang.get("wln_" + weapon) + "\n";
            }
            if (weaponsGained[weapon] != 0) {
                lines[line++] = " +" + weaponsGained[weapon] + " " + Lang.get("wln_" + weapon) + "\n";
            }
        }
        lines[line++] = "PERKS:\n";
        int[] perksUsed = PlayerStats.instance.perksUsed;
        int[] perksGained = PlayerStats.instance.perksGained;
        for (int perk = 0; perk < 24; perk++) {
            if (perksUsed[perk] != 0) {
                lines[line++] = " -" + perksUsed[perk] + " " + Lang.get("pln_" + perk) + "\n";
            }
            if (perksGained[perk] != 0) {
                lines[line++] = " +" + perksGained[perk] + " " + Lang.get("pln_" + perk) + "\n";
            }
        }
        lines[line++] = "Mosters dead: " + PlayerStats.instance.monstersKilled + "\n";
        lines[line++] = "Bombers dead: " + PlayerStats.instance.bombersKilled + "\n";
        lines[line++] = "Obj destroy: " + PlayerStats.instance.objectsDestroyed + "\n";
        lines[line++] = "Points: " + PlayerStats.instance.lastPoints + "\n";
        lines[line] = "Cash: " + PlayerStats.instance.lastCash + "\n";
        String leftText = "";
        for (int index = 0; index < lineCount >> 1; index++) {
            if (lines[index] != null) {
                leftText = leftText + lines[index];
            }
        }
        screen.items.addElement(MenuItem.scrollText(0, contentY, screen.width >> 1, contentHeight, leftText, 20, 0));
        String rightText = "";
        for (int index = lineCount >> 1; index < lineCount; index++) {
            if (lines[index] != null) {
                rightText = rightText + lines[index];
            }
        }
        screen.items.addElement(MenuItem.scrollText(screen.width >> 1, contentY, screen.width >> 1, contentHeight,
                rightText, 20, 0));
        if (!retry) {
            screen.items.addElement(MenuItem.button(0, screen.height, 32, 3, "skCont", 75));
        } else {
            screen.items.addElement(MenuItem.button(0, screen.height, 32, 3, "skCont", 74));
        }
        return screen;
    }

    private static MenuScreen settingsMenu() {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(4));
        screen.screenType = 32;
        screenId = 32;
        screen.items = new Vector<>();
        MenuItem profileItem = MenuItem.button(screen.width / 6, contentY + (contentHeight >> 1), 3, 3, "skProfile", 63);
        screen.items.addElement(profileItem);
        // Sound and vibration buttons show their current state and carry the action that switches
        // to the other state.
        String soundKey = Settings.soundOn ? "skSoundOn" : "skSoundOff";
        int soundAction = Settings.soundOn ? 64 : 65;
        int soundAnim = Settings.soundOn ? 11 : 10;
        MenuItem soundItem = MenuItem.button(screen.width >> 1, contentY + (contentHeight >> 1), 3, soundAnim, soundKey,
                soundAction);
        screen.items.addElement(soundItem);
        if (vibraEnabled) {
            String vibraKey = Settings.vibraOn ? "skVibraOn" : "skVibraOff";
            int vibraAction = Settings.vibraOn ? 66 : 67;
            int vibraAnim = Settings.vibraOn ? 11 : 10;
            MenuItem vibraItem = MenuItem.button((screen.width >> 1) + screen.width / 3, contentY + (contentHeight >> 1), 3,
                    vibraAnim, vibraKey, vibraAction);
            screen.items.addElement(vibraItem);
        }
        screen.items.addElement(MenuItem.button(0, screen.height, 32, 3, "skBack", 26));
        screen.items.addElement(MenuItem.button(screen.width, screen.height, 40, 3, "skReset", 68));
        if (PlayerStats.debugMode) {
            screen.items.addElement(MenuItem.button(screen.width, 0, 24, 3, "LockLevs", 65534));
            screen.items.addElement(MenuItem.button(0, 0, 20, 3, "UnLockLevs", 65533));
            screen.items.addElement(MenuItem.button(screen.width >> 1, 0, 17, 3, "+5000$", 65531));
        }
        return screen;
    }

    public static MenuScreen pauseMenu() {
        Main.stopSounds();
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(4));
        screen.screenType = 14;
        screenId = 14;
        screen.items = new Vector<>();
        boolean vipAvailable = false;
        // The VIP button needs any of products 3 to 10 to be purchasable and a campaign game.
        // Without it, the sound button moves to a quarter of the width.
        for (int product = 3; product <= 10; product++) {
            if (PlayerStats.canPurchase(product)) {
                vipAvailable = true;
            }
        }
        boolean showVip;
        if (showVip = vipAvailable && Game.current.campaignMode) {
            MenuItem vipItem = MenuItem.button(screen.width >> 2, contentY + (contentHeight >> 1), 3, 14, "skVipShop", 80);
            screen.items.addElement(vipItem);
        }
        String soundKey = Settings.soundOn ? "skSoundOn" : "skSoundOff";
        int soundAction = Settings.soundOn ? 64 : 65;
        int soundAnim = Settings.soundOn ? 11 : 10;
        int soundX = showVip ? screen.width >> 1 : screen.width >> 2;
        int rowY = contentY + (contentHeight >> 1);
        MenuItem soundItem = MenuItem.button(soundX, rowY, 3, soundAnim, soundKey, soundAction);
        screen.items.addElement(soundItem);
        if (vibraEnabled) {
            String vibraKey = Settings.vibraOn ? "skVibraOn" : "skVibraOff";
            int vibraAction = Settings.vibraOn ? 66 : 67;
            int vibraAnim = Settings.vibraOn ? 11 : 10;
            MenuItem vibraItem = MenuItem.button(screen.width - (screen.width >> 2), rowY, 3, vibraAnim, vibraKey,
                    vibraAction);
            screen.items.addElement(vibraItem);
        }
        MenuItem menuItem = MenuItem.button(0, screen.height, 32, 3, "skMenu", 81);
        screen.items.addElement(menuItem);
        MenuItem replayItem = MenuItem.button(screen.width >> 1, screen.height, 33, 3, "skReplay", 76);
        screen.items.addElement(replayItem);
        MenuItem continueItem = MenuItem.button(screen.width, screen.height, 40, 3, "skCont", 79);
        screen.items.addElement(continueItem);
        if (PlayerStats.debugMode) {
            MenuItem winItem = MenuItem.button(screen.width, screen.height >> 1, 40, 3,
                    "!!!\u041f\u041e\u0411\u0415\u0414\u0410!!!", 244);
            screen.items.addElement(winItem);
        }
        KeyState.release(0);
        if (PlayerStats.debugMode) {
            screen.items.addElement(MenuItem.textButton(screen.width >> 1, 0, 17, 3, "+5000$", 65531));
            screen.items.addElement(MenuItem.textButton(0, 0, 20, 3, "+1000$", 65532));
            screen.items.addElement(MenuItem.textButton(screen.width, 0, 24, 3, "+10000$", 65530));
        }
        return screen;
    }

    private static MenuScreen profileMenu() {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(16));
        screen.screenType = 33;
        screenId = 33;
        screen.items = new Vector<>();
        String[] names = Profiles.getNames();
        screen.items.addElement(MenuItem.label(0, 0, screen.width, MenuScreen.contentY, Lang.get("skProfile"), 3, 0));
        // Rows are a fifth of the content height. Each profile gets a selection hotspot (114 +
        // slot) and, when more than one profile exists, a delete key (119 + slot).
        int rowStep = contentHeight / 5;
        int rowH = Animation.getHeight(2, 0);
        int rowOffset = rowStep - rowH >> 1;
        int y = MenuScreen.contentY;
        int deleteW = screen.width >> 3;
        for (int slot = 0; slot < names.length; slot++) {
            screen.items.addElement(MenuItem.hotspot(0, y + rowOffset, screen.width - deleteW, rowH, slot + 114));
            if (names.length > 1) {
                screen.items.addElement(MenuItem.textButton(screen.width - deleteW, y + (rowStep >> 1), 3, 4, "X", slot + 119));
            }
            y += rowStep;
        }
        // Back appears only when at least one profile exists.
        screen.items.addElement(MenuItem.button(screen.width, screen.height, 40, 5, "skCrtPrfl", 113));
        if (names.length > 0) {
            screen.items.addElement(MenuItem.button(0, screen.height, 32, 3, "skBack", 112));
        }
        return screen;
    }

    private static MenuScreen nameEntry() {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(14));
        screen.screenType = 34;
        screenId = 34;
        screen.items = new Vector<>();
        screen.items.addElement(MenuItem.label(0, 0, screen.width, contentY, Lang.get("skProfile"), 3, 0));
        // The input strip and its white underline are drawn into this screen's backdrop image.
        Graphics graphics = screen.backdrop.image.getGraphics();
        int rowW = Animation.getWidth(2, 1);
        int rowH = Animation.getHeight(2, 1);
        int fieldY = contentY + (rowH >> 2);
        for (int x = 0; x < screen.width; x += rowW) {
            Animation.drawFrame(graphics, x, fieldY, 2, 1);
        }
        graphics.setColor(16777215);
        graphics.fillRect(0, fieldY + (rowH >> 2) + rowH, screen.width, 2);
        playerName = "PLAYER";
        nameCursorY = fieldY + (rowH >> 1);
        int keyW = Animation.getWidth(4, 0);
        int keyH;
        // The keyboard sits at the bottom of the content area, one key height per row. Letter rows
        // use frame 0 of animation 4 as the key size; the last row uses frame 0 of animation 3.
        int keyboardH = (keyH = Animation.getHeight(4, 0)) * keyRows.length;
        int key = 0;
        for (int row = 0; row < keyRows.length; row++) {
            int y = contentY + contentHeight - keyboardH + keyH * row;
            if (row < keyRows.length - 1) {
                int rowWidth = keyW * keyRows[row].length;
                int x = screen.width - rowWidth >> 1;
                for (int col = 0; col < keyRows[row].length; col++) {
                    screen.items.addElement(MenuItem.keyButton(x, y, 20, 4, "" + keyChars.charAt(key), key + 160));
                    x += keyW;
                    key++;
                }
            } else {
                // Last row holds the wide OK, SPACE and CLEAR keys
                int rowWidth = Animation.getWidth(3, 0) * keyRows[row].length;
                int x = screen.width - rowWidth >> 1;
                for (int col = 0; col < keyRows[row].length; col++) {
                    screen.items.addElement(MenuItem.keyButton(x, y, 20, 3, keyRows[row][col], key + 160));
                    x += Animation.getWidth(3, 0);
                    key++;
                }
            }
        }
        return screen;
    }

    /**
     * Builds a Yes/No dialog over this screen without showing it. The text fills the frame less
     * the button row, with No (noAction) at bottom left and Yes (yesAction) at bottom right.
     * screenId is left unchanged.
     */
    private MenuScreen confirm(String text, int yesAction, int noAction) {
        MenuScreen screen;
        (screen = new MenuScreen(this)).screenType = 35;
        screen.items = new Vector<>();
        int frameW = Animation.getWidth(22, 0);
        int frameH = Animation.getHeight(22, 0);
        int frameX = width - frameW >> 1;
        int frameY = height - frameH >> 1;
        int inset = Animation.getWidth(21, 3);
        int buttonH = Animation.getHeight(3, 0);
        screen.items.addElement(MenuItem.label(frameX + inset, frameY + inset, frameW - (inset << 1),
                frameH - (inset << 1) - buttonH, text, 3, 0));
        screen.items.addElement(MenuItem.button(frameX + inset, frameY + frameH - inset, 36, 3, "skNo", noAction));
        screen.items.addElement(MenuItem.button(frameX + frameW - inset, frameY + frameH - inset, 40, 3, "skYes", yesAction));
        return screen;
    }

    private MenuScreen message(String text, int action) {
        // Message dialog with this screen as owner.
        return message(this, text, action);
    }

    /**
     * OK dialog over owner. drawWrapped with null graphics measures the text height, and text
     * taller than the space becomes scrolling text. OK carries action.
     */
    public static MenuScreen message(SpriteLayer owner, String text, int action) {
        MenuScreen screen;
        (screen = new MenuScreen(owner)).screenType = 36;
        screenId = 36;
        screen.items = new Vector<>();
        int frameW = Animation.getWidth(22, 0);
        int frameH = Animation.getHeight(22, 0);
        int frameX = owner.width - frameW >> 1;
        int frameY = owner.height - frameH >> 1;
        int inset = Animation.getWidth(21, 3);
        int buttonH = Animation.getHeight(3, 0);
        int textHeight = Main.fontA.drawWrapped(null, text, 0, frameX + inset, frameY + inset, frameW - (inset << 1),
                frameH - (inset << 1) - buttonH, 0);
        // Use a scrolling text when it does not fit into the dialog
        screen.items.addElement(textHeight <= frameH - (inset << 1) - buttonH
                ? MenuItem.label(frameX + inset, frameY + inset, frameW - (inset << 1), frameH - (inset << 1) - buttonH,
                        text, 3, 0)
                : MenuItem.scrollText(frameX + inset, frameY + inset, frameW - (inset << 1),
                        frameH - (inset << 1) - buttonH, text, 3, 0));
        screen.items.addElement(MenuItem.button(frameX + (frameW >> 1), frameY + frameH - inset, 33, 3, "skOK", action));
        return screen;
    }

    private static MenuScreen vipShop() {
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(15));
        screen.screenType = 49;
        screenId = 49;
        screen.items = new Vector<>();
        selectedVip = 209;
        int[] rect = Animation.getRect(13, 0);
        // The gap splits the width left after two item columns and two vipListTop margins into
        // quarters. The left column ends gap pixels left of the centre, and the right column
        // starts gap pixels right of it.
        int gap = screen.getWidth() - (rect[2] << 1) - (MenuScreen.vipListTop << 1) >> 2;
        int x = (screen.getWidth() >> 1) - rect[2] - gap;
        int y = MenuScreen.vipListTop;
        // Two columns of four VIP items
        for (int index = 0; index < 8; index++) {
            // Items that cannot be bought are skipped, but their row space stays, so each item
            // keeps its place.
            if (PlayerStats.canPurchase(index + 3)) {
                screen.items.addElement(MenuItem.iconButton(x, y, 13, vipNameKeys[index], index + 1, index + 209));
            }
            y += rect[3];
            if (index == 3) {
                y = MenuScreen.vipListTop;
                x = (screen.getWidth() >> 1) + gap;
            }
        }
        screen.items.addElement(MenuItem.button(0, screen.height, 32, 3, "skBack", 208));
        screen.items.addElement(MenuItem.button(screen.width, screen.height, 40, 3, "skBuy", 217));
        return screen;
    }

    /**
     * Draws the shop grid, balance, description box and inventory each frame. The inventory walk
     * matches the hit test in updateShop, so both must change together.
     */
    private void paintShop(Graphics graphics) {
        int count = shopSlots.length;
        int unlockedAnim = 6163;
        int lockedAnim = 6162;
        int frameOffset = 0;
        // Tab 1 shows perk frames 0 to 7 and tab 2 perk frames 8 to 16 with the perk animations;
        // tab 0 shows every weapon slot.
        if (inventoryTab == 1) {
            count = 8;
            unlockedAnim = 6161;
            lockedAnim = 6160;
            frameOffset = 0;
        } else if (inventoryTab == 2) {
            count = 9;
            unlockedAnim = 6161;
            lockedAnim = 6160;
            frameOffset = 8;
        }
        for (int slot = 0; slot < count; slot++) {
            // Column 2 of the slot chooses unlocked or locked art, and the selected slot gets the
            // highlight frame of 6159.
            int anim = shopSlots[slot][2] != 0 ? unlockedAnim : lockedAnim;
            Animation.drawFrame(graphics, shopSlots[slot][0], shopSlots[slot][1], anim, frameOffset + slot);
            if (selectedBuy == slot) {
                Animation.drawFrame(graphics, shopSlots[slot][0], shopSlots[slot][1], 6159, 0);
            }
        }
        Main.fontA.drawString(graphics, money + "$", moneyX, moneyY, 3);
        String text = Lang.get("sqSeller");
        int selected;
        // The description uses the buy selection if any, else the sell selection. With neither,
        // the seller text stays.
        if ((selected = selectedBuy != -1 ? selectedBuy : selectedSell) != -1) {
            String name;
            String description;
            int price;
            int amount;
            int owned;
            if (inventoryTab != 0) {
                // A buy selection on tab 2 counts from the tab, so 8 is added; a sell selection
                // already counts from the start of the array.
                int offset = inventoryTab == 2 ? 8 : 0;
                if (selectedBuy == -1) {
                    offset = 0;
                }
                name = Lang.perkNames[selected + offset];
                description = Lang.perkDescriptions[selected + offset];
                price = Game.perkPrices[selected + offset];
                amount = Game.perkAmounts[selected + offset];
                owned = shopCountsAlt[selected + offset];
            } else {
                name = Lang.weaponNames[selected];
                description = Lang.weaponDescriptions[selected];
                price = Game.weaponPrices[selected];
                amount = Game.weaponAmounts[selected];
                owned = shopCounts[selected];
            }
            if (selectedSell != -1) {
                // Selling a partial pack pays a proportional price
                if (amount > owned) {
                    price = owned * price / amount;
                    amount = owned;
                }
                price = Pricing.sellPrice(price);
            }
            if (selected != -1) {
                String[] parts = Lang.split(Lang.get("siPrice"), '#');
                text = name + "\n" + description + "\n" + parts[0] + price + parts[1] + amount + parts[2];
            }
        }
        graphics.setClip(infoX + 2, infoY, infoW - 4, infoH);
        int textHeight = Main.fontB.drawWrapped(graphics, text, -(textScroll >> 2), infoX + 2, infoY, infoW - 4, infoH, 6);
        // Scroll the description slowly down and quickly back up
        if (textScrollStep == 0) {
            textScrollStep = 2;
        }
        // textScroll counts quarter pixels, so +2 moves the text half a pixel per frame and -8 two
        // pixels. It turns back once the offset passes textHeight - infoH + half a line. With 100,
        // 60 and a 16-pixel font, that is 48 pixels, reached at textScroll 196.
        textScroll += textScrollStep;
        if (textHeight - infoH + (Main.fontB.getHeight() >> 1) < textScroll >> 2) {
            textScrollStep = -8;
        }
        if (textScroll < 0) {
            textScrollStep = 2;
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
        int[] counts = shopCounts;
        int itemCount = 14;
        int first = 0;
        int anim = 6163;
        if (inventoryTab == 1) {
            counts = shopCountsAlt;
            first = 0;
            anim = 6161;
            itemCount = 8;
        } else if (inventoryTab == 2) {
            counts = shopCountsAlt;
            first = 8;
            anim = 6161;
            itemCount = 9;
        }
        // Owned items are drawn four per row from the scroll offset. Only items with a count above
        // 0 take a place, and each new row adds slotH + slotGapY to invContentHeight.
        graphics.setClip(invX, invY, invW, invH - 3);
        int column = 0;
        int x = invX + slotGapX;
        int y = invY + slotGapY + invScroll;
        invContentHeight = slotH + (slotGapY << 1);
        for (int index = first; index < first + itemCount; index++) {
            if (counts[index] > 0) {
                Animation.drawFrame(graphics, x, y, anim, index);
                // The count goes under the item normally and at its corner in compact mode.
                if (!Main.compactMode) {
                    Main.fontC.drawString(graphics, "x" + counts[index], x + (slotW >> 1), y + slotH, 33);
                } else {
                    Main.fontC.drawString(graphics, "x" + counts[index], x, y, 20);
                }
                if (selectedSell == index) {
                    Animation.drawFrame(graphics, x, y, 6159, 0);
                }
                if (++column >= 4) {
                    x = invX + slotGapX;
                    y += slotH + slotGapY;
                    invContentHeight += slotH + slotGapY;
                    column = 0;
                } else {
                    x += slotW + slotGapX;
                }
            }
        }
        graphics.setClip(0, 0, width, height);
    }

    private static void clampInventoryScroll() {
        // Keeps invScroll between invH - invContentHeight and 0 when the content is taller than
        // the panel, else pins it at 0. With invH 100 and content 160, the range is -60 to 0.
        if (invScroll <= 0 && invContentHeight >= invH) {
            if (invScroll < invH - invContentHeight) {
                invScroll = invH - invContentHeight;
            }
            return;
        }
        invScroll = 0;
    }

    private void buySelected() {
        // A locked slot does nothing, not even the click sound; no selection shows a message.
        if (MenuScreen.selectedBuy != -1 && shopSlots[MenuScreen.selectedBuy][2] == 0) {
            return;
        }
        Main.playSound(42, false);
        if (MenuScreen.selectedBuy != -1) {
            int index = MenuScreen.selectedBuy;
            int price;
            int amount;
            int[] counts;
            // Tab 2 selections count from the tab, so 8 is added before the perk tables and stock
            // are read.
            if (shopTab != 0) {
                if (shopTab == 2) {
                    index += 8;
                }
                price = Game.perkPrices[index];
                amount = Game.perkAmounts[index];
                counts = shopCountsAlt;
            } else {
                price = Game.weaponPrices[index];
                amount = Game.weaponAmounts[index];
                counts = shopCounts;
            }
            // A price above the balance shows a message; otherwise the whole pack is added and
            // paid for.
            if (price > money) {
                message(this, Lang.get("siLackM"), 135).show();
                return;
            }
            purchasePending = true;
            counts[index] += amount;
            money -= price;
            Main.playSound(37, false);
            trackPurchase();
        } else {
            message(this, Lang.get("siNeedSel"), 135).show();
        }
    }

    private void sellSelected() {
        Main.playSound(42, false);
        // selectedSell already indexes the stock array, so no tab offset is added.
        if (MenuScreen.selectedSell != -1) {
            int index = MenuScreen.selectedSell;
            purchasePending = true;
            int price;
            int amount;
            int[] counts;
            if (inventoryTab != 0) {
                price = Game.perkPrices[index];
                amount = Game.perkAmounts[index];
                counts = shopCountsAlt;
            } else {
                price = Game.weaponPrices[index];
                amount = Game.weaponAmounts[index];
                counts = shopCounts;
            }
            // A full pack pays the sell price and removes amount; a partial pack pays in
            // proportion and empties the stock. With a sell price of 150 per pack of 3 and 2
            // owned, that pays 100.
            int sellPrice = Pricing.sellPrice(price);
            if (counts[index] >= amount) {
                money += sellPrice;
                counts[index] -= amount;
                Main.playSound(31, false);
            } else {
                money += counts[index] * sellPrice / amount;
                counts[index] = 0;
                Main.playSound(31, false);
            }
            if (shopTab == 0) {
                // Sales are tracked by the sold item's index, counted from the tab's first perk
                // on perk tabs. Tracking never affects the sale itself.
                switch (MenuScreen.selectedSell) {
                    case 0:
                        Platform.track("/SellbonusRegular");
                        break;
                    case 1:
                        Platform.track("/SellbonusBomb+1");
                        break;
                    case 2:
                        Platform.track("/SellbonusBomb+2");
                        break;
                    case 3:
                        Platform.track("/SellbonusBomb+3");
                        break;
                    case 4:
                        Platform.track("/SellbonusDetonator");
                        break;
                    case 5:
                        Platform.track("/SellbonusDetonator+2");
                        break;
                    case 6:
                        Platform.track("/SellbonusDetonator+3");
                        break;
                    case 7:
                        Platform.track("/SellbonusOil");
                        break;
                    case 8:
                        Platform.track("/SellbonusNapalm");
                        break;
                    case 9:
                        Platform.track("/SellbonusAcid");
                        break;
                    case 10:
                        Platform.track("/SellbonusMega");
                        break;
                    case 11:
                        Platform.track("/SellbonusGuided");
                        break;
                    case 12:
                        Platform.track("/SellbonusNuke");
                        break;
                    case 13:
                        Platform.track("/SellbonusNeutron");
                        return;
                    default:
                        return;
                }
            } else if (shopTab == 1) {
                switch (selectedSell) {
                    case 0:
                        Platform.track("/SellbonusAid");
                        break;
                    case 1:
                        Platform.track("/SellbonusAid+");
                        break;
                    case 2:
                        Platform.track("/SellbonusShield");
                        break;
                    case 3:
                        Platform.track("/SellbonusShield+");
                        break;
                    case 4:
                        Platform.track("/SellbonusBumper");
                        break;
                    case 5:
                        Platform.track("/SellbonusKamikaze");
                        break;
                    case 6:
                        Platform.track("/SellbonusKamikaze+");
                        break;
                    case 7:
                        Platform.track("/SellbonusField");
                        return;
                    default:
                        return;
                }
            } else if (shopTab == 2) {
                switch (selectedSell - 8) {
                    case 0:
                        Platform.track("/SellbonusSkates");
                        return;
                    case 1:
                        Platform.track("/SellbonusSkates+");
                        return;
                    case 2:
                        Platform.track("/Sellbonus2bombs");
                        return;
                    case 3:
                        Platform.track("/Sellbonus3bombs");
                        return;
                    case 4:
                        Platform.track("/SellbonusTrap");
                        return;
                    case 5:
                        Platform.track("/SellbonusWeb");
                        return;
                    case 6:
                        Platform.track("/SellbonusUnlimited");
                        return;
                    case 7:
                        Platform.track("/SellbonusWall");
                        return;
                    case 8:
                        Platform.track("/SellbonusTeleport");
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        message(this, Lang.get("siUnknowSell"), 135).show();
    }

    // Unlocks the selected shop slot for 1000$
    private static void unlockSelected() {
        // Takes the 1000 unlock price, marks the slot unlocked, sets its bit in the tab's unlock
        // mask and saves the profile. For slot 5 on tab 0, the mask gains 1 << 5 = 32.
        money -= 1000;
        shopSlots[selectedBuy][2] = 1;
        if (shopTab == 0) {
            PlayerStats.instance.weaponUnlocks |= 1 << selectedBuy;
        } else if (shopTab == 1) {
            PlayerStats.instance.perkUnlocks |= 1 << selectedBuy;
        } else if (shopTab == 2) {
            PlayerStats.instance.morePerkUnlocks |= 1 << selectedBuy;
        }
        PlayerStats.instance.save();
        trackPurchase();
    }

    // Shows the pressed state of the button with the given action
    private void pressButton(int action) {
        // Shows the pressed state by jumping the first button with that action to the last frame
        // of its animation.
        int size = items.size();
        for (int index = 0; index < size; index++) {
            MenuItem item;
            if ((item = (MenuItem) items.elementAt(index)).action == action) {
                item.frame = Animation.getFrameCount(item.anim) - 1;
                return;
            }
        }
    }

    /**
     * Swaps the animation of the first button with that action and restarts it at frame 0.
     */
    private void setButtonAnim(int action, int anim) {
        int size = items.size();
        for (int index = 0; index < size; index++) {
            MenuItem item;
            if ((item = (MenuItem) items.elementAt(index)).action == action) {
                item.anim = anim;
                item.frame = 0;
                return;
            }
        }
    }

    private void updateShop() {
        // Pending dialog requests come first and return, so each runs alone in its frame. The
        // unlock after a top-up runs once, and only with 1000 or more.
        if (noMoneyPending) {
            noMoneyPending = false;
            confirm(Lang.get("sqNoMoney"), 139, 135).show();
            return;
        }
        if (addMoneyPending) {
            addMoneyPending = false;
            unlockAfterTopUp = true;
            addMoneyScreen().show();
            return;
        }
        if (unlockAfterTopUp) {
            unlockAfterTopUp = false;
            if (money >= 1000) {
                unlockSelected();
            }
        }
        // A tap inside the grid tests every slot. An unlocked slot is selected by the first tap
        // and bought by a second tap on it.
        if (Main.rootScreen.wasTapped() && Main.rootScreen.pointerX >= shopX && Main.rootScreen.pointerY >= shopY && Main.rootScreen.pointerX <= shopX + gridW
                && Main.rootScreen.pointerY <= shopY + gridH) {
            int count = shopSlots.length;
            for (int slot = 0; slot < count; slot++) {
                if (Main.rootScreen.pointerX >= shopSlots[slot][0] && Main.rootScreen.pointerY >= shopSlots[slot][1]
                        && Main.rootScreen.pointerX <= shopSlots[slot][0] + slotW && Main.rootScreen.pointerY <= shopSlots[slot][1] + slotH) {
                    if (shopSlots[slot][2] != 0) {
                        // A second tap on the selected item buys it
                        if (selectedBuy == slot) {
                            buySelected();
                            pressButton(150);
                        } else {
                            selectedBuy = slot;
                            selectedSell = -1;
                            setButtonAnim(150, 6151);
                            setButtonAnim(151, 6154);
                            Main.playSound(36, false);
                        }
                    } else if (money < 1000 && !PlayerStats.canPurchase(2) && !PlayerStats.canPurchase(1)
                            && !PlayerStats.canPurchase(0)) {
                        // A locked slot with under 1000 and no money offer to buy only shows
                        // information, but still becomes the selection.
                        message(this, Dictionary.get("sqUnlockShopItem1"), 135).show();
                        selectedBuy = slot;
                        selectedSell = -1;
                        setButtonAnim(150, 6151);
                        setButtonAnim(151, 6154);
                    } else {
                        // Otherwise a locked slot asks to unlock for 1000 (yes 138, no 135) and
                        // becomes the selection.
                        String[] parts = Lang.split(Dictionary.get("sqUnlockShopItem"), '$');
                        confirm(parts[0] + 1000 + parts[1], 138, 135).show();
                        selectedBuy = slot;
                        selectedSell = -1;
                        setButtonAnim(150, 6151);
                        setButtonAnim(151, 6154);
                    }
                }
            }
        }
        // Inside the inventory, drags scroll it by the pointer's vertical movement and the scroll
        // is clamped. A tap then walks the same layout as paintShop to find the item.
        if (Main.rootScreen.pointerX >= invX && Main.rootScreen.pointerY >= invY && Main.rootScreen.pointerX <= invX + invW
                && Main.rootScreen.pointerY <= invY + invH) {
            if (Main.rootScreen.isDragging()) {
                invScroll += Main.rootScreen.pointerY - Main.rootScreen.lastPointerY;
            }
            clampInventoryScroll();
            if (Main.rootScreen.wasTapped()) {
                int[] counts = shopCounts;
                int itemCount = 14;
                int first = 0;
                if (inventoryTab == 1) {
                    counts = shopCountsAlt;
                    itemCount = 8;
                    first = 0;
                } else if (inventoryTab == 2) {
                    counts = shopCountsAlt;
                    itemCount = 9;
                    first = 8;
                }
                int column = 0;
                int x = invX + slotGapX;
                int y = invY + slotGapY + invScroll;
                for (int index = first; index < first + itemCount; index++) {
                    if (counts[index] > 0) {
                        if (Main.rootScreen.pointerX >= x && Main.rootScreen.pointerY >= y && Main.rootScreen.pointerX <= x + slotW
                                && Main.rootScreen.pointerY <= y + slotH) {
                            // A second tap on the selected item sells it
                            if (selectedSell == index) {
                                sellSelected();
                                pressButton(151);
                            } else {
                                selectedSell = index;
                                selectedBuy = -1;
                                setButtonAnim(150, 6152);
                                setButtonAnim(151, 6153);
                            }
                        }
                        if (++column >= 4) {
                            x = invX + slotGapX;
                            y += slotH + slotGapY;
                            column = 0;
                        } else {
                            x += slotW + slotGapX;
                        }
                    }
                }
                return;
            }
        } else {
            clampInventoryScroll();
        }
    }

    // Tiles the shop panel background into the given area
    private static void drawShopPanel(Graphics graphics, int x, int y, int w, int h, int screenW, int screenH) {
        // Tiles frame 0 of 6166 over the rectangle under a clip, then restores the full-screen
        // clip.
        graphics.setClip(x, y, w, h);
        int tileW = Animation.getWidth(6166, 0);
        int tileH = Animation.getHeight(6166, 0);
        for (int offsetY = 0; offsetY < h; offsetY += tileH) {
            for (int offsetX = 0; offsetX < w; offsetX += tileW) {
                Animation.drawFrame(graphics, x + offsetX, y + offsetY, 6166, 0);
            }
        }
        graphics.setClip(0, 0, screenW, screenH);
    }

    /**
     * Reloads money and stock from their source and opens on tab 0.
     */
    public static MenuScreen openShop(int backAction, int tab, boolean fromCampaign) {
        return openShop(backAction, 0, fromCampaign, true);
    }

    private static MenuScreen openShop(int backAction, int tab, boolean fromCampaign, boolean reload) {
        // Shop music 7 starts only when it is not already playing, so tab switches keep it
        // running.
        if (!Main.isSoundPlaying(7)) {
            Main.stopSounds();
            Main.playSound(7, true);
        }
        // A reload binds the stock arrays to the game (campaign) or the profile and sets both
        // balances. Tab switches skip it and keep the working state.
        if (reload) {
            shopFromCampaign = fromCampaign;
            if (fromCampaign) {
                shopCounts = Game.current.weaponStock;
                shopCountsAlt = Game.current.perkStock;
                // In a game, the shop balance is cash plus earnings, and startMoney records it for
                // measuring spending.
                startMoney = money = Game.current.cash + Game.current.earnedCash;
                PlayerStats.instance.shopVisited = true;
            } else {
                shopCounts = PlayerStats.instance.counts;
                shopCountsAlt = PlayerStats.instance.itemCounts;
                startMoney = money = PlayerStats.instance.funds;
            }
        }
        MenuScreen.inventoryTab = tab;
        shopTab = tab;
        slotW = Animation.getWidth(6163, 0);
        slotH = Animation.getHeight(6163, 0);
        MenuScreen.textScroll = 0;
        textScrollStep = 0;
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(0));
        // Panels and labels are drawn straight into the new backdrop's image, which lastBackground
        // refers to.
        Graphics graphics = lastBackground.image.getGraphics();
        screen.screenType = 48;
        screenId = 48;
        screen.items = new Vector<>();
        int tabH = Animation.getHeight(6165, 0);
        gridW = Animation.getWidth(6165, 3);
        gridH = Animation.getHeight(6165, 3);
        // The grid starts a quarter slot from the left, below the title line and tab row. The
        // inventory is right-aligned with the same margin and shares the grid's bottom edge.
        MenuScreen.shopX = slotW >> 2;
        MenuScreen.shopY = Main.fontA.getHeight() + tabH;
        drawShopPanel(graphics, MenuScreen.shopX, MenuScreen.shopY, gridW, gridH, screen.width, screen.height);
        invW = Animation.getWidth(6165, 4);
        invH = Animation.getHeight(6165, 4);
        MenuScreen.invX = screen.width - MenuScreen.shopX - invW;
        MenuScreen.invY = MenuScreen.shopY + gridH - invH;
        drawShopPanel(graphics, MenuScreen.invX, MenuScreen.invY, invW, invH, screen.width, screen.height);
        int left = MenuScreen.shopX;
        int tabY = MenuScreen.shopY - tabH;
        int moneyBoxX = MenuScreen.shopX + Animation.getWidth(6157, 0);
        Main.fontA.drawString(graphics, Lang.get("skShop"), left, 0, 0);
        Main.fontA.drawString(graphics, Lang.get("skInv"), screen.width - left, 0, 8);
        Animation.drawFrame(graphics, left, tabY, 6165, shopTab);
        Animation.drawFrame(graphics, left, tabY, 6165, 3);
        infoW = Animation.getWidth(6156, 1);
        infoH = Animation.getHeight(6156, 1);
        infoX = Animation.getWidth(6158, 0) + Animation.getWidth(6156, 0);
        // The description box is centred vertically in the space below the inventory.
        infoY = MenuScreen.invY + invH + (screen.height - (MenuScreen.invY + invH) - infoH >> 1);
        Animation.drawFrame(graphics, 0, screen.height, 6158, 0);
        Animation.drawFrame(graphics, infoX, infoY, 6156, 0);
        Animation.drawFrame(graphics, infoX, infoY, 6156, 1);
        bottomRightX = screen.width - moneyBoxX;
        bottomRightY = tabY;
        Animation.drawFrame(graphics, screen.width - moneyBoxX, tabY, 6157, 0);
        topRightX = screen.width - moneyBoxX;
        if (Main.compactMode) {
            topRightX -= 8;
        }
        topRightY = 0;
        Animation.drawFrame(graphics, topRightX, 0, 6155, 0);
        // The description box shrinks by 4 pixels on each side after its frame is drawn.
        infoX += 4;
        infoW -= 8;
        infoY += 4;
        infoH -= 8;
        moneyX = screen.width - moneyBoxX + (Animation.getWidth(6157, 0) >> 1);
        moneyY = tabY + (Animation.getHeight(6157, 0) >> 1);
        int invLeft = MenuScreen.invX;
        int invTabY = MenuScreen.invY - tabH;
        Animation.drawFrame(graphics, invLeft, invTabY, 6165, MenuScreen.inventoryTab);
        Animation.drawFrame(graphics, invLeft, invTabY, 6165, 4);
        int gridLeft = MenuScreen.shopX;
        int gridTop = MenuScreen.shopY;
        shopSlots = new int[0][];
        selectedSell = -1;
        selectedBuy = -1;
        int slot = 0;
        int itemCount = 14;
        int[] unlockLevels = Game.weaponUnlockLevels;
        int offset = 0;
        int unlockMask = PlayerStats.instance.weaponUnlocks;
        if (shopTab == 1) {
            itemCount = 8;
            unlockLevels = Game.perkUnlockLevels;
            offset = 0;
            unlockMask = PlayerStats.instance.perkUnlocks;
        } else if (shopTab == 2) {
            itemCount = 9;
            unlockLevels = Game.perkUnlockLevels;
            offset = 8;
            unlockMask = PlayerStats.instance.morePerkUnlocks;
        }
        shopSlots = new int[itemCount][3];
        // The spare grid space is split into five gaps around four slots. For gridW 200 and
        // 40-pixel slots each gap is 8, and column c starts at left + 8(c + 1) + 40c.
        slotGapX = (gridW - (slotW << 2)) / 5;
        slotGapY = (gridH - (slotH << 2)) / 5;
        int progress = PlayerStats.instance.chapter * 20 + PlayerStats.instance.level;
        // Lay the shop items out on a 4x4 grid; column 2 marks them unlocked
        for (int row = 0; row < 4; row++) {
            int col = 0;
            while (col < 4) {
                if (slot < itemCount) {
                    shopSlots[slot][0] = gridLeft + slotGapX * (col + 1) + slotW * col;
                    shopSlots[slot][1] = gridTop + slotGapY * (row + 1) + slotH * row;
                    // A slot is unlocked once progress (chapter * 20 + level) reaches its unlock
                    // level, or when its bit is set in the tab's unlock mask.
                    shopSlots[slot][2] = unlockLevels[offset + slot] > progress && (unlockMask & 1 << slot) == 0 ? 0 : 1;
                }
                col++;
                slot++;
            }
        }
        // Frames 5 to 7 of 6165 give the tab hit areas. Each tab gets a hotspot over the shop (144
        // to 146) and one over the inventory (147 to 149).
        int[] tabRect = Animation.getRect(6165, 5);
        screen.items.addElement(MenuItem.hotspot(MenuScreen.shopX + tabRect[0], MenuScreen.shopY - tabH, tabRect[2], tabH, 144));
        screen.items.addElement(MenuItem.hotspot(MenuScreen.invX + tabRect[0], MenuScreen.invY - tabH, tabRect[2], tabH, 147));
        int[] tabRect1 = Animation.getRect(6165, 6);
        screen.items.addElement(MenuItem.hotspot(MenuScreen.shopX + tabRect1[0], MenuScreen.shopY - tabH, tabRect1[2], tabH, 145));
        screen.items.addElement(MenuItem.hotspot(MenuScreen.invX + tabRect1[0], MenuScreen.invY - tabH, tabRect1[2], tabH, 148));
        int[] tabRect2 = Animation.getRect(6165, 7);
        screen.items.addElement(MenuItem.hotspot(MenuScreen.shopX + tabRect2[0], MenuScreen.shopY - tabH, tabRect2[2], tabH, 146));
        screen.items.addElement(MenuItem.hotspot(MenuScreen.invX + tabRect2[0], MenuScreen.invY - tabH, tabRect2[2], tabH, 149));
        screen.items.addElement(MenuItem.button(screen.width >> 1, MenuScreen.shopY - tabH, 17, 6152, "skBuy", 150));
        screen.items.addElement(MenuItem.button(screen.width >> 1, MenuScreen.shopY + gridH, 33, 6154, "skSell", 151));
        buyRowY = MenuScreen.shopY - tabH + (gridH + tabH >> 1);
        // Add Money appears only on non-trial builds with at least one money offer to buy.
        if (!AppInfo.isTrial() && (PlayerStats.canPurchase(2) || PlayerStats.canPurchase(1) || PlayerStats.canPurchase(0))) {
            screen.items.addElement(MenuItem.button(screen.width >> 1, buyRowY, 3, 6150, "skAddMon", 152));
        }
        MenuScreen.shopBackId = backAction;
        screen.items.addElement(MenuItem.button(screen.width, screen.height, 40, 3, "skBack", backAction));
        Main.playSound(35, false);
        return screen;
    }

    private MenuScreen addMoneyScreen() {
        MenuScreen screen;
        (screen = new MenuScreen(this)).screenType = 37;
        screenId = 37;
        screen.items = new Vector<>();
        // Offers sit at a quarter, a half and three quarters of the width on the shop's add-money
        // row. Each appears only when its product can be bought, and back (154) returns to the
        // shop.
        int x = screen.width >> 2;
        int centerY = MenuScreen.buyRowY;
        int size = Animation.getWidth(6144, 0);
        if (PlayerStats.canPurchase(0)) {
            screen.items.addElement(MenuItem.button(x - (size >> 1), centerY - (size >> 1), 20, 6148, null, 155));
            screen.items.addElement(MenuItem.label(x - (size >> 1), centerY - (size >> 1), size, size, "+1000$", 3, 0));
        }
        int x1 = x + (screen.width >> 2);
        int size1 = Animation.getWidth(6144, 1);
        if (PlayerStats.canPurchase(1)) {
            screen.items.addElement(MenuItem.sprite(x1 - (size1 >> 1), centerY - (size1 >> 1), 20, 6144, 3));
            int[] rect = Animation.getRect(6144, 3);
            screen.items.addElement(MenuItem.scrollText(x1 - (size1 >> 1) + rect[0], centerY - (size1 >> 1) + rect[1],
                    rect[2], rect[3], Dictionary.get("GRATIS30"), 3, 0));
            screen.items.addElement(MenuItem.button(x1 - (size1 >> 1), centerY - (size1 >> 1), 20, 6147, null, 156));
            screen.items.addElement(MenuItem.label(x1 - (size1 >> 1), centerY - (size1 >> 1), size1, size1, "+5000$", 3, 0));
        }
        int x2 = x1 + (screen.width >> 2);
        int size2 = Animation.getWidth(6144, 2);
        if (PlayerStats.canPurchase(2)) {
            screen.items.addElement(MenuItem.sprite(x2 - (size2 >> 1), centerY - (size2 >> 1), 20, 6144, 4));
            int[] rect = Animation.getRect(6144, 4);
            screen.items.addElement(MenuItem.scrollText(x2 - (size2 >> 1) + rect[0], centerY - (size2 >> 1) + rect[1],
                    rect[2], rect[3], Dictionary.get("GRATIS50"), 3, 0));
            screen.items.addElement(MenuItem.button(x2 - (size2 >> 1), centerY - (size2 >> 1), 20, 6146, null, 157));
            screen.items.addElement(MenuItem.label(x2 - (size2 >> 1), centerY - (size2 >> 1), size2, size2, "+25000$", 3, 0));
        }
        screen.items.addElement(MenuItem.button(screen.width, screen.height, 40, 3, "skBack", 154));
        // The free-offer button needs platform 1, no premium and an available free offer.
        if (Main.platform == 1 && !premium && PlayerStats.hasFreeOffer()) {
            screen.items.addElement(MenuItem.button(2, 2, 20, 6149, null, 158));
        }
        return screen;
    }

    public static void hideAd() {
        // The ad in slot 0 stays on the main menu (id 4) and is hidden elsewhere.
        if (AdView.isReady(0) && screenId != 4 && AdView.isShown(0)) {
            AdView.hide(0);
        }
    }

    public static void showAd() {
        if (AdView.isReady(0) && !AdView.isShown(0)) {
            // Shows the ad in slot 0 when it is ready and not already shown.
            AdView.show(0, 2, 2, 20);
        }
    }

    public static void resetAd() {
        if (AdView.isReady(0)) {
            AdView.setState(0, -1);
        }
    }

    private static void trackPurchase() {
        // Sends one analytics event naming the bought item by tab and by selectedBuy, which counts
        // from the tab's first slot. The prefix tells campaign from survival, so Game.current must
        // exist.
        String prefix = Game.current.campaignMode ? "/Camp/" : "/Survival/";
        if (shopTab == 0) {
            switch (selectedBuy) {
                case 0:
                    Platform.track(prefix + "BuybonusRegular");
                    return;
                case 1:
                    Platform.track(prefix + "BuybonusBomb+1");
                    return;
                case 2:
                    Platform.track(prefix + "BuybonusBomb+2");
                    return;
                case 3:
                    Platform.track(prefix + "BuybonusBomb+3");
                    return;
                case 4:
                    Platform.track(prefix + "BuybonusDetonator");
                    return;
                case 5:
                    Platform.track(prefix + "BuybonusDetonator+2");
                    return;
                case 6:
                    Platform.track(prefix + "BuybonusDetonator+3");
                    return;
                case 7:
                    Platform.track(prefix + "BuybonusOil");
                    return;
                case 8:
                    Platform.track(prefix + "BuybonusNapalm");
                    return;
                case 9:
                    Platform.track(prefix + "BuybonusAcid");
                    return;
                case 10:
                    Platform.track(prefix + "BuybonusMega");
                    return;
                case 11:
                    Platform.track(prefix + "BuybonusGuided");
                    return;
                case 12:
                    Platform.track(prefix + "BuybonusNuke");
                    return;
                case 13:
                    Platform.track(prefix + "BuybonusNeutron");
                    break;
                default:
                    break;
            }
            return;
        }
        if (shopTab == 1) {
            switch (selectedBuy) {
                case 0:
                    Platform.track(prefix + "BuybonusAid");
                    return;
                case 1:
                    Platform.track(prefix + "BuybonusAid+");
                    return;
                case 2:
                    Platform.track(prefix + "BuybonusShield");
                    return;
                case 3:
                    Platform.track(prefix + "BuybonusShield+");
                    return;
                case 4:
                    Platform.track(prefix + "BuybonusBumper");
                    return;
                case 5:
                    Platform.track(prefix + "BuybonusKamikaze");
                    return;
                case 6:
                    Platform.track(prefix + "BuybonusKamikaze+");
                    return;
                case 7:
                    Platform.track(prefix + "BuybonusField");
                    break;
                default:
                    break;
            }
            return;
        }
        if (shopTab == 2) {
            switch (selectedBuy) {
                case 0:
                    Platform.track(prefix + "BuybonusSkates");
                    return;
                case 1:
                    Platform.track(prefix + "BuybonusSkates+");
                    return;
                case 2:
                    Platform.track(prefix + "Buybonus2bombs");
                    return;
                case 3:
                    Platform.track(prefix + "Buybonus3bombs");
                    return;
                case 4:
                    Platform.track(prefix + "BuybonusTrap");
                    return;
                case 5:
                    Platform.track(prefix + "BuybonusWeb");
                    return;
                case 6:
                    Platform.track(prefix + "BuybonusUnlimited");
                    return;
                case 7:
                    Platform.track(prefix + "BuybonusWall");
                    return;
                case 8:
                    Platform.track(prefix + "BuybonusTeleport");
                    break;
                default:
                    break;
            }
        }
    }

    public static void trackBonusUse(boolean weapon, int index) {
        // Weapon uses map indexes 0 to 14 and other bonuses 0 to 23; other indexes send nothing.
        String prefix = Game.current.campaignMode ? "/Camp/" : "/Survival/";
        if (weapon) {
            switch (index) {
                case 0:
                    Platform.track(prefix + "UsebonusRegular");
                    return;
                case 1:
                    Platform.track(prefix + "UsebonusBomb+1");
                    return;
                case 2:
                    Platform.track(prefix + "UsebonusBomb+2");
                    return;
                case 3:
                    Platform.track(prefix + "UsebonusBomb+3");
                    return;
                case 4:
                    Platform.track(prefix + "UsebonusDetonator");
                    return;
                case 5:
                    Platform.track(prefix + "UsebonusDetonator+2");
                    return;
                case 6:
                    Platform.track(prefix + "UsebonusDetonator+3");
                    return;
                case 7:
                    Platform.track(prefix + "UsebonusOil");
                    return;
                case 8:
                    Platform.track(prefix + "UsebonusNapalm");
                    return;
                case 9:
                    Platform.track(prefix + "UsebonusAcid");
                    return;
                case 10:
                    Platform.track(prefix + "UsebonusMega");
                    return;
                case 11:
                    Platform.track(prefix + "UsebonusGuided");
                    return;
                case 12:
                    Platform.track(prefix + "UsebonusNuke");
                    return;
                case 13:
                    Platform.track(prefix + "UsebonusNeutron");
                    return;
                case 14:
                    Platform.track(prefix + "UsebonusVIPTotal");
                    break;
                default:
                    break;
            }
            return;
        }
        switch (index) {
            case 0:
                Platform.track(prefix + "UsebonusAid");
                return;
            case 1:
                Platform.track(prefix + "UsebonusAid+");
                return;
            case 2:
                Platform.track(prefix + "UsebonusShield");
                return;
            case 3:
                Platform.track(prefix + "UsebonusShield+");
                return;
            case 4:
                Platform.track(prefix + "UsebonusBumper");
                return;
            case 5:
                Platform.track(prefix + "UsebonusKamikaze");
                return;
            case 6:
                Platform.track(prefix + "UsebonusKamikaze+");
                return;
            case 7:
                Platform.track(prefix + "UsebonusField");
                return;
            case 8:
                Platform.track(prefix + "UsebonusSkates");
                return;
            case 9:
                Platform.track(prefix + "UsebonusSkates+");
                return;
            case 10:
                Platform.track(prefix + "Usebonus2bombs");
                return;
            case 11:
                Platform.track(prefix + "Usebonus3bombs");
                return;
            case 12:
                Platform.track(prefix + "UsebonusTrap");
                return;
            case 13:
                Platform.track(prefix + "UsebonusWeb");
                return;
            case 14:
                Platform.track(prefix + "UsebonusUnlimited");
                return;
            case 15:
                Platform.track(prefix + "UsebonusWall");
                return;
            case 16:
                Platform.track(prefix + "UsebonusTeleport");
                return;
            case 17:
                Platform.track(prefix + "UsebonusVIPSpeed");
                return;
            case 18:
                Platform.track(prefix + "UsebonusVIPTouch");
                return;
            case 19:
                Platform.track(prefix + "UsebonusVIPFreeze");
                return;
            case 20:
                Platform.track(prefix + "UsebonusVIPSlow");
                return;
            case 21:
                Platform.track(prefix + "UsebonusVIPLife");
                return;
            case 22:
                Platform.track(prefix + "UsebonusVIPPack");
                return;
            case 23:
                Platform.track(prefix + "UsebonusVIPGod");
                break;
            default:
                break;
        }
    }

    private MenuScreen sendingScreen() {
        MenuScreen screen;
        (screen = new MenuScreen(this)).screenType = 51;
        // Sending dialog: a label only, with no buttons. advance runs the resultsMode job after
        // the countdown.
        screenId = 51;
        screen.items = new Vector<>();
        int frameW = Animation.getWidth(22, 0);
        int frameH = Animation.getHeight(22, 0);
        int frameX = width - frameW >> 1;
        int frameY = height - frameH >> 1;
        int inset = Animation.getWidth(21, 3);
        screen.items.addElement(MenuItem.label(frameX + inset, frameY + inset, frameW - (inset << 1), frameH - (inset << 1),
                Dictionary.get("SENDING"), 3, 0));
        return screen;
    }

    // Level number used in analytics paths; survival worlds are 81..84
    public static final int analyticsLevel() {
        // Campaign level = world * 20 + stage + 1, so world 1 stage index 4 gives 25. Survival
        // gives 80 + world + 1, so worlds 0 to 3 give 81 to 84.
        if (Game.current.campaignMode) {
            return PlayerStats.instance.elapsed * 20 + (PlayerStats.instance.timer + 1);
        }
        return 80 + (PlayerStats.instance.elapsed + 1);
    }

    public static final void track(String path) {
        Platform.track(path);
    }

    public static void showNotice(String title, String message, String smsNumber, String smsText, String link) {
        // Keeps the notice values for actions 248 and 249 and shows an About-style screen at once.
        // Title and message fall back to the About texts when null.
        smsParams = null;
        smsEnabled = false;
        smsParams = new String[4];
        smsParams[0] = message;
        smsParams[1] = smsNumber;
        smsParams[2] = smsText;
        smsParams[3] = link;
        // The SMS button needs both the number and the text.
        smsEnabled = smsNumber != null && smsText != null;
        supportEnabled = false;
        MenuScreen screen;
        (screen = new MenuScreen()).setBackdrop(createBackground(16));
        screen.screenType = 9;
        screenId = 9;
        screen.items = new Vector<>();
        screen.items.addElement(MenuItem.label(0, 0, screen.width, contentY,
                (AppInfo.isPatched() ? "." : "") + (title != null ? title : Lang.get("shmAbout"))
                        + (AppInfo.isTrial() ? "." : ""), 3, 0));
        int margin = Main.fontB.getHeight();
        screen.items.addElement(MenuItem.textBox(contentX + margin, contentY, contentWidth - (margin << 1), contentHeight,
                message != null ? message : Lang.get("stAbout"), 3, 0));
        screen.items.addElement(MenuItem.button(0, screen.height, 32, 3,
                Dictionary.get("skBack") + (AppInfo.isTrial() ? "." : ""), 248));
        if (smsEnabled) {
            screen.items.addElement(MenuItem.button(screen.width, screen.height, 40, 3, "SMS.", 249));
        }
        screen.show();
    }
}
