/*
 * Shows the achievements as a horizontally scrolling grid and unlocks achievements from player
 * statistics. layoutGrid derives the item size, gaps, visible area and maximum scroll from the
 * frame sizes and view fields, so it must run before paintGrid and updateScroll. Those two walk
 * the 101 ids column by column with the same geometry, so a tap hits the item that is drawn under
 * it. The check methods compare PlayerStats and the running Game against fixed thresholds and call
 * unlock. unlock awards an id only once and flags it in unlocked, so the grid highlights it and
 * layoutGrid scrolls to it.
 */
import javax.microedition.lcdui.Graphics;

public final class AchievementMenu {
   /**
    * Not assigned in this class. viewY and viewHeight only place the arrows; viewWidth also sizes
    * the gaps and stops drawing at the right edge.
    */
   public static int viewY;
   public static int viewWidth;
   public static int viewHeight;
   /**
    * Counts the successful unlock calls since the class was loaded.
    */
   static int unlockedCount;
   /**
    * One flag per achievement id 0..100, set by unlock for ids earned since the class loaded.
    * paintGrid draws an extra highlight under these, and layoutGrid scrolls to the first one.
    */
   static boolean[] unlocked;
   static int selectedIndex;
   /**
    * Horizontal pixel offset added to every column's x. 0 shows the first column and -maxScroll
    * the last full page; updateScroll eases values outside that range back.
    */
   static int scrollOffset;
   /**
    * Items fill a column of rowCount before the next column starts, so the 101 ids span 34
    * columns, of which columnCount fit between the arrows.
    */
   static int columnCount;
   static int rowCount;
   private static int horizontalGap;
   private static int verticalGap;
   private static int itemWidth;
   private static int itemHeight;
   private static int startX;
   /**
    * x of the right edge of the last visible column; columns reaching past it are pushed right
    * when drawn.
    */
   private static int scrollLimit;
   /**
    * Pixels needed to scroll from the first column to the point where the last column is the
    * rightmost visible one.
    */
   private static int maxScroll;
   private static int arrowWidth;
   private static int arrowY;

   static {
      unlockedCount = 0;
      unlocked = new boolean[101];
      selectedIndex = 0;
      scrollOffset = 0;
      columnCount = 6;
      rowCount = 3;
   }

   /**
    * Computes the grid geometry from the arrow and item frame sizes and the view and content area,
    * then scrolls to the first session unlock. It must run before paintGrid or updateScroll, and
    * again whenever those sizes change.
    */
   static void layoutGrid() {
      arrowWidth = Animation.getWidth(12, 0);
      int arrowHeight = Animation.getHeight(12, 0);
      arrowY = viewY + (viewHeight >> 1) - (arrowHeight >> 1);
      itemWidth = Animation.getWidth(7168, 0);
      itemHeight = Animation.getHeight(7168, 0);
      // Free width is split into columnCount + 1 equal gaps. For example, viewWidth 480, arrows 30
      // wide and items 50 wide give (480 - 60 - 300) / 7 = 17, and the remainder of the integer
      // division is left unused.
      horizontalGap = (viewWidth - (arrowWidth << 1) - itemWidth * columnCount) / (columnCount + 1);
      verticalGap = (MenuScreen.contentHeight - itemHeight * rowCount) / (rowCount + 1);
      int unlockedIndex = 0;
      startX = horizontalGap + arrowWidth + MenuScreen.contentX;
      scrollLimit = startX + columnCount * (horizontalGap + itemWidth) - horizontalGap;
      // Counts the columns beyond the visible ones, rounded up: 101 / 3 = 33 full columns, plus
      // one for the 2 leftover items, minus 6 visible, gives 28. It is then scaled to pixels, e.g.
      // 28 * (17 + 50) = 1876.
      maxScroll = 101 / rowCount - columnCount;
      if (101 % rowCount != 0) {
         ++maxScroll;
      }

      maxScroll *= horizontalGap + itemWidth;

      // scroll to the column of the first achievement unlocked in this session
      for(int offset = 0; unlockedIndex < 101; ++unlockedIndex) {
         // offset grows by one column step each time the index crosses a multiple of rowCount. For
         // example, a first flagged id of 7 sits in the third column, so scrollOffset becomes -2 *
         // (itemWidth + horizontalGap). With nothing flagged, scrollOffset and selectedIndex keep
         // their previous values.
         if (unlockedIndex != 0 && unlockedIndex % rowCount == 0) {
            offset += itemWidth + horizontalGap;
         }

         if (unlocked[unlockedIndex]) {
            scrollOffset = -offset;
            selectedIndex = unlockedIndex;
            // Ids in the last columns would scroll past the end, so the offset is clamped to the
            // last full page.
            if (scrollOffset < -maxScroll) {
               scrollOffset = -maxScroll;
            }
            break;
         }
      }

   }

