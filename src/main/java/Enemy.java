/*
 * Enemy walkers on the tile grid: sprite tables, stat presets, per-frame updates and route
 * planning. loadSprites fills the static sprites table, and the first constructor reads that
 * table, so loadSprites has to run first. Each frame, update runs the walker base movement and
 * then checks for a boss reaching the exit and for kind-3 impacts. pickDirection picks the next
 * step by trying, in order, boss waypoints, firing, fleeing danger, searching for a path,
 * approaching the target and wandering. All searches share the map's pathCost, pathDir and
 * openList buffers and clear them before use. The statics hold state shared by every enemy: kill
 * streak, noise, the elite chaser count and the boss spawn tile.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends TileWalker {
  /**
   * One sheet per sprite index; an enemy's type indexes both this table and Game.deathSheets.
   */
  static GridSheet[] animations;
  /**
   * Five SceneNodes per sheet, handed to the walker constructor in slot order; slots 0 and 2 use
   * the same frames, and slot 0 is flipped.
   */
  private static SceneNode[][] sprites;
  
  /**
   * Index of the boss's current waypoint; it only advances while it is below the last index.
   */
  private int pathIndex;
  /**
   * Row 0 holds waypoint x values and row 1 the matching y values; only the boss branch reads
   * them.
   */
  int[][] waypoints;
  
  /**
   * Set to the spawn tile; the boss branch reuses homeX/homeY as the tile where the current path
   * step was issued, so a change of tile means that step is done.
   */
  private int homeX;
  private int homeY;
  /**
   * Centre of the leash that chaseRange measures; it starts at the spawn tile and follows the
   * player's tile when followsPlayer is set.
   */
  private int targetX;
  private int targetY;
  int type;
  boolean passive;
  int nextActionTime;
  private int spawnKind;
  private int sightRange;
  private int fireRange;
  private int aggression;
  int damage;
  /**
   * Manhattan leash radius around the target, used by canEnter and isNearTarget, and the step cap
   * in findPathTo; every constructor call in create passes 5, replacing this default.
   */
  private int chaseRange = 100;
  /**
   * Boss route as directions, with the first step stored last; null asks pickDirection to search
   * again.
   */
  private Vector path;
  /**
   * Number of elites holding a search slot; while it is above zero, any other elite's findPathTo
   * gives up at once.
   */
  private static int activeChasers;
  
  private boolean followsPlayer;
  boolean usesAltTarget;
  
  private boolean chasing;
  private boolean searching;
  private boolean countsAsChaser;
  private boolean elite;
  private boolean clearsTile;
  
  static TileWalker player;
  /**
   * The most recent shot; a new one is placed only once this is null or has finished spreading.
   */
  private SpreadingTile shot;
  /**
   * Shared by all enemies and updated in consumeTime when a kill counts toward the streak.
   */
  static int lastHitTime;
  static int hitStreak;
  static int streakStart = Integer.MIN_VALUE / 4;
  /**
   * Start of the current 5000 ms noise window; noiseLevel builds up for kills made outside the
   * view.
   */
  static int noiseTime;
  static int noiseLevel;
  /**
   * Spawn tile of the most recently built boss, checked by consumeTime when a boss dies.
   */
  private static int sanctuaryX = 0;
  private static int sanctuaryY = 0;

  /**
   * Starting at -2000 keeps isOnCooldown false at elapsed 0, since 0 - (-2000) = 2000 is not under
   * 2000.
   */
  private int lastShotTime = -2000;
  
  static void loadSprites() {
    int frameScale = Main.isQvga ? 3 : 2;
    
    animations =
        new GridSheet[] {
            new GridSheet(SceneNode.forIndex(96), 3, frameScale),
            new GridSheet(SceneNode.forIndex(94), 3, frameScale),
            new GridSheet(SceneNode.forIndex(98), 3, frameScale),
            new GridSheet(SceneNode.forIndex(33), 3, frameScale),
            new GridSheet(SceneNode.forIndex(31), 3, frameScale),
            new GridSheet(SceneNode.forIndex(35), 3, frameScale),
            new GridSheet(SceneNode.forIndex(8), 3, frameScale),
            new GridSheet(SceneNode.forIndex(10), 3, frameScale),
            new GridSheet(SceneNode.forIndex(12), 3, frameScale),
            new GridSheet(SceneNode.forIndex(52), 3, frameScale),
            new GridSheet(SceneNode.forIndex(54), 3, frameScale),
            new GridSheet(SceneNode.forIndex(56), 3, frameScale),
            new GridSheet(SceneNode.forIndex(144), 3, frameScale),
            new GridSheet(SceneNode.forIndex(142), 3, frameScale),
            new GridSheet(SceneNode.forIndex(53), 3, frameScale),
            new GridSheet(SceneNode.forIndex(55), 3, frameScale),
            new GridSheet(SceneNode.forIndex(9), 3, frameScale),
            new GridSheet(SceneNode.forIndex(11), 3, frameScale),
            new GridSheet(SceneNode.forIndex(95), 3, frameScale),
            new GridSheet(SceneNode.forIndex(97), 3, frameScale),
            new GridSheet(SceneNode.forIndex(32), 3, frameScale),
            new GridSheet(SceneNode.forIndex(34), 3, frameScale),
            new GridSheet(SceneNode.forIndex(139), 3, frameScale),
            new GridSheet(SceneNode.forIndex(138), 3, frameScale),
            new GridSheet(SceneNode.forIndex(140), 3, frameScale),
            new GridSheet(SceneNode.forIndex(143), 3, frameScale)
        };
    // QVGA animations get three frames per direction, others two; slot 4 is the single frame 0 in
    // both cases.
    sprites = new SceneNode[animations.length][5];
    for (int s = 0; s < sprites.length; s++) {
      if (Main.isQvga) {
        sprites[s][0] = SceneNode.createFrames(animations[s], new int[] {6, 7, 8}, 300);
        sprites[s][0].setFlipped(true);
        sprites[s][1] = SceneNode.createFrames(animations[s], new int[] {3, 4, 5}, 300);
        sprites[s][2] = SceneNode.createFrames(animations[s], new int[] {6, 7, 8}, 300);
        sprites[s][3] = SceneNode.createFrames(animations[s], new int[] {0, 1, 2}, 300);
        sprites[s][4] = SceneNode.createFrames(animations[s], new int[] {0}, 300);
      } else {
        sprites[s][0] = SceneNode.createFrames(animations[s], new int[] {4, 5}, 300);
        sprites[s][0].setFlipped(true);
        sprites[s][1] = SceneNode.createFrames(animations[s], new int[] {2, 3}, 300);
        sprites[s][2] = SceneNode.createFrames(animations[s], new int[] {4, 5}, 300);
        sprites[s][3] = SceneNode.createFrames(animations[s], new int[] {0, 1}, 300);
        sprites[s][4] = SceneNode.createFrames(animations[s], new int[] {0}, 300);
      }
    }
  }
  
  /**
   * Builds a preset enemy from the sprite row spriteIndex; speedClass_ selects the step time from
   * Game.enemyStepTimes.
   */
  public Enemy(
      Game map_,
      int spriteIndex,
      int tileX_,
      int tileY_,
      int maxTime_,
      int damage_,
      int speedClass_,
      int aggression_,
      int sightRange_,
      int fireRange_,
      boolean clearsTile_,
      int spawnKind_,
      int huntRange_,
      boolean followPlayer_) {
    super(
        map_,
        Game.enemyStepTimes[speedClass_],
        -1,
        tileX_,
        tileY_,
        2,
        sprites[spriteIndex][0],
        sprites[spriteIndex][1],
        sprites[spriteIndex][2],
        sprites[spriteIndex][3],
        sprites[spriteIndex][4],
        true);
    type = spriteIndex;
    setTimeLimit(maxTime_);
    // Stored at the thousandfold scale that consumeTime works in, so a damage of 10 removes 10000.
    damage = damage_ * 1000;
    aggression = aggression_;
    sightRange = sightRange_;
    fireRange = fireRange_;
    clearsTile = clearsTile_;
    spawnKind = spawnKind_;
    chaseRange = huntRange_;
    homeX = tileX_;
    targetX = tileX_;
    homeY = tileY_;
    targetY = tileY_;
    // Only the boss constructed last keeps its tile in the static sanctuary fields.
    if (isBoss()) {
      sanctuaryX = tileX_;
      sanctuaryY = tileY_;
    }
    // A spawn kind of 50 or more marks the enemy as elite; the presets in create pass only 5 or
    // 20.
    if (spawnKind_ >= 50) {
      elite = true;
      map_.alertLevel = 5;
    }
    followsPlayer = followPlayer_;
    // Only this constructor counts the enemy; release decrements for kind 2, and a count of zero
    // can end the level or advance a wave.
    map_.enemyCount++;
  }
  
  /**
   * Builds an enemy from explicit sprites, reordered into the frames slots; it is passive and is
   * not added to enemyCount.
   */
  public Enemy(
      Game map_,
      int tileX_,
      int tileY_,
      int damage_,
      SceneNode rightSprite_,
      SceneNode leftSprite_,
      SceneNode downSprite_,
      SceneNode upSprite_,
      SceneNode idleSprite_) {
    super(map_, Game.enemyStepTimes[Game.altSpeedClass], -1, tileX_, tileY_, 3, idleSprite_, false);
    frames[3] = upSprite_;
    frames[4] = rightSprite_;
    frames[2] = downSprite_;
    frames[0] = idleSprite_;
    frames[1] = leftSprite_;
    setTimeLimit(50);
    damage = damage_ * 1000;
    passive = true;
  }
  
  /**
   * Types 13, 22, 23 and 24 get waypoint routing, unlimited sight, the failure check at the exit,
   * the glow and the death achievements.
   */
  public final boolean isBoss() {
    if (type == 13
        || type == 22
        || type == 23
        || type
            == 24) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns a random free tile {x, y} in the square of the given radius around (cx, cy), or null;
   * the counting pass first makes sure the sampling loop below has a tile it can hit.
   */
  public static int[] findRandomSpot(int cx, int cy, int radius, boolean avoidPlayer) {
    Game map = Game.current;
    // Clamps to the map: cx = 1 with radius 3 scans x from 0 up to, but not including, 5.
    int minX = Math.max(0, cx - radius);
    int minY = Math.max(0, cy - radius);
    int maxX = Math.min(map.widthInTiles(), cx + radius + 1);
    int maxY = Math.min(map.heightInTiles(), cy + radius + 1);
    
    int open = 0;
    for (int x = minX; x < maxX; x++) {
      for (int y = minY; y < maxY; y++) {
        // The same test the sampling loop applies; the two have to stay identical, or the loop
        // could keep drawing tiles it never accepts.
        if ((map.tileAt(x, y) == 0
            && !map.isOccupied(x, y, -1))
            && !map.isOccupied(x, y, 2)
            && (!avoidPlayer || Math.abs(x - map.spawnX) + Math.abs(y - map.spawnY) > 2)) {
          open++;
        }
      }
    }
    if (open == 0) {
      return null;
    }
    
    while (true) {
      int x = (Math.abs(GameCanvas.random.nextInt()) % (maxX - minX)) + minX;
      int y = (Math.abs(GameCanvas.random.nextInt()) % (maxY - minY)) + minY;
      
      boolean ok = true;
      if (Math.abs(x - map.spawnX) + Math.abs(y - map.spawnY) <= 2 && avoidPlayer) {
        ok = false;
      }
      if ((map.tileAt(x, y) != 0
          || map.isOccupied(x, y, -1))) {
        ok = false;
      }
      if (map.isOccupied(x, y, 2)) {
        ok = false;
      }
      
      if (ok) {
        return new int[] {x, y};
      }
    }
  }
  
  /**
   * Four presets chosen by kind, with values above 2 falling to the default; weak versions have no
   * fire range and spawnKind 5, strong ones spawnKind 20.
   */
  public static Enemy create(int kind, int x, int y, boolean weak) {
    switch (kind) {
      case 0:
        if (weak) {
          return new Enemy(Game.current, 9, x, y, 10, 10, 0, 0, 0, 0, false, 5, 5, true);
        }
        return new Enemy(Game.current, 10, x, y, 20, 10, 0, 0, 0, 1, false, 20, 5, true);
      case 1:
        if (weak) {
          return new Enemy(Game.current, 6, x, y, 20, 20, 0, 0, 1, 0, false, 5, 5, true);
        }
        return new Enemy(Game.current, 7, x, y, 30, 20, 0, 1, 0, 1, false, 20, 5, true);
      case 2:
        if (weak) {
          return new Enemy(Game.current, 0, x, y, 20, 20, Game.altSpeedClass, 1, 2, 0, false, 5, 5, true);
        }
        return new Enemy(Game.current, 1, x, y, 30, 30, Game.altSpeedClass, 1, 1, 1, false, 20, 5, true);
      default:
        if (weak) {
          return new Enemy(Game.current, 3, x, y, 30, 30, Game.altSpeedClass, 1, 2, 0, false, 5, 5, true);
        }
        return new Enemy(Game.current, 4, x, y, 30, 40, Game.altSpeedClass, 1, 3, 2, false, 20, 5, true);
    }
  }
  
  public final void update(int elapsedTime) {
    // Enemies stop once the player is gone or out of time, and also while no search heap exists or
    // a transition is running.
    if (map == null
        || (map.player == null
            || map.player.timeLeft <= 0)) {
      return;
    }
    if (map.openList == null) {
      return;
    }
    if (map.transition != -1) {
      return;
    }
    
    // Kind-2 walkers skip the base update while freezeUntil lies ahead of elapsed, but the checks
    // below still run.
    if (kind != 2
        || map.freezeUntil <= map.elapsed) {
      super.update(elapsedTime);
    }
    // A boss that steps onto the exit tile fails the level at once.
    if (isBoss()
        && tileX == map.exitX
        && tileY == map.exitY) {
      MenuScreen.levelFailed().show();
      Main.stopSounds();
      Main.playSound(39, false);
      MenuScreen.track("/level" + MenuScreen.analyticsLevel() + "_end/death");
      return;
    }
    
    // A kind-3 walker touching a kind-2 occupant, on its own tile or the next one, shows an impact
    // and removes its damage from every kind-2 entity in both tiles, then marks itself removed.
    if (kind == 3 && (map.isOccupied(tileX, tileY, 2) || map.isOccupied(TileWalker.nextTileX(tileX, dir), TileWalker.nextTileY(tileY, dir), 2))) {
      map.insertNode(1, new Actor(posX, posY, -2, Game.impactEffect.copy(), true));
      for (int a = 0; a < map.entities[tileX][tileY].length; a++) {
        if (map.entities[tileX][tileY][a] != null
            && map.entities[tileX][tileY][a].kind == 2) {
          ((Enemy) map.entities[tileX][tileY][a]).consumeTime(damage);
        }
      }
      if (dir != -1) {
        int hitX = TileWalker.nextTileX(tileX, dir);
        int hitY = TileWalker.nextTileY(tileY, dir);
        for (int a = 0; a < map.entities[hitX][hitY].length; a++) {
          if (map.entities[hitX][hitY][a] != null
              && map.entities[hitX][hitY][a].kind == 2) {
            ((Enemy) map.entities[hitX][hitY][a]).consumeTime(damage);
          }
        }
      }
      removed = true;
    }
    // Walkers built with clearsTile wipe any item they stand on.
    if (map.itemAt(tileX, tileY) != -1
        && clearsTile) {
      map.setItem(tileX, tileY, (short) -1);
    }
  }
  
  public final void activate() {
    super.activate();
    // Stationary enemies are counted so that release can tell when the last one is gone.
    if (isStationary()) {
      map.stationaryCount++;
    }
  }
  
  public final void release() {
    super.release();
    if (kind == 2) {
      map.enemyCount--;
    }
    if (isStationary()) {
      map.stationaryCount--;
      // When the last stationary enemy goes, every kind-2 actor in list 1 takes 10,000,000;
      // massKill makes consumeTime skip streaks, noise and drops for these kills.
      if (map.stationaryCount == 0) {
        map.massKill = true;
        for (Actor enemy = map.nodes[1].next; enemy != map.nodes[1]; enemy = enemy.next) {
          if (enemy.kind == 2) {
            ((Enemy) enemy).consumeTime(10 * 1000 * 1000);
          }
        }
        map.massKill = false;
      }
    }
    // In mode 2, releasing a boss finishes the level.
    if (isBoss()
        && map.mode == 2) {
      map.finishLevel();
    }
    // With no enemies left outside mode 1, the level finishes, except in mode 7 and in mode 5
    // before its last wave, where the wave index advances instead; with 4 waves, mode 5 finishes
    // only at wave 3.
    if (map.enemyCount == 0
        && map.mode != 1) {
      if (((map.mode != 5
          || map.wave == map.waves[0].length - 1) && map.mode != 7)) {
        map.finishLevel();
      } else {
        if ((map.mode == 5 || map.mode == 7) && map.wave < map.waves[0].length) {
          map.wave++;
          map.waveStart = map.elapsed;
        }
      }
    }
  }
  
  /**
   * True within 2000 ms of lastShotTime, which pickDirection sets when an aggressive enemy finds
   * itself on a danger tile.
   */
  private final boolean isOnCooldown() {
    if (map.elapsed - lastShotTime < 2000) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns a direction from 0 to 3, or -1 to stand; the reverse of direction d is (d + 2) % 4.
   * Each branch returns as soon as it finds a step.
   */
  public final int pickDirection() {
    if (player != null
        && followsPlayer) {
      targetX = player.tileX;
      targetY = player.tileY;
    }
    
    if (isBoss()) {
      // Moves on to the next waypoint once the boss stands on the current one and drops the old
      // route.
      if (pathIndex < waypoints[0].length - 1
          && tileX == waypoints[0][pathIndex]
          && tileY == waypoints[1][pathIndex]) {
        pathIndex++;
        path = null;
      }
      // Lifts sight and leash limits so that findPathTo can reach any waypoint.
      sightRange = Integer.MAX_VALUE;
      chaseRange = Integer.MAX_VALUE;
      if (path == null) {
        path = new Vector();
        findPathTo(waypoints[0][pathIndex], waypoints[1][pathIndex], path);
        // A waypoint that cannot be reached leaves the path empty: the boss stands this update
        // and searches again on the next.
        if (path.size() == 0) {
          path = null;
          return -1;
        }
        // The last element of the vector is the first step; the current tile is recorded so the
        // next call can tell when the step is done.
        int next = ((Integer) path.elementAt(path.size() - 1)).intValue();
        homeX = tileX;
        homeY = tileY;
        return next;
      }
      if (path.size() > 0) {
        // A change of tile since the step was issued means it is done, so it is popped.
        if (homeX != tileX
            || homeY != tileY) {
          path.removeElementAt(path.size() - 1);
          homeX = tileX;
          homeY = tileY;
        }
        if (path.size() > 0) {
          return ((Integer) path.elementAt(path.size() - 1)).intValue();
        } else {
          return -1;
        }
      } else {
        return -1;
      }
    }
    // Back inside the leash, the enemy stops chasing.
    if (isNearTarget(tileX, tileY)) {
      chasing = false;
    }
    if (searching) {
      searching = false;
    }
    // Gives back the chaser slot held since this elite's last successful search.
    if ((elite) && (countsAsChaser)) {
      countsAsChaser = false;
      activeChasers--;
    }
    // Standing on a danger tile starts the cooldown, which holds back the firing and path-chasing
    // branches.
    if ((map.danger[tileX][tileY]) && (aggression > 0)) {
      map.updateDanger();
      lastShotTime = map.elapsed;
    }
    // Fires only after the last shot has spread, at or after nextActionTime, off danger tiles and
    // off cooldown.
    if ((fireRange > 0)
        && ((shot == null) || (shot.spreadDone))
        && (nextActionTime <= map.elapsed)
        && (!map.danger[tileX][tileY])
        && (!isOnCooldown())) {
      boolean playerInRange = false;
      // Each of the four scans covers at most two tiles whatever fireRange is (fireRange 3 still
      // scans 2) and stops at the first tile that is not zero.
      for (int nx = tileX + 1; (nx < map.widthInTiles()) && (nx <= tileX + fireRange) && (nx <= tileX + 2) && (map.tileAt(nx, tileY) == 0); nx++) {
        if (map.isOccupied(nx, tileY, 1)) {
          playerInRange = true;
        }
      }
      for (int nx = tileX - 1; (nx >= 0) && (nx >= tileX - fireRange) && (nx >= tileX - 2) && (map.tileAt(nx, tileY) == 0); nx--) {
        if (map.isOccupied(nx, tileY, 1)) {
          playerInRange = true;
        }
      }
      for (int ny = tileY + 1; (ny < map.heightInTiles()) && (ny <= tileY + fireRange) && (ny <= tileY + 2) && (map.tileAt(tileX, ny) == 0); ny++) {
        if (map.isOccupied(tileX, ny, 1)) {
          playerInRange = true;
        }
      }
      for (int ny = tileY - 1; (ny >= 0) && (ny >= tileY - fireRange) && (ny >= tileY - 2) && (map.tileAt(tileX, ny) == 0); ny--) {
        if (map.isOccupied(tileX, ny, 1)) {
          playerInRange = true;
        }
      }
      if (playerInRange) {
        shot = new SpreadingTile(map, tileX, tileY, 50, Game.shotFuseTime, fireRange, this, 6);
        map.insertNode(1, shot);
      }
    }
    // Aggressive enemies with sight refresh the danger map and flee it before they chase.
    if ((sightRange > 0)
        && (aggression > 0)
        && (!isOnCooldown())) {
      map.updateDanger();
      if (map.danger[tileX][tileY]) {
        return findSafeDirection();
      }
      int step;
      // No path while outside the leash switches to chasing and a greedy approach.
      if (((step = findPathTo(map.player.tileX, map.player.tileY, path)) == -1)
          && (!isNearTarget(tileX, tileY))) {
        chasing = true;
        return findApproachDirection();
      }
      // When the first step lands on a nonzero tile, which findPathTo routes through only if
      // destructible, the enemy places a shot and retreats.
      int shotTargetX = TileWalker.nextTileX(tileX, step);
      int shotTargetY = TileWalker.nextTileY(tileY, step);
      if ((map.tileAt(shotTargetX, shotTargetY) != 0) && (fireRange > 0)
          && ((shot == null) || (shot.spreadDone))) {
        shot = new SpreadingTile(map, tileX, tileY, 50, Game.shotFuseTime, fireRange, this, 6);
        map.insertNode(1, shot);
        map.updateDanger();
        return findSafeDirection();
      }
      if (step != -1) {
        return step;
      }
    }
    // Non-aggressive sighted enemies flee only while their own shot is still spreading.
    if (sightRange > 0 && aggression == 0 && !isOnCooldown()) {
      if (shot != null
          && !shot.spreadDone) {
        map.updateDanger();
        if (map.danger[tileX][tileY]) {
          return findSafeDirection();
        }
      }
      int step;
      if (usesAltTarget) {
        step = findPathTo(map.altTargetX, map.altTargetY, path);
      } else {
        step = findPathTo(map.player.tileX, map.player.tileY, path);
      }
      // The search may pass through tiles held by the same team for alt-target walkers, so a first
      // step that cannot be entered is dropped.
      if (usesAltTarget
          && !canEnter(TileWalker.nextTileX(tileX, step), TileWalker.nextTileY(tileY, step))) {
        step = -1;
      }
      if (step == -1 && !isNearTarget(tileX, tileY)) {
        chasing = true;
        return findApproachDirection();
      }
      int shotTargetX = TileWalker.nextTileX(tileX, step);
      int shotTargetY = TileWalker.nextTileY(tileY, step);
      if ((map.tileAt(shotTargetX, shotTargetY) != 0) && (fireRange > 0)
          && ((shot == null) || (shot.spreadDone))) {
        shot = new SpreadingTile(map, tileX, tileY, 50, Game.shotFuseTime, fireRange, this, 6);
        map.insertNode(1, shot);
        map.updateDanger();
        return findSafeDirection();
      }
      if (step != -1) {
        return step;
      }
    }
    // Blind aggressive enemies still flee their own active shot.
    if ((sightRange == 0) && (aggression > 0) && (shot != null) && (!shot.spreadDone)) {
      map.updateDanger();
      if (map.danger[tileX][tileY]) {
        return findSafeDirection();
      }
    }
    if (isOnCooldown() && (map.danger[tileX][tileY])) {
      return findSafeDirection();
    }
    // Outside the leash, the enemy heads back toward its target.
    if (!isNearTarget(tileX, tileY)) {
      chasing = true;
      int step;
      if ((step = findApproachDirection()) != -1) {
        return step;
      }
    }
    // Wandering starts from the current direction, or direction 2 when it has none.
    int a = 0;
    int f = dir;
    if (f == -1) {
      f = 2;
    }
    // A right-hand turn (+1) is preferred whenever it can be entered.
    if (canEnter(TileWalker.nextTileX(tileX, (f + 1) % 4), TileWalker.nextTileY(tileY, (f + 1) % 4))) {
      f = (f + 1) % 4;
    }
    
    // Otherwise turns the other way (+3) up to four times; if all four fail, it stands.
    while ((!canEnter(TileWalker.nextTileX(tileX, f), TileWalker.nextTileY(tileY, f))) && (a < 4)) {
      f = (f + 3) % 4;
      a++;
    }
    if (a >= 4) {
      return -1;
    }
    if (aggression > 0) {
      a = 0;
      map.updateDanger();
      // Turn away from dangerous tiles unless a random roll against aggression lets it through
      while (true) {
        if (canEnter(TileWalker.nextTileX(tileX, f), TileWalker.nextTileY(tileY, f))) {
          int nx = TileWalker.nextTileX(tileX, f);
          int ny = TileWalker.nextTileY(tileY, f);
          // Since && binds tighter than ||, a dangerous tile passes only on the roll: with
          // aggression 1, three of the four remainders (1, 2, 3) pass, and a bomber standing in
          // danger never passes.
          if (!map.danger[nx][ny]
              || Math.abs(GameCanvas.random.nextInt()) % 4 >= aggression
                  && (aggression <= 0 || fireRange <= 0 || !map.danger[tileX][tileY])) {
            break;
          }
        }
        if (a >= 4) {
          break;
        }
        f = (f + 3) % 4;
        a++;
      }
      // A bomber that found no acceptable direction stands rather than step into danger.
      if ((a == 4) && (fireRange > 0)) {
        f = -1;
      }
    }
    return f;
  }
  
  /**
   * Besides the base test and no same-kind occupant, a tile needs to be inside the leash unless a
   * search or a chase is under way.
   */
  public final boolean canEnter(int x, int y) {
    if (((super.canEnter(x, y)) && (!map.isOccupied(x, y, kind)))
        && ((searching) || (Math.abs(x - targetX) + Math.abs(y - targetY) <= chaseRange) || (chasing))) {
      return true;
    }
    return false;
  }
  
  private boolean isNearTarget(int x, int y) {
    if (Math.abs(x - targetX) + Math.abs(y - targetY) <= chaseRange) {
      return true;
    }
    return false;
  }
  
  /**
   * Best-first search toward (x, y) that returns the first step, or -1; when path is not null, it
   * also collects the directions from the goal back to the start.
   */
  private int findPathTo(int x, int y, Vector path) {
    searching = true;
    // Chebyshev sight test: with sightRange 4, a target 5 tiles away along x fails at once.
    if (Math.max(Math.abs(x - tileX), Math.abs(y - tileY)) > sightRange) {
      searching = false;
      return -1;
    }
    // Only one elite at a time may hold a search; a success keeps searching and the slot until the
    // next pickDirection releases them.
    if ((elite) && (activeChasers > 0)) {
      searching = false;
      return -1;
    }
    if (elite) {
      countsAsChaser = true;
      activeChasers++;
    }
    // Shared map buffers are reset in full, so no earlier search result survives this call.
    boolean[][] dangerous = map.danger;
    short[][] cost = map.pathCost;
    for (int i = 0; i < cost.length; i++) {
      for (int j = 0; j < cost[i].length; j++) {
        cost[i][j] = Short.MAX_VALUE;
      }
    }
    byte[][] direction = map.pathDir;
    for (int i = 0; i < direction.length; i++) {
      for (int j = 0; j < direction[i].length; j++) {
        direction[i][j] = -1;
      }
    }
    LongHeap h = map.openList;
    h.size = 0;
    // The packed key puts steps above cost, so the step count outweighs cost in any numeric
    // comparison of keys.
    long e = pack((short) tileX, (short) tileY, 0, 0);
    h.push(e);
    cost[tileX][tileY] = 0;
    while (h.size > 0) {
      e = h.pop();
      short ex = (short) (e & 0xFFFF);
      short ey = unpackY(e);
      int newCost = unpackCost(e);
      int steps = (int) (e >> 48);
      for (int a = 0; a < 4; a++) {
        int nx = TileWalker.nextTileX(ex, a);
        int ny = TileWalker.nextTileY(ey, a);
        // The goal is tested before the bounds, visited and entry checks, so the target tile
        // itself need not be enterable.
        if ((nx == x)
            && (ny == y)) {
          direction[nx][ny] = ((byte) a);
          int result = -1;
          // Backtracks through pathDir: for start→A by d1 and A→goal by d2, it adds d2 and then
          // d1, and returns d1.
          while ((nx != tileX)
              || (ny != tileY)) {
            result = (direction[nx][ny] + 2) % 4;
            if (path != null) {
              path.addElement(new Integer(direction[nx][ny]));
            }
            nx = TileWalker.nextTileX(nx, result);
            ny = TileWalker.nextTileY(ny, result);
          }
          return (result + 2) % 4;
        }
        // Expansion stays inside the sight square around the enemy's own tile.
        if (Math.max(Math.abs(nx - tileX), Math.abs(ny - tileY)) <= sightRange) {
          if ((nx < 0) || (ny < 0) || (nx >= map.widthInTiles()) || (ny >= map.heightInTiles())) {
            continue;
          }
          if (cost[nx][ny] != Short.MAX_VALUE) {
            continue;
          }
          // Dangerous neighbours are skipped only while the enemy itself stands on a dangerous
          // tile.
          if ((dangerous[nx][ny] != false) && (dangerous[tileX][tileY] != false)) {
            continue;
          }
          // Tiles held by the same team are passable here only for alt-target walkers and bosses;
          // the step limit stops expansion past chaseRange steps.
          if (((canEnter(nx, ny)) || ((map.isOccupied(nx, ny, kind)) && (usesAltTarget || isBoss()))) && (steps <= chaseRange)) {
            h.push(pack((short) nx, (short) ny, newCost + 1, steps + 1));
            direction[nx][ny] = ((byte) a);
            cost[nx][ny] = ((short) (newCost + 1));
          } else if ((Game.isDestructible(map.tileAt(nx, ny))) && (fireRange > 0)) {
            // Destructible tiles can be shot through at a higher cost
            h.push(pack((short) nx, (short) ny, newCost + 30, steps + 1));
            direction[nx][ny] = ((byte) a);
            cost[nx][ny] = ((short) (newCost + 30));
          }
        }
      }
    }
    // A failed search clears searching and frees the elite slot at once.
    searching = false;
    if ((elite) && (countsAsChaser)) {
      countsAsChaser = false;
      activeChasers--;
    }
    return -1;
  }
  
  /**
   * Searches outward for the nearest enterable tile that is not dangerous and returns the first
   * step toward it, or -1 when none is reachable.
   */
  private int findSafeDirection() {
    short[][] cost = map.pathCost;
    for (int i = 0; i < cost.length; i++) {
      for (int j = 0; j < cost[i].length; j++) {
        cost[i][j] = Short.MAX_VALUE;
      }
    }
    byte[][] direction = map.pathDir;
    for (int i = 0; i < direction.length; i++) {
      for (int j = 0; j < direction[i].length; j++) {
        direction[i][j] = -1;
      }
    }
    boolean[][] dangerous = map.danger;
    LongHeap h = map.openList;
    h.size = 0;
    long e = pack((short) tileX, (short) tileY, 0, 0);
    h.push(e);
    cost[tileX][tileY] = 0;
    while (h.size > 0) {
      e = h.pop();
      short ex = (short) (e & 0xFFFF);
      short ey = unpackY(e);
      int newCost = unpackCost(e);
      int steps = (int) (e >> 48);
      for (int a = 0; a < 4; a++) {
        int nx = TileWalker.nextTileX(ex, a);
        int ny = TileWalker.nextTileY(ey, a);
        if ((nx < 0) || (ny < 0) || (nx >= map.widthInTiles()) || (ny >= map.heightInTiles())) {
          continue;
        }
        if (cost[nx][ny] != Short.MAX_VALUE) {
          continue;
        }
        // Occupied tiles and tiles the leash rules reject are never crossed while fleeing.
        if ((map.isOccupied(nx, ny, -1)) || (!canEnter(nx, ny))) {
          continue;
        }
        // The first safe tile reached ends the search, and the route is traced back the same way
        // as in findPathTo.
        if (dangerous[nx][ny] == false) {
          direction[nx][ny] = ((byte) a);
          int result = -1;
          while ((nx != tileX) || (ny != tileY)) {
            result = (direction[nx][ny] + 2) % 4;
            nx = TileWalker.nextTileX(nx, result);
            ny = TileWalker.nextTileY(ny, result);
          }
          return (result + 2) % 4;
        }
        h.push(pack((short) nx, (short) ny, newCost + 1, steps + 1));
        direction[nx][ny] = ((byte) a);
        cost[nx][ny] = ((short) (newCost + 1));
      }
    }
    return -1;
  }
  
  /**
   * Searches toward the target and returns the first step on the route; if the target is
   * unreachable, it heads for the reachable tile nearest to it by Manhattan distance.
   */
  private int findApproachDirection() {
    short[][] cost = map.pathCost;
    for (int i = 0; i < cost.length; i++) {
      for (int j = 0; j < cost[i].length; j++) {
        cost[i][j] = Short.MAX_VALUE;
      }
    }
    byte[][] direction = map.pathDir;
    for (int i = 0; i < direction.length; i++) {
      for (int j = 0; j < direction[i].length; j++) {
        direction[i][j] = -1;
      }
    }
    LongHeap h = map.openList;
    h.size = 0;
    long e = pack((short) tileX, (short) tileY, 0, 0);
    h.push(e);
    cost[tileX][tileY] = 0;
    int bestX = tileX;
    int bestY = tileY;
    int distance = Math.abs(tileX - targetX) + Math.abs(tileY - targetY);
    while (h.size > 0) {
      e = h.pop();
      short ex = (short) (e & 0xFFFF);
      short ey = unpackY(e);
      int newCost = unpackCost(e);
      for (int a = 0; a < 4; a++) {
        int nx = TileWalker.nextTileX(ex, a);
        int ny = TileWalker.nextTileY(ey, a);
        if ((nx < 0) || (ny < 0) || (nx >= map.widthInTiles()) || (ny >= map.heightInTiles())) {
          continue;
        }
        if (cost[nx][ny] != Short.MAX_VALUE) {
          continue;
        }
        if (map.isOccupied(nx, ny, -1)) {
          continue;
        }
        // While chasing, tiles blocked only by the same kind stay open for planning.
        if (!canEnter(nx, ny)) {
          if (!chasing) {
            continue;
          }
          if (!map.isOccupied(nx, ny, kind)) {
            continue;
          }
        }
        // The step field is not used here, so it is left at 0.
        h.push(pack((short) nx, (short) ny, newCost + 1, 0));
        direction[nx][ny] = ((byte) a);
        cost[nx][ny] = ((short) (newCost + 1));
        int newDist;
        // The strict comparison keeps the first tile found at each new best distance.
        if ((newDist = Math.abs(nx - targetX) + Math.abs(ny - targetY)) < distance) {
          bestX = nx;
          bestY = ny;
          distance = newDist;
        }
        if ((nx == targetX)
            && (ny == targetY)) {
          int result = -1;
          while ((nx != tileX) || (ny != tileY)) {
            result = (direction[nx][ny] + 2) % 4;
            nx = TileWalker.nextTileX(nx, result);
            ny = TileWalker.nextTileY(ny, result);
          }
          return (result + 2) % 4;
        }
      }
    }
    // Target not reached: head for the closest tile found
    int result = -1;
    while ((bestX != tileX) || (bestY != tileY)) {
      // A tile with no recorded direction has no route back, so the enemy stands.
      if (-1 == direction[bestX][bestY]) {
        return -1;
      }
      result = (direction[bestX][bestY] + 2) % 4;
      bestX = TileWalker.nextTileX(bestX, result);
      bestY = TileWalker.nextTileY(bestY, result);
    }
    return (result + 2) % 4;
  }
  
  // Heap key: steps in bits 48+, cost in bits 32-47, y in 16-31, x in 0-15
  private static final long pack(short x, short y, int cost, int steps) {
    return ((long) steps << 48) | (((long) cost) << 32) | (y << 16) | (x);
  }
  
  private static final short unpackY(long node) {
    return (short) ((node >> 16) & 0xFFFF);
  }
  
  private static final int unpackCost(long node) {
    return (int) ((node >> 32) & 0xFFFF);
  }
  
  /**
   * Applies damage and, on death, handles streaks, noise, drops, kill statistics, achievements and
   * the death animation; later calls after death do nothing.
   */
  public final void consumeTime(int amount) {
    if (timeLeft <= 0) {
      return;
    }
    // Overkill is not credited: 10000 against 5000 remaining adds 5000 to damageDealt.
    int actualDamage = Math.min(amount, timeLeft);
    PlayerStats.instance.damageDealt += actualDamage;
    super.consumeTime(amount);
    if (timeLeft <= 0) {
      if (!map.massKill) {
        if (kind != 3) {
          // Kills less than 500 ms apart extend the streak, and streakStart is taken at the second
          // kill; a slower kill resets the streak to 1.
          if (map.elapsed - lastHitTime < 500) {
            hitStreak++;
            if (hitStreak == 2) {
              streakStart = map.elapsed;
            }
          } else {
            hitStreak = 1;
          }
          lastHitTime = map.elapsed;
          // A kill outside the view rectangle adds 20 noise within 5000 ms of noiseTime, or
          // otherwise restarts the window at 20.
          if ((tileX < map.viewX)
              || (tileX >= map.viewX + map.width)
              || (tileY < map.viewY)
              || (tileY >= map.viewY
              + map.height)) {
            if ((map.elapsed - noiseTime <= 5000)) {
              noiseLevel += 20;
            } else {
              noiseLevel = 20;
              noiseTime = map.elapsed;
            }
          }
        }
        if (spawnKind > 0) {
          map.dropItem(posX, posY, spawnKind);
        }
      }
      if (isBoss()) {
        PlayerStats.instance.incrementBossKillCount();
        // Boss kills within 2 tiles of the last boss spawn tile, or within 1 tile of the exit,
        // unlock achievements.
        if (Math.abs(tileX - sanctuaryX) + Math.abs(tileY - sanctuaryY) <= 2) {
          AchievementMenu.unlock(13);
        }
        if (Math.abs(tileX - Game.current.exitX) + Math.abs(tileY - Game.current.exitY) <= 1) {
          AchievementMenu.unlock(15);
        }
      } else if (fireRange > 0) {
        PlayerStats.instance.incrementBomberKillCount();
      } else {
        PlayerStats.instance.incrementMonsterKillCount();
      }

      Main.playSound(32, false);
      // Plays the death sheet frames in reverse order, from 4 down to 0.
      Actor deathAnimation = new Actor(
          posX, posY, 7, SceneNode.createFrames(Game.deathSheets[type], new int[]{4, 3, 2, 1, 0}, 800));
      map.insertNode(1, deathAnimation);
      deathAnimation.launch(750);
    } else {
      Main.playSoundLimited(30, false);
    }
  }
  
  /**
   * Bosses on level style 7 draw pulsing rings under the sprite; every enemy then draws a health
   * bar.
   */
  public final void draw(Graphics g) {
    if (isBoss()
        && map.levelStyle == 7) {
      int time = (int) System.currentTimeMillis();
      int max = SpriteLayer.scale >> 1;
      // A sawtooth with a 750 ms period: with max 8 and time % 750 = 375, offset = 8 * 375 / 750 =
      // 4.
      int offset = max * Math.abs(750 - time % 750) / 750;
      int[] colors = {
          0xff2000,
          0xef2500,
          0xdf3000,
          0xcf3500,
          0xbf4000,
          0xaf4500,
          0x9f5000
      };
      // Three rings, or seven on the larger screen modes; ring b uses colors[6 - b], so seven
      // rings use every entry.
      int a = 3;
      if (Main.is800
          || Main.is1024
          || Main.is720p) {
        a += 4;
      }
      if (a > 0) {
        int b = 0;
        for (; b < a; b++) {
          drawCorners(g, offset + b, b, colors[6 - b]);
        }
      }
    }
    super.draw(g);
    // Health bar above the sprite
    int sx = SpriteLayer.toScreen(posX);
    // The bar is 4 px tall and sits just above the top of the sprite.
    int sy = SpriteLayer.toScreen(posY - getHeight()) - 4;
    int sw = SpriteLayer.toScreen(getWidth());
    int sh = 4;
    g.setColor(0);
    g.fillRect(sx, sy, sw, sh);
    g.setColor(0xff0000);
    // The red fill is inset by 1 px: with sw 32 and half the time left it is 15 px wide.
    g.fillRect(sx + 1, sy + 1, (sw - 2) * timeLeft / initialTime, sh - 2);
  }
  
  /**
   * Stationary types are counted in map.stationaryCount, and losing the last of them kills every
   * other enemy.
   */
  private boolean isStationary() {
    if (type == 2
        || type == 5
        || type == 8
        || type
            == 11 || type == 12) {
      return true;
    }
    return false;
  }
}
