/**
 * A bomb on the tile map that can be kicked to slide for up to five steps and, when it explodes,
 * hits its own tile and then spreads outward in four directions up to range tiles. Each tile
 * reached can lose a lying item or a breakable block, drains time from timed entities such as
 * enemies and the player, sets off other bombs there and gets an explosion sprite. A nonzero
 * effect instead paints its value as an overlay on empty tiles. Per-blast counters in static
 * PlayerStats fields become statistics after the spread.
 */
public final class SpreadingTile extends TileWalker {
    /**
     * 0 for a normal blast; any other value is written as the tile overlay and picks the sound.
     * Only the third constructor sets it.
     */
    byte effect;
    private int countdown;
    private int kickDirection = -1;
    /**
     * Time taken from each timed entity the blast reaches, stored times 1000: a power of 20 takes
     * 20000.
     */
    private int power;
    private int fuseTime;
    int range;
    /**
     * Lets the spread run past blocking tiles to full range, and stops spreadTo from destroying
     * blocks.
     */
    boolean ignoreMaterial;
    boolean spreadDone = false;
    /**
     * Told through onReset when this explodes; the blast spares it unless it is the player, and
     * only blasts from the player or with no parent hurt enemies.
     */
    private TileWalker parent;

    public SpreadingTile(Game game, int tileX, int tileY, int power, int fuseTime, int range, TileWalker parent) {
        super(game, Game.kickStepTimes[Game.difficulty], -1, tileX, tileY, -1, Game.bombSprites[0].copy(), true);
        this.power = power * 1000;
        this.fuseTime = fuseTime;
        this.range = range;
        this.parent = parent;
    }

    public SpreadingTile(Game game, int tileX, int tileY, int power, int fuseTime, int range, TileWalker parent, int spriteIndex) {
        super(game, Game.kickStepTimes[Game.difficulty], -1, tileX, tileY, -1, Game.bombSprites[spriteIndex].copy(), true);
        this.power = power * 1000;
        this.fuseTime = fuseTime;
        this.range = range;
        this.parent = parent;
    }

    public SpreadingTile(Game game, int tileX, int tileY, byte effect, int fuseTime, TileWalker parent) {
        super(game, 10000, -1, tileX, tileY, -1, Game.bombSprites[effect].copy(), true);
        this.effect = effect;
        this.fuseTime = fuseTime;
        this.range = 2;
        this.parent = parent;
    }

    /**
     * Only takes effect while no kick is already running; after that, pickDirection uses the
     * stored direction for the next 5 calls.
     */
    public final void kick(int direction) {
        if (this.countdown == 0) {
            this.kickDirection = direction;
            this.countdown = 5;
        }
    }

    /**
     * Enterable means inside the map, not occupied according to isOccupied(x, y, -1), and empty
     * (tile 0) or of tile type 6; the bounds test comes first so tileAt is only read on the map.
     */
    public final boolean canEnter(int x, int y) {
        int tile;
        return x >= 0 && y >= 0 && x < this.map.widthInTiles() && y < this.map.heightInTiles() && !this.map.isOccupied(x, y, -1)
                && ((tile = this.map.tileAt(x, y)) == 0 || tile < Game.tileTypes.length && Game.tileTypes[tile] == 6);
    }

    /**
     * Each call during a kick uses up one step. If the next tile in the kick direction is
     * enterable the direction is returned, after exploding when a kind-2 entity on this tile
     * overlaps the bomb; if blocked, the bomb explodes unless a kind-1 entity shares its tile.
     * Returns -1 when not moving, including after the fifth step.
     */
    public final int pickDirection() {
        if (this.countdown > 0) {
            --this.countdown;
            if (this.canEnter(TileWalker.nextTileX(this.tileX, this.kickDirection), TileWalker.nextTileY(this.tileY, this.kickDirection))) {
                for (int index = 0; index < this.map.entities[this.tileX][this.tileY].length; ++index) {
                    if (this.map.entities[this.tileX][this.tileY][index] != null && this.map.entities[this.tileX][this.tileY][index].kind == 2 && this.overlaps(this.map.entities[this.tileX][this.tileY][index])) {
                        this.explode();
                    }
                }

                return this.kickDirection;
            }

            boolean occupied = false;

            for (int index = 0; index < this.map.entities[this.tileX][this.tileY].length; ++index) {
                if (this.map.entities[this.tileX][this.tileY][index] != null && this.map.entities[this.tileX][this.tileY][index].kind == 1) {
                    occupied = true;
                }
            }

            if (!occupied) {
                this.explode();
            }
        }

        return -1;
    }

    public final void ignite() {
        this.launch(this.fuseTime);
    }

    /**
     * Releasing always sets the bomb off; a second explode is a no-op because of spreadDone.
     */
    public final void release() {
        super.release();
        this.explode();
    }