   /**
    * Draws the icons column by column from the scrolled x, with the session highlight and
    * selection frame under each, then draws the scroll arrows. It reads the geometry that
    * layoutGrid computed.
    */
   static void paintGrid(Graphics graphics) {
      int row = 0;
      int x = startX + scrollOffset;
      int y = verticalGap + MenuScreen.contentY;

      for(int i = 0; i < 101; ++i) {
         int shift = 0;
         // Columns lying wholly left of the screen are not drawn but still advance the position.
         if (x + itemWidth >= 0) {
            int animId = 7169;
            int frameId = 0;
            // Earned ids show frame i of animation 7168; every other id shows frame 0 of 7169.
            if (PlayerStats.instance.hasAchievement(i)) {
               animId = 7168;
               frameId = i;
            }

            // columns outside the grid area are pushed further out
            if (x < startX) {
               // Subtraction binds before the shift, so the overshoot is doubled: a column 10 px
               // left of startX is drawn at startX - 30.
               shift = x - startX << 1;
            }

            // The right edge works the same way: a column 10 px past scrollLimit is drawn 20 px
            // further right. This test runs second, so it wins if both apply.
            if (x + itemWidth > scrollLimit) {
               shift = x + itemWidth - scrollLimit << 1;
            }

            // The draw order puts the session highlight and the selection frame beneath the icon.
            if (unlocked[i]) {
               Animation.drawFrame(graphics, x + shift, y, 10240, 0);
            }

            if (selectedIndex == i) {
               Animation.drawFrame(graphics, x + shift, y, 10241, 0);
            }

            Animation.drawFrame(graphics, x + shift, y, animId, frameId);
         }

         ++row;
         y += verticalGap + itemHeight;
         // After rowCount items the next column starts at the top. Drawing stops once a column
         // would start at or past viewWidth.
         if (row == rowCount) {
            row = 0;
            y = verticalGap + MenuScreen.contentY;
            x += itemWidth + horizontalGap;
            if (x >= viewWidth) {
               break;
            }
         }
      }

      // The left arrow appears only when scrolled away from the first column, and the right arrow
      // only while the last page is not yet reached.
      if (scrollOffset < 0) {
         Animation.drawFrame(graphics, 0, arrowY, 12, 0);
      }

      if (scrollOffset > -maxScroll) {
         Animation.drawFrame(graphics, viewWidth - arrowWidth, arrowY, 9, 0);
      }

   }

