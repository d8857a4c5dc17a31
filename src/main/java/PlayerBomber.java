/*
 * A player-controlled tile walker that turns key and touch input into a buffered direction and
 * bomb presses, then applies pickups, enemy contact damage, goal checks and bomb placement in each
 * update. update reads input into pendingDirection, and pickDirection hands that direction out,
 * recording lastDir and kicking a bomb on the next tile when kick is enabled. Most state lives on
 * the shared map: elapsed time, overlay and input modes, per-tile item and entity grids, and
 * weapon and perk stock. Damage goes through consumeTime, where a shield is used up before
 * timeLeft, and death starts a fly-off animation. draw and drawBody choose between the normal
 * sprite, a hurt flash, a grey wall-pass silhouette and direction arrows.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayerBomber extends TileWalker {

   /**
    * Directional walk animations are built once by the static initializer; left reuses the
    * right-facing cells and is drawn flipped.
    */
   private static SceneNode leftFrames;
   private static SceneNode upFrames;
   private static SceneNode rightFrames;
   private static SceneNode downFrames;
   private static SceneNode idleFrames;
   /**
    * Assigned inside the static initializer, and its grid shape depends on the screen mode.
    */
   private static GridSheet sheetTiles;
   /**
    * One row of three cells; draw picks cell 0, 1 or 2 by lastDir while the player is stopped.
    */
   private static GridSheet hudSheet = new GridSheet(SceneNode.forIndex(80), 3, 1);
   /**
    * The last remote bomb placed (selections 4 to 6); detonateActiveBomb sets it off while its
    * spreadDone is false.
    */
   SpreadingTile activeBomb;
   /**
    * When set, every enemy touching the player loses 10 time units per millisecond of dt.
    */
   boolean slowEnemies;
   boolean sprinting;
   /**
    * For selection 0, placeBomb adds one to the stock before the shared decrement, so the count
    * stays the same.
    */
   boolean infiniteBombs;
   /**
    * Cleared by update once kickUntil is earlier than map.elapsed.
    */
   boolean kickEnabled;
   /**
    * While set, contact damage is skipped and consumeTime does nothing.
    */
   boolean invulnerable = false;
   int kickUntil;
   /**
    * Milliseconds spent on a non-zero tile without wall pass. It is reset to 0 as soon as the tile
    * is 0 or wall pass is active.
    */
   private int stuckTime;
   /**
    * Starts far in the past so drawBody's 250 ms hurt flash does not show at level start.
    */
   private int lastDamageTime = -10000;
   /**
    * Caps bombsPlaced for ordinary bombs; remote selections 4 to 6 ignore the cap.
    */
   int maxBombs = 1;
   /**
    * Raised by one for each bomb placeBomb inserts and lowered by onReset.
    */
   private int bombsPlaced;
   int stepCounter;
   /**
    * passesSpecial is cleared once map.elapsed passes this time.
    */
   int wallPassUntil;
   int lastRespawnTime;
   /**
    * consumeTime applies a normal hit only when map.elapsed is greater than this value. setDelay
    * stores it together with lastRespawnTime.
    */
   int respawnDelay;
   /**
    * Hits are applied only once map.elapsed reaches this value. drawBody shows the hurt frame
    * until 700 ms before it.
    */
   private int nextHitTime = -1;
   int facingLock;
   /**
    * The boost speed applies while this is at or after map.elapsed; the large negative start keeps
    * it off.
    */
   int fireTimeout = -1000000;
   /**
    * While this is ahead of map.elapsed the player is stopped at speed 0. Random bonus case 9 sets
    * it 8000 ms ahead.
    */
   private int rainTimer;
   /**
    * Index into map.weaponStock; selections 11 and 12 switch inputMode instead of placing a bomb.
    */
   int selectedBomb;
   /**
    * Takes damage before timeLeft does; see consumeTime.
    */
   int shieldPoints;
   /**
    * -1 means no direction. drawBody draws the arrow for 1 to the right of the sprite, for 0 above
    * it, for 3 to the left and for 2 below it.
    */
   int pendingDirection;
   /**
    * Keeps the last non-negative pendingDirection so that a bomb placed while kick is enabled can
    * be kicked even after the key is released.
    */
   private int kickDirection;

   static {
      // The non-QVGA sheet is 3x2 with two-frame walk cycles. The QVGA sheet is 3x3 with
      // three-frame cycles. Idle is cell 0 in both.
      if(!Main.isQvga) {
         leftFrames = SceneNode.createFrames(sheetTiles = new GridSheet(SceneNode.forIndex(15), 3, 2), new int[]{4, 5}, '\u00fa');
         upFrames = SceneNode.createFrames(sheetTiles, new int[]{2, 3}, '\u00fa');
         rightFrames = SceneNode.createFrames(sheetTiles, new int[]{4, 5}, '\u00fa');
         downFrames = SceneNode.createFrames(sheetTiles, new int[]{0, 1}, '\u00fa');
         idleFrames = SceneNode.createFrames(sheetTiles, new int[]{0}, '\u00fa');
         leftFrames.setFlipped(true);
      } else {
         leftFrames = SceneNode.createFrames(sheetTiles = new GridSheet(SceneNode.forIndex(15), 3, 3), new int[]{6, 7, 8}, '\u00fa');
         upFrames = SceneNode.createFrames(sheetTiles, new int[]{3, 4, 5}, '\u00fa');
         rightFrames = SceneNode.createFrames(sheetTiles, new int[]{6, 7, 8}, '\u00fa');
         downFrames = SceneNode.createFrames(sheetTiles, new int[]{0, 1, 2}, '\u00fa');
         idleFrames = SceneNode.createFrames(sheetTiles, new int[]{0}, '\u00fa');
         leftFrames.setFlipped(true);
      }

   }

   /**
    * Starts at speedNormal with a time limit of 100 and a shield of 100000 that absorbs damage
    * before timeLeft is touched.
    */
   public PlayerBomber(Game game, int x, int y) {
      super(game, Game.speedTable[Game.speedNormal], -1, x, y, 1, leftFrames, upFrames, rightFrames, downFrames, idleFrames, true);
      this.setTimeLimit(100);
      this.shieldPoints = 100000;
      this.setSpeedLevel(Game.speedNormal);
   }

   /**
    * Ignored once the player is dead, so walking code cannot replace the death animation that
    * consumeTime sets through super.setFrame.
    */
   public final void setFrame(SceneNode animation) {
      if(this.timeLeft > 0) {
         super.setFrame(animation);
      }
   }

   /**
    * Once timeLeft is 0 or below, only the base update runs, which plays out the death launch.
    */
   public final void update(int dt) {
      if(this.timeLeft <= 0) {
         super.update(dt);
      } else {
         // Read before super.update, so the frame on which the tween ends can be detected below.
         boolean wasTweening = this.tweenLeft != 0;
         super.update(dt);
         // After more than 3000 ms stuck inside a non-zero tile on level 4 or later, a 9999999 hit
         // is dealt. invulnerable is cleared first because consumeTime ignores damage while it is
         // set.
         if(this.map.tileAt(this.tileX, this.tileY) != 0 && !this.passesSpecial) {
            this.stuckTime += dt;
            if(this.stuckTime > 3000 && this.map.levelNumber >= 4) {
               this.invulnerable = false;
               this.consumeTime(9999999);
               AchievementMenu.unlock(94);
            }
         } else {
            this.stuckTime = 0;
         }

         // Checked again because the stuck damage above may have just ended the player's time.
         if(this.timeLeft > 0) {
            // Once the tween ends the actor is put back on its tile.
            if(wasTweening && this.tweenLeft == 0) {
               this.map.placeWalker(this.tileX, this.tileY, this);
            }

            // Sprint takes priority over boost, and boost over normal. The rain check below can
            // still force speed 0.
            if(this.sprinting) {
               this.setSpeedLevel(Game.speedSprint);
            } else if(this.fireTimeout >= this.map.elapsed) {
               this.setSpeedLevel(Game.speedBoost);
            } else {
               this.setSpeedLevel(Game.speedNormal);
            }

            if(this.rainTimer > this.map.elapsed) {
               this.stopped = true;
               this.setSpeedLevel(0);
            } else {
               this.stopped = false;
            }

            if(this.wallPassUntil < this.map.elapsed) {
               this.passesSpecial = false;
            }

            // fall back to a recently buffered touch key when no key is held
            int c = GameCanvas.mapKeyCode(GameCanvas.lastKeyCode);
            // A touch key is used only if it is younger than 500 ms. It is cleared at once so it
            // is read a single time.
            if(c == 0 && this.map.elapsed - this.map.lastTouchTime < 500) {
               c = GameCanvas.mapKeyCode(this.map.touchKey);
               this.map.touchKey = 0;
            }

            // Direction input is read only with no overlay (-1) or overlay state 2. In state 2, a
            // direction closes the overlay once it is ready.
            if(this.map.overlayState == -1 || this.map.overlayState == 2) {
               if(this.timeLeft > 0 && this.map.inputMode == 0) {
                  // Key codes 1 or 9 give direction 3, 2 or 7 give 0, 3 or 11 give 1, and 4 or 13
                  // give 2. Any other code leaves no direction.
                  if(c != 1 && c != 9) {
                     if(c != 2 && c != 7) {
                        if(c != 3 && c != 11) {
                           if(c != 4 && c != 13) {
                              this.pendingDirection = -1;
                           } else {
                              this.pendingDirection = 2;
                           }
                        } else {
                           this.pendingDirection = 1;
                        }
                     } else {
                        this.pendingDirection = 0;
                     }
                  } else {
                     this.pendingDirection = 3;
                  }
               } else {
                  this.pendingDirection = -1;
               }

               if(this.pendingDirection != -1 && Game.current.overlayState == 2 && Game.current.overlayReady) {
                  Game.current.closeOverlay();
               }
            }

            // Any open overlay cancels the buffered direction.
            if(this.map.overlayState != -1) {
               this.pendingDirection = -1;
            } else if(this.map.overlayState == -1) {
               // reversing mid-step: step onto the target tile and mirror the progress
               if(this.dir != -1 && this.dir == (this.pendingDirection + 2) % 4 && this.pendingDirection != -1) {
                  this.map.removeWalker(this);
                  this.tileX = nextTileX(this.tileX, this.dir);
                  this.tileY = nextTileY(this.tileY, this.dir);
                  this.moveProgress = '\u1000' - this.moveProgress;
                  this.dir = this.pendingDirection;
                  this.map.placeWalker(this.tileX, this.tileY, this);
                  this.map.placeWalker(nextTileX(this.tileX, this.dir), nextTileY(this.tileY, this.dir), this);
                  this.setFrame(this.frames[this.dir + 1]);
                  this.pendingDirection = -1;
                  this.lastDir = this.dir;
               }

               // Bomb keys are 19 and 10, honoured only between tweens and in input mode 0. The
               // key state is cleared so a held key does not place a bomb every frame.
               if((c == 19 || c == 10) && this.map.inputMode == 0 && this.tweenLeft == 0) {
                  this.placeBomb();
                  GameCanvas.lastKeyCode = 0;
                  this.map.touchKey = 0;
               }

               int z;
               int aheadY;
               // Items are collected only when the tile is 0, so an item under a wall stays put.
               if(this.map.itemAt(this.tileX, this.tileY) != -1 && this.map.tileAt(this.tileX, this.tileY) == 0) {
                  z = this.map.itemAt(this.tileX, this.tileY);

                  // Each powerup index whose tile id matches is collected with the amount stored
                  // for this tile.
                  for(int idx = 0; idx < Game.powerupItems.length; ++idx) {
                     if(z == Game.powerupItems[idx].tileId()) {
                        this.map.collectPowerup(this.posX, this.posY - this.getHeight(), idx, this.map.itemAmounts[this.tileX][this.tileY]);
                        if(Game.current.levelNumber == 2) {
                           PlayerStats.instance.powerupOnLevel2 = true;
                        }

                        if(Game.current.levelNumber == 3) {
                           PlayerStats.instance.powerupOnLevel3 = true;
                        }

                        // Case 11 marks the level visited in campaign mode and then falls through
                        // to the shared check. Each case raises its flag only when the perk
                        // unlocks on this very level.
                        switch(idx) {
                        case 11:
                           if(this.map.campaignMode) {
                              PlayerStats.instance.visited[this.map.levelNumber] = true;
                           }
                        case 1:
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                           if(Game.perkUnlockLevels[idx] == this.map.levelNumber) {
                              PlayerStats.instance.newItemFound = true;
                           }
                           break;
                        case 4:
                           if(Game.perkUnlockLevels[idx] == this.map.levelNumber) {
                              PlayerStats.instance.newPowerup4Found = true;
                           }
                           break;
                        case 2:
                        default:
                           break;
                        case 16:
                           if(Game.perkUnlockLevels[idx] == this.map.levelNumber) {
                              PlayerStats.instance.newPowerup16Found = true;
                           }
                        }

                        Main.playSound(27, false);
                     }
                  }

                  // After a bomb pickup, a selection whose stock is 0 is moved on to a bomb the
                  // player holds.
                  for(int i = 0; i < Game.bombItems.length; ++i) {
                     if(z == Game.bombItems[i].tileId()) {
                        this.map.collectBomb(this.posX, this.posY - this.getHeight(), i, this.map.itemAmounts[this.tileX][this.tileY]);
                        if(this.map.weaponStock[this.selectedBomb] == 0) {
                           this.selectNextBomb();
                        }

                        if(Game.current.world == 0 && Game.current.stage == 1) {
                           PlayerStats.instance.bombInFirstLevel = true;
                        }

                        // The flags are set only when the bomb unlocks on the current level; case
                        // 12 falls through into the break.
                        switch(i) {
                        case 4:
                           if(Game.weaponUnlockLevels[i] == this.map.levelNumber) {
                              PlayerStats.instance.newBomb4Found = true;
                           }
                           break;
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 13:
                           if(Game.weaponUnlockLevels[i] == this.map.levelNumber) {
                              PlayerStats.instance.newItemFound = true;
                           }
                           break;
                        case 11:
                           if(Game.weaponUnlockLevels[i] == this.map.levelNumber) {
                              PlayerStats.instance.newBomb11Found = true;
                           }
                           break;
                        case 12:
                           if(Game.weaponUnlockLevels[i] == this.map.levelNumber) {
                              PlayerStats.instance.newBomb12Found = true;
                           }
                        case 5:
                        case 6:
                        default:
                           break;
                        }

                        Main.playSound(27, false);
                     }
                  }

                  // Id 37 rolls a random bonus, ids 16 and 100 add 25 and 10, and ids from 1000 up
                  // show message z-1000 for this world.
                  if(z == 37) {
                     this.rollRandomBonus(this.tileX, this.tileY);
                  }

                  if(z == 16) {
                     this.map.addBonus(this.posX, this.posY - this.getHeight(), 25);
                  }

                  if(z == 100) {
                     this.map.addBonus(this.posX, this.posY - this.getHeight(), 10);
                  }

                  if(z >= 1000) {
                     this.map.lastMessageTime = this.map.elapsed;
                     // tileX << 10 and (tileY+1 << 10) - 1 place the effect at the tile's left
                     // edge and last unit above its bottom edge, in 1024 units per tile.
                     this.map.insertNode(2, new TransitionEffect(this.tileX << 10, (1 + this.tileY << 10) - 1, Game.messages[this.map.world][z - 1000]));
                     Main.playSound(44, false);
                  }

                  // The item is removed after any match, including ids none of the checks above
                  // handle.
                  this.map.setItem(this.tileX, this.tileY, (short)-1);
               }

               // Contact damage is scaled per second. For example, damage 20 at dt 50 gives
               // 20*50/1000 = 1. With integer division, a short dt can round small damage to 0.
               for(z = 0; z < this.map.entities[this.tileX][this.tileY].length; ++z) {
                  TileWalker npc;
                  Enemy enemy;
                  if((npc = this.map.entities[this.tileX][this.tileY][z]) != null && npc.kind == 2 && this.overlaps(npc)) {
                     enemy = (Enemy)npc;
                     if(!this.invulnerable) {
                        this.consumeTime(enemy.damage * dt / 1000);
                     }

                     if(this.slowEnemies) {
                        enemy.consumeTime(dt * 10000 / 1000);
                     }
                  }
               }

               // enemies on the tile ahead that were not already counted above
               z = nextTileX(this.tileX, this.dir);
               aheadY = nextTileY(this.tileY, this.dir);
               if(z != this.tileX || aheadY != this.tileY) {
                  for(int idx = 0; idx < this.map.entities[z][aheadY].length; ++idx) {
                     if(this.map.entities[z][aheadY][idx] != null && this.map.entities[z][aheadY][idx].kind == 2 && this.overlaps(this.map.entities[z][aheadY][idx])) {
                        boolean newEnemy = true;

                        for(int j = 0; j < this.map.entities[this.tileX][this.tileY].length; ++j) {
                           if(this.map.entities[this.tileX][this.tileY][j] == this.map.entities[z][aheadY][idx]) {
                              newEnemy = false;
                              break;
                           }
                        }

                        if(newEnemy) {
                           Enemy enemy = (Enemy)this.map.entities[z][aheadY][idx];
                           if(!this.invulnerable) {
                              this.consumeTime(enemy.damage * dt / 1000);
                           }

                           if(this.slowEnemies) {
                              enemy.consumeTime(dt * 10000 / 1000);
                           }
                        }
                     }
                  }
               }

               // Only a non-negative goalIndex makes the goal tile active.
               if(this.map.goalIndex >= 0 && this.tileX == this.map.goalX && this.tileY == this.map.goalY) {
                  this.map.reachGoal();
               }

               // reachGoal may leave Game.current null, and the remaining steps rely on it.
               if(Game.current == null) {
                  return;
               }

               if(this.pendingDirection != -1) {
                  this.kickDirection = this.pendingDirection;
               }

               if(this.kickUntil < this.map.elapsed) {
                  this.kickEnabled = false;
               }

            }
         }
      }
   }

   /**
    * Returns true when a bomb was set off, which placeBomb uses to skip placing a new one.
    */
   public final boolean detonateActiveBomb() {
      // While a remote bomb has not gone off yet, this sets it off and consumes the key, so the same
      // press does not also place a bomb.
      if(this.activeBomb != null && !this.activeBomb.spreadDone) {
         this.activeBomb.explode();
         GameCanvas.lastKeyCode = 0;
         this.map.touchKey = 0;
         return true;
      } else {
         return false;
      }
   }

   /**
    * A state-3 overlay is closed first, so the same press can then place a bomb once no overlay
    * remains.
    */
   public final void placeBomb() {
      if(Game.current.overlayState == 3) {
         Game.current.closeOverlay();
      }

      if(Game.current.overlayState == -1) {
         int x = this.tileX;
         int y = this.tileY;
         // Past half a tile (2048 of 4096) the player is considered to be on the next tile, so
         // the bomb goes where the sprite mostly is, and that tile must be free of bombs and walls.
         if(this.moveProgress > 2048) {
            x = nextTileX(this.tileX, this.dir);
            y = nextTileY(this.tileY, this.dir);
         }

         // Selections 11 and 12 only switch inputMode and return without using stock.
         if(this.selectedBomb == 11) {
            this.map.inputMode = 3;
         } else if(this.selectedBomb == 12) {
            this.map.inputMode = 4;
         } else if(!this.detonateActiveBomb() && (this.bombsPlaced < this.maxBombs || this.selectedBomb >= 4 && this.selectedBomb <= 6) && !this.map.isOccupied(x, y, -1) && (this.map.weaponStock[this.selectedBomb] > 0 || this.infiniteBombs && this.selectedBomb == 0) && this.map.tileAt(x, y) == 0) {
            switch(this.selectedBomb) {
            case 0:
               ++this.bombsPlaced;
               // Raised here so that the decrement after the switch leaves the infinite stock
               // unchanged.
               if(this.infiniteBombs) {
                  this.map.weaponStock[this.selectedBomb]++;
               }

               this.map.insertNode(1, new SpreadingTile(this.map, x, y, 20, Game.fuseTime, 1, this));
               break;
            case 1:
               ++this.bombsPlaced;
               this.map.insertNode(1, new SpreadingTile(this.map, x, y, 25, Game.fuseTime, 2, this));
               break;
            case 2:
               ++this.bombsPlaced;
               this.map.insertNode(1, new SpreadingTile(this.map, x, y, 30, Game.fuseTime, 3, this));
               break;
            case 3:
               ++this.bombsPlaced;
               this.map.insertNode(1, new SpreadingTile(this.map, x, y, 35, Game.fuseTime, 4, this));
               break;
            case 4:
               ++this.bombsPlaced;
               if(this.map.levelNumber == 12) {
                  PlayerStats.instance.remoteBombOnLevel12 = true;
               }

               // The fuse of 1073741823 never runs out on its own. These bombs are kept in
               // activeBomb and detonated through detonateActiveBomb.
               this.map.insertNode(1, this.activeBomb = new SpreadingTile(this.map, x, y, 30, 1073741823, 2, this, 4));
               break;
            case 5:
               ++this.bombsPlaced;
               this.map.insertNode(1, this.activeBomb = new SpreadingTile(this.map, x, y, 35, 1073741823, 3, this, 4));
               break;
            case 6:
               ++this.bombsPlaced;
               this.map.insertNode(1, this.activeBomb = new SpreadingTile(this.map, x, y, 40, 1073741823, 4, this, 4));
               break;
            case 7:
               ++this.bombsPlaced;
               this.map.insertNode(1, new SpreadingTile(this.map, x, y, (byte)3, Game.fuseTime, this));
               break;
            case 8:
               ++this.bombsPlaced;
               this.map.insertNode(1, new SpreadingTile(this.map, x, y, (byte)2, Game.fuseTime, this));
               break;
            case 9:
               ++this.bombsPlaced;
               this.map.insertNode(1, new SpreadingTile(this.map, x, y, (byte)1, Game.fuseTime, this));
               break;
            case 10:
               ++this.bombsPlaced;
               // This bomb gets the larger of the map's height and width in tiles as its reach
               // argument.
               this.map.insertNode(1, new SpreadingTile(this.map, x, y, 75, Game.fuseTime, Math.max(this.map.heightInTiles(), this.map.widthInTiles()), this, 5));
               break;
            case 11:
            case 12:
            default:
               break;
            case 13:
               ++this.bombsPlaced;
               SpreadingTile bomb = new SpreadingTile(this.map, x, y, 60, Game.fuseTime, 3, this);
               // Set before insertion so the flag is in place from the bomb's first update.
               bomb.ignoreMaterial = true;
               this.map.insertNode(1, bomb);
               break;
            case 14:
               // kills every enemy in the actor list
               this.map.massKill = true;

               for(Actor e = this.map.nodes[1].next; e != this.map.nodes[1]; e = e.next) {
                  if(e.kind == 2) {
                     ((Enemy)e).consumeTime(10000000);
                  }

                  if(this.map.elapsed <= 2000 && this.map.levelNumber >= 4) {
                     AchievementMenu.unlock(26);
                  }
               }

               this.map.massKill = false;
            }

            // Selection 14 plays its own sound. When kick is enabled with a known direction, the
            // first bomb entity (kind -1) on the target tile, which is normally the bomb just
            // placed, is kicked at once.
            if(this.selectedBomb == 14) {
               Main.playSound(26, false);
            } else if(this.kickEnabled && this.kickDirection != -1) {
               for(int idx = 0; idx < this.map.entities[x][y].length; ++idx) {
                  if(this.map.entities[x][y][idx] != null && this.map.entities[x][y][idx].kind == -1) {
                     ((SpreadingTile)this.map.entities[x][y][idx]).kick(this.kickDirection);
                     break;
                  }
               }

               Main.playSound(18, false);
            } else {
               Main.playSound(8, false);
            }

            // Every selection that reaches here uses one stock, including 14. selectNextBomb then
            // moves off an empty slot.
            this.map.weaponStock[this.selectedBomb]--;
            MenuScreen.trackBonusUse(true, this.selectedBomb);
            PlayerStats.instance.countWeaponUse(this.selectedBomb);
            this.selectNextBomb();
         }
      }

   }

   /**
    * Applies one of eleven outcomes chosen by GameCanvas.randomInt(11) at the tile where a
    * random-bonus item was picked up.
    */
   private void rollRandomBonus(int x, int y) {
      switch(GameCanvas.randomInt(11)) {
         case 0:
            this.timeLeft /= 2;
            // consumeTime(0) takes nothing off, but it records a hit (lastDamageTime and wasHit),
            // so the hurt flash plays.
            this.consumeTime(0);
            (MenuScreen.message(Game.current, Lang.get("sgiHalfLive"), 132)).show();
            break;
         case 1:
            // Capped at initialTime. For example, 40 becomes 60, and 80 becomes 120, which is
            // capped to 100 if initialTime is 100.
            this.timeLeft = Math.min(this.timeLeft * 3 / 2, this.initialTime);
            (MenuScreen.message(Game.current, Lang.get("sgiAddLife"), 132)).show();
            break;
         case 2:
            this.map.addBonus(this.posX, this.posY - this.getHeight(), GameCanvas.randomInt(5) + 46);
            break;
         case 3:
            this.map.addBonus(this.posX, this.posY - this.getHeight(), -(GameCanvas.randomInt(5) + 46));
            break;
         case 4: {
            // a random bomb type that is already unlocked
            int count = 0;
            // world*20 + stage is the scale the unlock tables use. The draw of 1..count is counted
            // down over the unlocked entries, so i reaching 0 picks one of them.
            int currentLevel = this.map.world * 20 + this.map.stage;

            int i;
            for(i = 0; i < Game.weaponUnlockLevels.length; ++i) {
               if(Game.weaponUnlockLevels[i] <= currentLevel) {
                  ++count;
               }
            }

            i = GameCanvas.randomInt(count) + 1;

            for(int idx = 0; idx < Game.weaponUnlockLevels.length; ++idx) {
               if(Game.weaponUnlockLevels[idx] <= currentLevel) {
                  --i;
                  if(i == 0) {
                     this.map.collectBomb(this.posX, this.posY - this.getHeight(), idx, 1);
                     if(this.map.weaponStock[this.selectedBomb] == 0) {
                        this.selectNextBomb();
                        return;
                     }
                     return;
                  }
               }
            }
            break;
         }
         case 5: {
            // a powerup that is not yet unlocked
            int count = 0;
            int currentLevel = this.map.world * 20 + this.map.stage;

            int sel;
            int i;
            for(i = 0; i < Game.perkUnlockLevels.length; ++i) {
               if(Game.perkUnlockLevels[i] > currentLevel) {
                  ++count;
               }
            }

            // The draw is 1-based so the countdown hits 0 on the chosen locked powerup.
            i = GameCanvas.randomInt(count) + 1;

            for(sel = 0; sel < Game.perkUnlockLevels.length; ++sel) {
               if(Game.perkUnlockLevels[sel] > currentLevel) {
                  --i;
                  if(i == 0) {
                     // The loop keeps going after a match, but i has gone below 0, so only one
                     // powerup is collected.
                     this.map.collectPowerup(this.posX, this.posY - this.getHeight(), sel, 1);
                  }
               }
            }
            break;
         }
         case 6:
            // A bomb with no owner, inserted straight onto the actor list; the random part of its
            // strength argument is randomInt(81) + 20.
            SpreadingTile bomb = new SpreadingTile(this.map, x, y, GameCanvas.randomInt(81) + 20, 0, 1, null);
            this.map.insertNode(1, bomb);
            break;
         case 7:
            for(int i = 0; i < 3; ++i) {
               // Three enemies are placed at spots Enemy.findRandomSpot picks around the pickup
               // tile, each with a coin-flip flag.
               int[] pos = Enemy.findRandomSpot(x, y, 5, false);
               Enemy enemy = Enemy.create(this.map.world, pos[0], pos[1], GameCanvas.randomInt(2) == 0);
               this.map.insertNode(1, enemy);
            }

            (MenuScreen.message(Game.current, Lang.get("sgiNewEnemies"), 132)).show();
            break;
         case 8:
            (MenuScreen.message(Game.current, Lang.get("sgiSuprise"), 132)).show();
            break;
         case 9:
            this.rainTimer = this.map.elapsed + 8000;
            break;
         case 10:
            // Marks the tile with effect 4 and freezes the player for Game.freezeDuration.
            this.map.setTileEffect(this.tileX, this.tileY, (byte)4);
            this.frozenUntil = this.map.elapsed + Game.freezeDuration;
            Main.playSound(21, false);
      }

   }

   /**
    * When any stock remains, the selection cycles forward until it finds a non-empty slot; with
    * infiniteBombs it also stops at slot 0. Example: stock {0,0,3} with selection 0 moves to 2. A
    * no-bombs message is shown if the selection stays empty.
    */
   public final void selectNextBomb() {
      if(Game.sum(this.map.weaponStock) > 0) {
         while(this.map.weaponStock[this.selectedBomb] == 0 && (!this.infiniteBombs || this.selectedBomb != 0)) {
            this.selectedBomb = (this.selectedBomb + 1) % this.map.weaponStock.length;
         }
      }

      if(this.map.weaponStock[this.selectedBomb] == 0 && !this.infiniteBombs) {
         MenuScreen.message(this.map, Lang.get("siNoBombs"), 135).show();
      }

   }

   /**
    * Returns the buffered direction (-1 for none). When kick is enabled, it kicks the first bomb
    * entity on the in-bounds neighbour tile in that direction.
    */
   public final int pickDirection() {
      if(this.pendingDirection != -1) {
         this.lastDir = this.pendingDirection;
         if(this.kickEnabled) {
            int nx = nextTileX(this.tileX, this.pendingDirection);
            int ny = nextTileY(this.tileY, this.pendingDirection);
            if(nx >= 0 && nx < this.map.widthInTiles() && ny >= 0 && ny < this.map.heightInTiles()) {
               for(int idx = 0; idx < this.map.entities[nx][ny].length; ++idx) {
                  if(this.map.entities[nx][ny][idx] != null && this.map.entities[nx][ny][idx].kind == -1) {
                     ((SpreadingTile)this.map.entities[nx][ny][idx]).kick(this.pendingDirection);
                     break;
                  }
               }
            }
         }
      }

      return this.pendingDirection;
   }

   /**
    * lastRespawnTime records when the delay was set; consumeTime compares map.elapsed directly
    * against respawnDelay.
    */
   public final void setDelay(int delay) {
      this.respawnDelay = delay;
      this.lastRespawnTime = this.map.elapsed;
   }

   /**
    * Hit statistics are recorded even when the hit gate below blocks the damage. damageTaken adds
    * at most timeLeft+shield, so with timeLeft 10, shield 0 and amount 50 it grows by 10.
    */
   public final void consumeTime(int amount) {
      if(!this.invulnerable && this.timeLeft > 0) {
         PlayerStats.instance.damageTaken += Math.min(amount, this.timeLeft + this.shieldPoints);
         PlayerStats.instance.wasHit = true;
         this.lastDamageTime = this.map.elapsed;
         // Damage applies after respawnDelay and at or after nextHitTime. An amount of 1073741823
         // or more always gets through.
         if(this.map.elapsed > this.respawnDelay && this.map.elapsed >= this.nextHitTime || amount >= 1073741823) {
            // Shield points absorb damage first, and only the overflow reaches timeLeft. With
            // shield 30 and amount 50, the shield drops to -20, timeLeft loses 20 and the shield is
            // reset to 0.
            this.shieldPoints -= amount;
            PlayerStats.instance.wasHurt = true;
            if(this.shieldPoints < 0) {
               this.timeLeft += this.shieldPoints;
               this.shieldPoints = 0;
               if(this.timeLeft <= 0) {
                  PlayerStats.instance.deaths++;
                  if(Game.isSpecialTile(this.map.tileAt(this.tileX, this.tileY)) && this.map.levelNumber >= 4) {
                     AchievementMenu.unlock(93);
                  }

                  // a spare life item revives the player instead of dying
                  if(this.map.perkStock[21] > 0 && this.map.levelNumber >= 4) {
                     this.map.perkStock[21]--;
                     MenuScreen.trackBonusUse(false, 21);
                     this.setTimeLimit(100);
                     AchievementMenu.unlock(98);
                     return;
                  }

                  // The death sequence: tile effect 7, removal from the map grid, input mode
                  // reset, and a 4000 ms move to just above the map top. super.setFrame is used
                  // because the override ignores frames once dead.
                  this.map.setTileEffect(this.tileX, this.tileY, (byte)7);
                  this.map.removeWalker(this);
                  this.map.inputMode = 0;
                  this.relocate(this.posX, 0 - this.getHeight(), 4000);
                  this.dir = -1;
                  super.setFrame(SceneNode.createFrames(Game.deathSheet, new int[]{0, 0, 0, 0, 1, 2, 3, 3, 3}, 4000));
                  this.launch(4000);
                  Main.playSound(28, false);
               } else {
                  Main.playSoundLimited(29, false);
               }
            } else {
               Main.playSoundLimited(29, false);
            }

         }
      }
   }

   /**
    * Campaign mode shows the level-failed screen and logs a death event. Other modes check
    * progress achievements and show results.
    */
   public final void release() {
      super.release();
      if(this.map.campaignMode) {
         MenuScreen.levelFailed().show();
         Main.stopSounds();
         Main.playSound(39, false);
         MenuScreen.track(new StringBuffer().append("/level").append(MenuScreen.analyticsLevel()).append("_end/death").toString());
      } else {
         AchievementMenu.checkProgressAchievements();
         (MenuScreen.resultsScreen(true)).show();
         Main.stopSounds();
         Main.playSound(38, false);
      }

   }

   /**
    * Gives back one bombsPlaced slot under maxBombs.
    */
   public final void onReset() {
      --this.bombsPlaced;
   }

   /**
    * The player is taken off the map's tile lists first, so no stale entry stays on the old tile.
    */
   public final void relocate(int x, int y, int ms) {
      this.map.removeWalker(this);
      super.relocate(x, y, ms);
   }

   /**
    * For the first 3000 ms in input mode 0, corner outlines pulse with a 750 ms period. For
    * example, with scale 4, thickness is 4 at elapsed%750 = 0 and 3 at 375.
    */
   public final void drawWarningTimer(Graphics g) {
      if(this.map.inputMode == 0 && this.map.elapsed < 3000) {
         int thickness = (SpriteLayer.scale >> 1) + (SpriteLayer.scale >> 1) * Math.abs(750 - this.map.elapsed % 750) / 750;
         int[] colors = new int[]{2158643, 2482227, 3199027, 3522611, 4239411, 4562995, 5279795};
         // Larger screens draw 7 layers and others 3. Colours are read from index 6 downward, so 3
         // layers use the last three colours.
         int layers = !Main.is800 && !Main.is1024 && !Main.is720p?3:7;

         for(int idx = 0; idx < layers; ++idx) {
            drawCorners(g, thickness + idx, idx, colors[6 - idx]);
         }
      }

   }

   /**
    * Draws only when no tween is running or the player is dead. While stopped and alive, a
    * hudSheet cell marks lastDir. For 0 it is drawn over the body; for other directions it is
    * drawn under the body.
    */
   public final void draw(Graphics g) {
      if(this.tweenLeft == 0 || this.timeLeft <= 0) {
         if(this.stopped && this.timeLeft > 0) {
            switch(this.lastDir) {
            case 0:
               this.drawBody(g);
               hudSheet.drawCell(g, SpriteLayer.toScreen(this.posX + this.getWidth() / 2), SpriteLayer.toScreen(this.posY), 0, Graphics.TOP | Graphics.HCENTER, false);
               return;
            case 1:
               hudSheet.drawCell(g, SpriteLayer.toScreen(this.posX + this.getWidth() / 3), SpriteLayer.toScreen(this.posY - this.getHeight()), 1, Graphics.TOP | Graphics.RIGHT, true);
               break;
            case 2:
            default:
               hudSheet.drawCell(g, SpriteLayer.toScreen(this.posX + this.getWidth() / 2), SpriteLayer.toScreen(this.posY - this.getHeight() / 2), 2, Graphics.BOTTOM | Graphics.HCENTER, false);
               break;
            case 3:
               hudSheet.drawCell(g, SpriteLayer.toScreen(this.posX + (this.getWidth() << 1) / 3), SpriteLayer.toScreen(this.posY - this.getHeight()), 1, Graphics.TOP | Graphics.LEFT, false);
            }
         }

         this.drawBody(g);
      }
   }

   private void drawBody(Graphics g) {
      // The normal sprite shows once more than 250 ms have passed since the last damage and
      // map.elapsed is within 700 ms of nextHitTime, or after death. Otherwise the hurt sheet
      // alternates between two frames every 125 ms.
      if(this.map.elapsed - this.lastDamageTime > 250 && this.map.elapsed >= this.nextHitTime - 700 || this.timeLeft <= 0) {
         int here = this.map.tileAt(this.tileX, this.tileY) != 0?1:0;
         int ahead = this.map.tileAt(nextTileX(this.tileX, this.dir), nextTileY(this.tileY, this.dir)) != 0?1:0;
         // grey silhouette while passing through walls
         if(this.passesSpecial && (here != 0 || ahead != 0)) {
            SceneNode sprite;
            if(this.currentFrame.getType() == 1) {
               sprite = this.currentFrame.getCurrentChild();
            } else {
               sprite = this.currentFrame;
            }

            SceneNode.drawShadowRuns(g, sprite.frames.source.image, sprite.frames.cells[sprite.getStoredWidth()][0], sprite.frames.cells[sprite.getStoredWidth()][1], sprite.frames.cells[sprite.getStoredWidth()][2], sprite.frames.cells[sprite.getStoredWidth()][3], SpriteLayer.toScreen(this.posX), SpriteLayer.toScreen(this.posY - this.getHeight()), 8421504);
            // The sound plays when exactly one of the two tiles is solid, so at the point of
            // entering or leaving a wall.
            if(here != 0 && ahead == 0 || here == 0 && ahead != 0) {
               Main.playSound(23, false);
            }
         } else {
            super.draw(g);
         }
      } else {
         byte frame = 0;
         // Hurt frame bases are 4 for dir 1 and 3, 2 for dir 0, and 0 otherwise. Dir 3 is drawn
         // flipped.
         if(this.dir == 1) {
            frame = 4;
         } else if(this.dir == 0) {
            frame = 2;
         } else if(this.dir == 3) {
            frame = 4;
         }

         Game.hurtSheet.drawCell(g, SpriteLayer.toScreen(this.posX), SpriteLayer.toScreen(this.posY - this.getHeight()), frame + this.map.elapsed / 125 % 2, Graphics.TOP | Graphics.LEFT, this.dir == 3);
      }

      // One arrow is drawn on the side matching pendingDirection.
      if(this.pendingDirection == 1) {
         SceneNode.forIndex(134).draw(g, SpriteLayer.toScreen(this.posX + this.getWidth()), SpriteLayer.toScreen(this.posY - this.getHeight() / 2), Graphics.VCENTER | Graphics.LEFT);
      }

      if(this.pendingDirection == 0) {
         SceneNode.forIndex(135).draw(g, SpriteLayer.toScreen(this.posX + this.getWidth() / 2), SpriteLayer.toScreen(this.posY - this.getHeight()), Graphics.BOTTOM | Graphics.HCENTER);
      }

      if(this.pendingDirection == 3) {
         SceneNode.forIndex(133).draw(g, SpriteLayer.toScreen(this.posX), SpriteLayer.toScreen(this.posY - this.getHeight() / 2), Graphics.VCENTER | Graphics.RIGHT);
      }

      if(this.pendingDirection == 2) {
         SceneNode.forIndex(132).draw(g, SpriteLayer.toScreen(this.posX + this.getWidth() / 2), SpriteLayer.toScreen(this.posY), Graphics.TOP | Graphics.HCENTER);
      }

   }
}