    public final void explode() {
        if (!this.spreadDone) {
            if (this.parent != null) {
                this.parent.onReset();
            }

            this.removed = true;
            this.spreadDone = true;
            // These per-blast counters are static and shared by every bomb, so they are cleared
            // here before this blast's spread adds to them, and a blast set off inside another
            // one's spread gives the outer blast its counts back when it is done.
            int outerKills = PlayerStats.blastKills;
            int outerSpecialKills = PlayerStats.blastSpecialKills;
            boolean outerHit = PlayerStats.blastHit;
            PlayerStats.blastKills = 0;
            PlayerStats.blastSpecialKills = 0;
            PlayerStats.blastHit = false;
            PlayerStats.instance.totalExplosions++;
            PlayerStats.instance.pendingExplosions++;
            this.spreadTo(this.tileX, this.tileY);

            // spread in the four directions until blocked or out of range
            int position;
            // Each direction stops at the map edge, after range tiles, or at the first tile
            // spreadTo reports as blocking unless ignoreMaterial is set; spreadTo runs before that
            // test, so the blocking tile itself is still hit, e.g. a breakable block next to the
            // bomb is destroyed and ends that direction.
            for (position = this.tileX + 1; position < this.map.widthInTiles() && position <= this.tileX + this.range && (this.spreadTo(position, this.tileY) || this.ignoreMaterial); ++position) {
                ;
            }

            for (position = this.tileX - 1; position >= 0 && position >= this.tileX - this.range && (this.spreadTo(position, this.tileY) || this.ignoreMaterial); --position) {
                ;
            }

            for (position = this.tileY + 1; position < this.map.heightInTiles() && position <= this.tileY + this.range && (this.spreadTo(this.tileX, position) || this.ignoreMaterial); ++position) {
                ;
            }

            for (position = this.tileY - 1; position >= 0 && position >= this.tileY - this.range && (this.spreadTo(this.tileX, position) || this.ignoreMaterial); --position) {
                ;
            }

            if (PlayerStats.blastKills >= 4) {
                PlayerStats.instance.fourKillBlast = true;
            }

            if (PlayerStats.blastKills >= 7) {
                PlayerStats.instance.sevenKillBlast = true;
            }

            if (PlayerStats.blastSpecialKills >= 2) {
                PlayerStats.instance.doubleSpecialKill = true;
            }

            if (PlayerStats.blastKills > 0 && this.map.statsEnabled) {
                PlayerStats.instance.trackKills(this.map.elapsed, PlayerStats.blastKills);
            }

            // Damaging the player never sets blastHit, so a blast that hurts only the player still
            // counts as missed.
            if (!PlayerStats.blastHit) {
                PlayerStats.instance.missedBlasts++;
            }

            PlayerStats.blastKills = outerKills;
            PlayerStats.blastSpecialKills = outerSpecialKills;
            PlayerStats.blastHit = outerHit;

            // Sound plays only when the bomb's tile is in the visible window, and only for effects
            // 0 to 3.
            if (this.tileX >= this.map.viewX && this.tileX < this.map.viewX + this.map.width && this.tileY >= this.map.viewY && this.tileY <= this.map.viewY + this.map.height) {
                if ((this.ignoreMaterial || this.range > 3) && MenuScreen.vibraActive) {
                    Main.stopSoundEffect(MenuScreen.explosionSound);
                }

                switch (this.effect) {
                    case 0:
                        Main.playNextCycleSound();
                        return;
                    case 1:
                        Main.playSound(15, false);
                        return;
                    case 2:
                        Main.playSound(14, false);
                        return;
                    case 3:
                        Main.playSound(13, false);
                        return;
                }
            }
        }

    }