   /**
    * Called each frame. While dragging it follows the pointer. Otherwise, in priority order, it
    * eases overscroll back, applies fling velocity, handles a tap, or snaps to a column boundary.
    */
   static void updateScroll() {
      int delta;
      if (Main.rootScreen.isDragging()) {
         // Moving the pointer right raises scrollOffset and reveals earlier columns. Nothing is
         // clamped here, so a drag can overscroll both ends.
         delta = Main.rootScreen.pointerX - Main.rootScreen.lastPointerX;
         scrollOffset += delta;
      } else {
         int col;
         int x;
         int y;
         if (scrollOffset > 0) {
            // Eases back a quarter of the overshoot per call, at least 1 px, e.g. 10, 8, 6, 5, 4.
            // Velocity is zeroed so a fling cannot push further out.
            delta = scrollOffset / 4;
            if (delta == 0) {
               delta = 1;
            }

            scrollOffset -= delta;
            Main.rootScreen.velocity = 0;
         } else if (scrollOffset < -maxScroll) {
            // Same easing for overshoot past the last page. The quarter is taken of the negative
            // overshoot and made positive afterwards.
            delta = Math.abs((scrollOffset + maxScroll) / 4);
            if (delta == 0) {
               delta = 1;
            }

            scrollOffset += delta;
            Main.rootScreen.velocity = 0;
         } else if (Main.rootScreen.velocity != 0) {
            // Velocity is subtracted, so a positive velocity scrolls toward later columns.
            scrollOffset -= Main.rootScreen.velocity;
         } else if (Main.rootScreen.wasTapped()) {
            // Hit-tests the tap with the same column walk and edge shift as paintGrid, so the item
            // selected is the one drawn under the pointer. A tap on a gap leaves the selection
            // unchanged.
            col = 0;
            x = startX + scrollOffset;
            y = verticalGap + MenuScreen.contentY;

            for(int i = 0; i < 101; ++i) {
               int shift = 0;
               if (x + itemWidth >= 0) {
                  if (x < startX) {
                     shift = x - startX << 1;
                  }

                  if (x + itemWidth > scrollLimit) {
                     shift = x + itemWidth - scrollLimit << 1;
                  }

                  if (Main.rootScreen.pointerX >= x + shift && Main.rootScreen.pointerX <= x + shift + itemWidth && Main.rootScreen.pointerY >= y && Main.rootScreen.pointerY <= y + itemHeight) {
                     selectedIndex = i;
                     break;
                  }
               }

               ++col;
               y += verticalGap + itemHeight;
               if (col == rowCount) {
                  col = 0;
                  y = verticalGap + MenuScreen.contentY;
                  x += itemWidth + horizontalGap;
                  if (x >= viewWidth) {
                     break;
                  }
               }
            }
         } else {
            // snap to the nearest column
            delta = Math.abs(scrollOffset) % (itemWidth + horizontalGap);
            if (delta != 0) {
               if (delta > (itemWidth + horizontalGap) / 2) {
                  col = -((itemWidth + horizontalGap - delta) / 8);
                  if (col == 0) {
                     col = -1;
                  }
               } else {
                  col = delta / 8;
                  if (col == 0) {
                     col = 1;
                  }
               }

               scrollOffset += col;
            }
         }
      }

   }

   /**
    * Checks ids 22 and 23 from the multi-kill flags, and 28 to 33 from sums over the 80 per-level
    * scores and play counts. Each threshold is tested on its own, so a total of 250000 unlocks all
    * three score ids in one call.
    */
   static void checkTotalsAchievements() {
      int level;
      if (PlayerStats.instance.fourKillBlast) {
         unlock(22);
      }

      if (PlayerStats.instance.sevenKillBlast) {
         unlock(23);
      }

      int total = 0;
      for(level = 0; level < 80; ++level) {
         total += PlayerStats.instance.levelScores[level];
      }

      if (total >= 150000) {
         unlock(28);
      }

      if (total >= 200000) {
         unlock(29);
      }

      if (total >= 250000) {
         unlock(30);
      }

      total = 0;
      for(level = 0; level < 80; ++level) {
         total += PlayerStats.instance.levelPlayCounts[level];
      }

      if (total >= 2000) {
         unlock(31);
      }

      if (total >= 8000) {
         unlock(32);
      }

      if (total >= 16000) {
         unlock(33);
      }

   }

