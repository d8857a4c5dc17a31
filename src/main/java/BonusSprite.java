/**
 * Timed object on the level map that loses time while enemies, which have kind 2, overlap it, and
 * that ends the level when released. Release shows the failure screen if the player has no time
 * left and the results screen otherwise. It starts with timeLimit, 5000, passed both to the
 * constructor and to setTimeLimit.
 */
public final class BonusSprite extends TileWalker {
   public static int timeLimit = 5000;

   public BonusSprite(int x, int y) {
      super(Game.current, timeLimit, -1, x, y, 9, SceneNode.createFrames(new GridSheet(Game.bonusSheet, 4, 1), new int[0], 1000), false);
      this.setTimeLimit(timeLimit);
   }

   public final void release() {
      super.release();
      if (Game.current.player.timeLeft <= 0) {
         MenuScreen.levelFailed().show();
         Main.stopSounds();
         Main.playSound(39, false);
         MenuScreen.track("/level" + MenuScreen.analyticsLevel() + "_end/death");
      } else {
         MenuScreen.resultsScreen(true).show();
         Main.stopSounds();
         Main.playSound(38, false);
      }

   }

   public final void update(int delta) {
      super.update(delta);
      boolean hit = false;

      for(int i = 0; i < this.map.entities[this.tileX][this.tileY].length; ++i) {
         TileWalker other = this.map.entities[this.tileX][this.tileY][i];
         if (other != null && other.kind == 2 && this.overlaps(other)) {
            // The drain scales with the enemy's damage and the frame time: damage 17 over a 40 ms
            // frame costs 17 * 40 * 10 / 1700 = 4. Integer division makes small products cost 0.
            this.consumeTime(((Enemy)other).damage * delta * 10 / 1700);
            hit = true;
         }
      }

      if (hit) {
         // The sound plays once per frame, however many enemies overlap.
         Main.playSoundLimited(40, false);
      }

   }
}