    /**
     * Applies the blast to one tile and returns whether the spread may go on past it: false for a
     * solid tile, a block destroyed here, or a bonus block that chained.
     */
    private boolean spreadTo(int x, int y) {
        // Items below 1000 that are not -1 or locked burn on empty tiles for every effect except 3
        // and 6, scoring before the effect is checked.
        if (this.effect != 3 && this.effect != 6 && this.map.tileAt(x, y) == 0 && this.map.itemAt(x, y) < 1000 && !this.map.itemLocked[x][y] && this.map.itemAt(x, y) != -1) {
            this.map.score += Game.itemBurnScore;
            PlayerStats.instance.incrementDestroyedCount();
            this.map.setItem(x, y, (short) -1);
        }

        if (this.map.getEffectAt(x, y) == 5) {
            this.map.setTileEffect(x, y, (byte) 0);
        }

        // Any effect other than 0 only sets the overlay on empty tiles and stops at the first tile
        // that is not empty.
        if (this.effect != 0) {
            if (this.map.tileAt(x, y) == 0) {
                this.map.setTileEffect(x, y, this.effect);
                return true;
            } else {
                return false;
            }
        }

        boolean destroyedBlock = false;
        boolean chained = false;
        int tile;
        // Bonus blocks 1024 to 1027 start a parentless blast of power 20 and range 2 here,
        // advanced at once by chainDelays[tile - 1024], e.g. tile 1026 uses chainDelays[2].
        if (Game.isDestructible(tile = this.map.tileAt(x, y)) && !this.ignoreMaterial) {
            if (tile >= 1024 && tile <= 1027) {
                PlayerStats.instance.bonusBlockHit = true;
                Actor chainedBlast = new SpreadingTile(this.map, x, y, 20, 500, 2, null);
                this.map.insertNode(1, chainedBlast);
                chainedBlast.launch(500);
                chainedBlast.update(Game.chainDelays[tile - 1024]);
                chained = true;
                this.map.score += Game.bonusBlockScore;
                PlayerStats.instance.incrementDestroyedCount();
            } else {
                this.map.score += Game.blockScore;
                PlayerStats.instance.incrementDestroyedCount();
            }

            this.map.setTile(x, y, 0);
            destroyedBlock = true;
            PlayerStats.blastHit = true;
        }

        int currentTile = this.map.tileAt(x, y);
        boolean passable = Game.tileTypes.length > currentTile && Game.tileTypes[currentTile] == 6;
        // A destroyed ordinary block now reads as 0, so its tile's entities are still hit; a
        // chained bonus block stops here, leaving its entities to the new blast on the same tile.
        if (currentTile != 0 && !passable || chained) {
            return false;
        }

        for (int index = 0; index < this.map.entities[x][y].length; ++index) {
            // Hits every timed entity except the parent, but the player even when it is the
            // parent, so a player can hurt itself while other owners are spared.
            if (this.map.entities[x][y][index] != null && this.map.entities[x][y][index].timed && (this.map.entities[x][y][index] != this.parent || this.map.entities[x][y][index] == this.map.player)) {
                if (this.map.entities[x][y][index] == this.map.player) {
                    if (!this.map.player.invulnerable) {
                        this.map.entities[x][y][index].consumeTime(this.power);
                        if (this.parent == this.map.player) {
                            PlayerStats.instance.selfDamage += this.power;
                        }
                    }
                } else {
                    // Counts a kill only on the hit that takes an enemy from above 0 to 0 or
                    // below, so a dead enemy is not counted again.
                    int timeBefore = this.map.entities[x][y][index].timeLeft;
                    if (this.map.entities[x][y][index] instanceof Enemy) {
                        if (this.parent == this.map.player || this.parent == null) {
                            PlayerStats.blastHit = true;
                            this.map.entities[x][y][index].consumeTime(this.power);
                            PlayerStats.blastHit = true;
                            if (this.map.entities[x][y][index].timeLeft <= 0 && timeBefore > 0) {
                                ++PlayerStats.blastKills;
                                int overlay;
                                if ((overlay = this.map.getEffectAt(x, y)) == 4 || overlay == 5) {
                                    ++PlayerStats.blastSpecialKills;
                                }
                            }
                        }
                    } else {
                        this.map.entities[x][y][index].consumeTime(this.power);
                        PlayerStats.blastHit = true;
                    }
                }
            }

            if (this.map.entities[x][y][index] != null && this.map.entities[x][y][index] instanceof SpreadingTile && this.map.entities[x][y][index] != this) {
                ((SpreadingTile) this.map.entities[x][y][index]).explode();
            }
        }

        // Tile coordinates are shifted left by 10 into the map's fixed-point units; y + 1 gives
        // the position of the tile's lower edge.
        this.map.insertNode(1, new Actor(x << 10, y + 1 << 10, -2, Game.explosionSprite.copy(), true));
        return !destroyedBlock;
    }

    /**
     * When a slide ends during this update and the bomb is tracked, it is placed on the map at its
     * new tile; relocate takes a tracked bomb off the map first.
     */
    public final void update(int elapsed) {
        boolean wasMoving = this.tweenLeft != 0;
        super.update(elapsed);
        if (wasMoving && this.tweenLeft == 0 && this.tracked) {
            this.map.placeWalker(this.tileX, this.tileY, this);
        }

        if (!wasMoving && this.parent == this.map.player) {
            if (this.map.player.activeBomb != null && !this.map.player.activeBomb.spreadDone) {
                Main.playSoundLimited(46, false);
                return;
            }

            Main.playSoundLimited(45, false);
        }

    }

    public final void relocate(int x, int y, int ms) {
        if (this.tracked) {
            this.map.removeWalker(this);
        }

        super.relocate(x, y, ms);
    }
}