   /**
    * Checks lifetime thresholds on total score, kills, best values and single or summed entries of
    * totalWeaponsUsed and totalPerksUsed. Those arrays need at least 15 and 17 entries, since
    * indices up to 14 and 16 are read.
    */
   static void checkStatAchievements() {
      if (PlayerStats.instance.doubleSpecialKill) {
         unlock(24);
      }

      int stat;
      if (PlayerStats.instance.totalScore >= 20000000) {
         unlock(34);
      }

      if (PlayerStats.instance.totalScore >= 50000000) {
         unlock(35);
      }

      if (PlayerStats.instance.totalScore >= 100000000) {
         unlock(36);
      }

      int[] shots = PlayerStats.instance.totalWeaponsUsed;
      int[] hits = PlayerStats.instance.totalPerksUsed;
      stat = hits[0] + hits[1];
      if (stat >= 100) {
         unlock(44);
      }

      if (shots[0] >= 1000) {
         unlock(45);
      }

      if (shots[1] >= 1000) {
         unlock(46);
      }

      if (shots[2] >= 500) {
         unlock(47);
      }

      if (shots[3] >= 500) {
         unlock(48);
      }

      if (shots[7] >= 10) {
         unlock(49);
      }

      if (shots[11] >= 10) {
         unlock(50);
      }

      stat = shots[4] + shots[5] + shots[6];
      if (stat >= 500) {
         unlock(51);
      }

      if (shots[8] >= 100) {
         unlock(52);
      }

      if (shots[9] >= 100) {
         unlock(53);
      }

      if (shots[14] >= 500) {
         unlock(54);
      }

      if (shots[12] >= 10) {
         unlock(55);
      }

      if (shots[13] >= 100) {
         unlock(56);
      }

      stat = hits[8] + hits[9];
      if (stat >= 10) {
         unlock(57);
      }

      if (hits[12] >= 10) {
         unlock(58);
      }

      if (hits[13] >= 10) {
         unlock(59);
      }

      if (hits[15] >= 10) {
         unlock(60);
      }

      if (hits[16] >= 10) {
         unlock(61);
      }

      stat = hits[2] + hits[3];
      if (stat >= 150) {
         unlock(62);
      }

      if (hits[4] >= 10) {
         unlock(63);
      }

      stat = hits[6] + hits[5];
      if (stat >= 10) {
         unlock(64);
      }

      if (hits[7] >= 10) {
         unlock(65);
      }

      if (PlayerStats.instance.totalKills >= 3000) {
         unlock(89);
      }

      if (PlayerStats.instance.totalKills >= 5000) {
         unlock(90);
      }

      if (PlayerStats.instance.bestScore >= 9999000) {
         unlock(96);
      }

      if (PlayerStats.instance.bestLevelScore >= 999000) {
         unlock(95);
      }

      if (PlayerStats.instance.bestAccuracy >= 97) {
         unlock(97);
      }

   }

   /**
    * Runs the stat checks, then adds this run's bomber and monster kill counts to survivalKills
    * before testing it. Calling it twice for the same run therefore counts those kills twice.
    */
   static void checkProgressAchievements() {
      PlayerStats stats = PlayerStats.instance;
      checkStatAchievements();
      stats.survivalKills += stats.bomberKillCount + stats.monsterKillCount;
      int kills = stats.survivalKills;
      if (1000 <= kills) {
         unlock(73);
      }

      if (2500 <= kills) {
         unlock(74);
      }

      if (5000 <= kills) {
         unlock(75);
      }

      // Streak, score and distance are read from the running Game rather than from saved totals,
      // so these milestones must be reached within a single run.
      if (10 <= Game.current.streak) {
         unlock(76);
      }

      if (20 <= Game.current.streak) {
         unlock(77);
      }

      if (30 <= Game.current.streak) {
         unlock(78);
      }

      if (5000 <= Game.current.score) {
         unlock(79);
      }

      if (10000 <= Game.current.score) {
         unlock(80);
      }

      if (15000 <= Game.current.score) {
         unlock(81);
      }

      if (1000 <= Game.current.distance) {
         unlock(82);
      }

      if (5000 <= Game.current.distance) {
         unlock(83);
      }

      if (10000 <= Game.current.distance) {
         unlock(84);
      }

   }

   /**
    * Records the best result first. From stage index 4 on it then runs the totals and stat checks
    * and adds the per-level counters into lifetime totals, so each call adds the level's counts
    * again.
    */
   static void checkAllAchievements() {
      PlayerStats stats = PlayerStats.instance;
      stats.recordBest(Game.current.world, Game.current.stage, Game.current.elapsed);
      // If world * 20 + stage is below 4, only recordBest has run. For example, world 0 stage 3
      // gives 3 and checks nothing, while world 0 stage 4 gives 4 and checks everything.
      if (Game.current.world * 20 + Game.current.stage < 4) {
      } else {
         checkTotalsAchievements();
         checkStatAchievements();
         if (stats.chapter >= 4) {
            unlock(4);
         }

         stats.totalMonsterKills += stats.monsterKillCount;
         if (100 <= stats.totalMonsterKills) {
            unlock(17);
         }

         if (500 <= stats.totalMonsterKills) {
            unlock(18);
         }

         stats.totalBomberKills += stats.bomberKillCount;
         if (100 <= stats.totalBomberKills) {
            unlock(19);
         }

         if (200 <= stats.totalBomberKills) {
            unlock(20);
         }

         stats.totalBossKills += stats.bossKillCount;
         if (4 <= stats.totalBossKills) {
            unlock(21);
         }

         stats.totalDestroyed += stats.destroyedCount;
         if (5000 <= stats.totalDestroyed) {
            unlock(27);
         }

         if (stats.onlyWeapon7Used && !stats.noWeaponUsed) {
            unlock(10);
         }

         if (3500 <= Game.current.score) {
            unlock(37);
         }

         if (4500 <= Game.current.score) {
            unlock(38);
         }

         if (350 <= Game.current.distance) {
            unlock(39);
         }

         if (1500 <= Game.current.distance) {
            unlock(40);
         }

         if (stats.winStreak >= 10) {
            unlock(66);
         }

         if (stats.winStreak >= 20) {
            unlock(67);
         }

         if (stats.winStreak >= 30) {
            unlock(68);
         }

         // A result of -1 is excluded before comparing, so only other values can unlock ids 69 to
         // 71.
         int value = stats.averageTime(5);
         if (value != -1 && value <= 8) {
            unlock(69);
         }

         value = stats.averageTime(10);
         if (value != -1 && value <= 18) {
            unlock(70);
         }

         value = stats.averageTime(15);
         if (value != -1 && value <= 38) {
            unlock(71);
         }

         int count;
         if (stats.chapter >= 4) {
            count = 0;

            for(value = 0; value < 80; ++value) {
               // Each best time is truncated to whole multiples of 60000 before summing; a value
               // of 119999 adds only 1.
               count += stats.bestTimes[value] / 60000;
            }

            if (count <= 260) {
               unlock(72);
            }
         }

         if (stats.noWeaponUsed) {
            unlock(85);
         }

         if (stats.bestCombo >= 300) {
            unlock(86);
         }

         count = 0;

         // Counts how many of the 15 weapon slots were used at least once; 12 or more unlocks 87.
         for(value = 0; value < 15; ++value) {
            if (stats.weaponsUsed[value] > 0) {
               ++count;
            }
         }

         if (count >= 12) {
            unlock(87);
         }

         if (stats.bonusCount >= 100) {
            unlock(88);
         }

         if (stats.achievementsEarned >= 3) {
            unlock(99);
         }

         count = 0;

         // Counts the true entries of visited, whatever its length, and tests the count against
         // 35, 60 and 80.
         for(value = 0; value < stats.visited.length; ++value) {
            if (stats.visited[value]) {
               ++count;
            }
         }

         if (count >= 35) {
            unlock(41);
         }

         if (count >= 60) {
            unlock(42);
         }

         if (count >= 80) {
            unlock(43);
         }

         count = 0;

         // Counts earned ids among all 101. Exactly 100 means every other id is earned while 100
         // is not; once 100 is earned the count is 101 and unlock is not called.
         for(value = 0; value < 101; ++value) {
            if (PlayerStats.instance.hasAchievement(value)) {
               ++count;
            }
         }

         if (count == 100) {
            unlock(100);
         }

      }
   }

   /**
    * Reads PlayerStats, not the session-only unlocked array.
    */
   static boolean isUnlocked(int id) {
      return PlayerStats.instance.hasAchievement(id);
   }

   /**
    * Does nothing for an id that PlayerStats already reports as earned. Otherwise it counts the
    * id, plays sound 41, awards it through PlayerStats, flags it for the grid and tracks it with a
    * 1-based id, so id 0 tracks /achievements_got/1. Ids outside 0..100 fail at unlocked[id],
    * after the earlier side effects.
    */
   static void unlock(int id) {
      if (!PlayerStats.instance.hasAchievement(id)) {
         ++PlayerStats.instance.achievementsEarned;
         Main.playSoundLimited(41, false);
         PlayerStats.instance.awardItem(id);
         ++unlockedCount;
         unlocked[id] = true;
         new StringBuffer().append("Получили награду ").append(Dictionary.lookup("" + id)).toString();
         MenuScreen.track("/achievements_got/" + (id + 1));
      }

   }

   /**
    * Looks up the title with the decimal id as the key, e.g. 17 becomes the key 17.
    */
   static String getTitle(int id) {
      return Lang.get("" + id);
   }
}
