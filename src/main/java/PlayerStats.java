/*
 * Keeps one player's progress as a SaveRecord: per-level scores and play counts, stock counts,
 * money, lifetime totals and bests, plus per-level counters and flags. Gameplay reports events
 * through the count, increment and trackKills methods, resetFlags clears the per-level part, and
 * commitLevel folds it into the totals and saves. writeState and readState walk the saved fields
 * in the same fixed order, so a field added to one must be added to the other at the same place.
 * register publishes the object as instance, which awardItem and the static bonus methods use
 * instead of this.
 */
import java.io.IOException;
import java.util.Vector;

/**
 * Player progress and statistics, saved and loaded as one record.
 */
public class PlayerStats extends SaveRecord {

	/**
	 * Set to true by awardItem for item ids 11 and 13; nothing here sets it back.
	 */
	public static boolean muted = false;
	
  static boolean loaded = false;
	public static PlayerStats instance = null;
	/**
	 * weaponAmounts and weaponPrices are parallel 14-entry tables indexed alike; perkAmounts and
	 * perkPrices are parallel 17-entry tables.
	 */
	static final int[] weaponAmounts = {20, 10, 5, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	static final int[] weaponPrices = {0, 240, 165, 195, 60, 75, 90, 40, 100, 90, 90, 110, 125, 100};
	static final int[] perkAmounts = {1,
	                                  1,1, 
	                                  1,1,1,
	                                  1,1,1,1,1,1,
	                                  1,1,1,1,1};
    static final int[] perkPrices = {65, 115, 75, 140, 85, 70, 80, 150, 25, 40, 35, 65, 30, 30, 450, 150, 180};
	/**
	 * Starts at 100000 here and again in resetState; boardScore reports it as the campaign score.
	 */
	int score =   100000;
	int lives =      0;
	int[] levelScores = new int[80];
	/**
	 * Eighty targets, one per level slot, matching the 80 entries of levelScores and
	 * levelPlayCounts.
	 */
	static final int[] targetScores = {
	  1600, 1800, 2100, 2000, 2800,    2250, 2550, 4500, 2600, 2900,
	  2700, 2500, 3800, 2060, 2500,    2900, 2900, 3300, 3000, 3500,
	  2600, 3400, 2800, 2600, 3200,    3300, 2300, 2600, 3500, 2700,
	  2300, 2900, 3000, 2900, 2700,    2750, 4500, 3000, 2200, 3600,
	  4100, 2350, 3300, 2900, 2300,    3600, 3800, 3800, 3000, 2900,
	  
	  3100, 2850, 3600, 2200, 3200,    3300, 2900, 3500, 2700, 2700,
	  4000, 3550, 2100, 3900, 2000,    3500, 4300, 3500, 2800, 3000,
	  2000, 2100, 2750, 3400, 3200,    3000, 3600, 3200, 2200, 2400
	};
  int[] levelPlayCounts = new int[80];
	/**
	 * Fifteen entries, matching the 15 ints readState reads; the constructor runs resetState,
	 * which replaces the 50 here with 100.
	 */
	int[] counts = {50,    0,0,0,0, 0,0,0,0,0,   0,0,0,0,0};
	/**
	 * Twenty-four entries, matching the 24 ints readState reads, and indexed by the item slots
	 * 17-23 that awardItem fills.
	 */
	int[] itemCounts = {0,  0,0,0,0,  0,0,0,0,0,   0,0,0,0,0,   0,0,0,0,0,   0,0,0,0};
	int weaponUnlocks = 0;
	int perkUnlocks = 0;
	int morePerkUnlocks = 0;
	/**
	 * bonusTable has the 15-entry shape of counts and extraTable the 24-entry shape of itemCounts.
	 */
	static final int[] bonusTable = {0,   40, 30, 20,   0,0,0,0,0,   0,0,0,0,0,0};
	static final int[] extraTable = {0,      0,0,0,0,    0,0,0,0,0,    0,0,0,0,0,   0,0,0,0,0,   0,0,0,0};
	int level = 0;
	int timer;
	int chapter = 0;
	int elapsed;
	int kills = 0;
	
	int combo = 0;
	int funds = 1500;
	int survivalCash = 500;
	int reserve = 0;
	
  /**
   * Four bests, summed by boardScore for the "survival" board.
   */
  int[] survivalBests = {0, 0, 0, 0};
	/**
	 * Per-level arrays sized 15 for weapons and 24 for perks, zeroed by resetFlags; commitLevel
	 * adds perksGained into bonusCount.
	 */
	int[] weaponsUsed = new int[15];
	int[] perksUsed = new int[24];
	
	int[] weaponsGained = new int[15];
	int[] perksGained = new int[24];
	int monsterKillCount = 0;
	int bomberKillCount = 0;
	int bossKillCount = 0;
	int destroyedCount = 0;
	boolean wasHit = false;
	
	/** Cleared by using any weapon other than weapon 7. */
	boolean onlyWeapon7Used = true;
	/** Cleared by using any weapon. */
	boolean noWeaponUsed = true;
	int pendingA = 0;
	int pendingB = 0;
	boolean bossWave = false;
	
	/**
	 * Set back to -1 by resetFlags.
	 */
	int lastIndex = -1;
	boolean flagS = false;
	boolean flagT = false;
	boolean flagU = false;
	boolean flagV = false;
  boolean flagW = false;
  boolean flagX = false;
  boolean flagY = false;
  boolean flagZ = false;
  boolean flagAa = false;
  boolean flagAb = false;
  boolean flagAc = false;
  boolean flagAd = false;
  boolean flagAe = false;
  boolean flagAf = false;
  boolean flagAg = false;
  boolean flagAh = false;
  boolean flagAi = false;
  boolean flagAj = false;
  boolean flagAk = false;
  boolean flagAl = false;
  boolean flagAm = false;
  boolean flagAn = false;
  boolean flagAo = false;
  boolean flagAp = false;
  boolean flagAq = false;
  boolean flagAr = false;
  boolean flagAs = false;
  boolean flagAt = false;
  boolean flagAu = false;
  boolean flagAv = false;
  boolean flagAw = false;
  boolean flagAx = false;
  boolean flagAy = false;
  boolean flagAz = false;
  boolean flagAA = false;
  boolean flagAB = false;
  boolean flagAC = false;
  boolean flagAD = false;
  boolean flagAE = false;
  boolean flagAF = false;
  boolean flagAG = false; 
  boolean flagAH = false;
  boolean flagAI = false;
  boolean flagAJ = false;
  boolean flagAK = false;
  boolean flagAL = false;
  boolean flagAM = false;
  boolean flagAN = false;
  boolean flagAO = false;
  boolean flagAP = false;
  boolean flagAQ = false;
  boolean flagAR = false;
  /**
   * resetFlags clears flagS through flagAR; flagAS to flagAX are not cleared there and keep their
   * values.
   */
  boolean flagAS = false;
  boolean flagAT = false;
  boolean flagAU = false;
  boolean flagAV = false;
  boolean flagAW = false;
  boolean flagAX = false;
	//sets them all to zero.
	public final void resetState() {
		score =   100000;
		lives =      0;
		levelScores = new int[80];
		levelPlayCounts = new int[80];
		counts = new int[] {100,    0,0,0,0,  0,0,0,0,0,   0,0,0,0,0};
		itemCounts = new int[] {0,  0,0,0,0,  0,0,0,0,0,   0,0,0,0,0,  0,0,0,0,0,  0,0,0,0};
		weaponUnlocks = 0;
		perkUnlocks = 0;
		morePerkUnlocks = 0;
		level = 0;
		chapter = 0;
		kills = 0;
		
		funds = 1500;
		survivalCash = 500;
		survivalBests = new int[] {0, 0, 0, 0};
		totalWeaponsUsed = new int[15];
		totalPerksUsed = new int[24];
		totalScore = 0;
		totalKills = 0;
		bestScore = 0;
		bestLevelScore = 0;
		bestAccuracy = 0;
		survivalKills = 0;
		totalMonsterKills = 0;
		bestTimes = new int[80];
		recentTimes = new int[30];
		recentCount = 0;
		visited = new boolean[80];
		totalBomberKills = 0;
		totalBossKills = 0;
		totalDestroyed = 0;
		winStreak = 0;
		bestCombo = 0;
		bonusCount = 0;
		achievementsEarned = 0;
		newGalleryBand = false;
		enemyLevels = new int[80];
		maxSpent = 0;
	}
	
	/**
	 * Makes this object the shared instance read by awardItem, applyBonus and applyMinorBonus.
	 */
	protected final void register() {
		PlayerStats.instance = this;
	}
	
	/**
	 * Clears everything kept for one level. achievementDone is re-read from achievement 25, so
	 * trackKills stays idle when that achievement is already unlocked, and the shared kill window
	 * is emptied.
	 */
	public final void resetFlags() {
		for (int i = 0; i < 15; i++) {
			weaponsUsed[i] = 0;
			weaponsGained[i] = 0;
		}
		for (int i = 0; i < 24; i++) {
			perksUsed[i] = 0;
			perksGained[i] = 0;
		}
		monsterKillCount = 0;
		bomberKillCount = 0;
		bossKillCount = 0;
		destroyedCount = 0;
		wasHit = false;
		onlyWeapon7Used = true;
		noWeaponUsed = true;
		fourKillBlast = false;
		sevenKillBlast = false;
		doubleSpecialKill = false;
		pendingA = 0;
		pendingB = 0;
		bossWave = false;
		lastIndex = -1;
		flagS = false;
		flagT = false;
		flagU = false;
		flagV = false;
		flagW = false;
		flagX = false;
		flagY = false;
		flagZ = false;
		flagAa = false;
		flagAb = false;
		flagAc = false;
		flagAd = false;
		flagAe = false;
		flagAf = false;
		flagAg = false;
		flagAh = false;
		flagAi = false;
		flagAj = false;
		flagAk = false;
		flagAl = false;
		flagAm = false;
		flagAn = false;
		flagAo = false;
		flagAp = false;
		flagAq = false;
		flagAr = false;
		flagAs = false;
		flagAt = false;
		flagAu = false;
		flagAv = false;
		flagAw = false;
		flagAx = false;
		flagAy = false;
		flagAz = false;
		flagAA = false;
		flagAB = false;
		flagAC = false;
		flagAD = false;
		flagAE = false;
		flagAF = false;
		flagAG = false;
		flagAH = false;
		flagAI = false;
		flagAJ = false;
		flagAK = false;
		flagAL = false;
		flagAM = false;
		flagAN = false;
		flagAO = false;
		flagAP = false;
		flagAQ = false;
		flagAR = false;
		monstersKilled = 0;
		bombersKilled = 0;
		objectsDestroyed = 0;
		wasHurt = false;
		deaths = 0;
		totalExplosions = 0;
		missedBlasts = 0;
		achievementDone = AchievementMenu.isUnlocked(25);
		recentKills.removeAllElements();
	}
	
	/**
	 * bestTimes is kept; only the 30-entry rolling list and its count are cleared.
	 */
	public final void resetTimes() {
		for (int i = 0; i < 30; i++) {
			recentTimes[i] = 0;
			recentCount = 0;
		}
	}
	
	/** Saves the best time for this slot and appends the time to the last 30 times. */
	public final void recordBest(int world, int stage, int time) {
		// A slot index is world * 20 + stage, which fits the 80-entry table for
		// worlds 0-3 and stages 0-19.
		int i = world * 20 + stage;
		// A slot of 0 or less takes the first time, and the min keeps the lowest after that: a
		// slot at 0 given 4200 holds 4200, and a later 3900 replaces it.
		if (bestTimes[i] <= 0) {
			bestTimes[i] = time;
		}
		bestTimes[i] = Math.min(time, bestTimes[i]);
		// Once the list is full it shifts left, dropping the oldest entry, and the newest time
		// goes to slot 29.
		if (recentCount == 30) {
			for (int j = 0; j < 29; j++) {
				recentTimes[j] = recentTimes[j + 1];
			}
			recentTimes[29] = time;
		} else {
			recentTimes[recentCount] = time;
			recentCount++;
		}
	}
	
	/** Returns the sum of the last count recorded times in minutes. Returns -1 if not enough are available. */
	public final int averageTime(int count) {
		int sum = 0;
		// Adds the newest count entries and divides by 60000 with truncation: with recentCount 5
		// and count 3, slots 2-4 holding 90000, 60000 and 30000 sum to 180000, giving 3. A count
		// of 0 returns 0.
		if (count <= recentCount) {
			for (int i = recentCount - count; i < recentCount; i++) {
				sum += recentTimes[i];
			}
			return sum/60000;
		} else {
			return -1;
		}
	}
	
	private boolean achievementDone;
	/**
	 * Static, so the ten-second window is shared by all PlayerStats objects.
	 */
	private static Vector recentKills = new Vector();
	/** Unlocks achievement 25 when the last 10 seconds add up to 20 or more kills. */
	public final void trackKills(int ms, int amount) {
		if (achievementDone) return;
		int sum = 0;
		recentKills.addElement(new int[] {ms, amount});
		int size = recentKills.size();
		for (int i = 0; i < size; i++) {
			int[] entry = (int[]) recentKills.elementAt(i);
			// Entries more than 10000 ms older than ms are dropped in the same pass, and i-- with
			// size-- keeps the loop on the element that slid into place. With entries (1000, 5)
			// and (8000, 10) and a call at 12000 with 6, the first is dropped and the sum is 16,
			// below 20.
			if (ms - entry[0] > 10000) {
				recentKills.removeElementAt(i);
				i--;
				size--;
			} else {
				sum += entry[1];
			}
		}
		if (sum >= 20) {
			AchievementMenu.unlock(25);
			achievementDone = true;
		}
	}
	
	


	
	
	/**
	 * Counts go both to the per-session array and to the saved totalWeaponsUsed, so a weapon must be
	 * below 15.
	 */
	public final void countWeaponUse(int weapon) {
		weaponsUsed[weapon]++;
		totalWeaponsUsed[weapon]++;
		if (weapon != 7) onlyWeapon7Used = false;
		noWeaponUsed = false;
	}
	/**
	 * perk must be below 24 to fit both perksUsed and totalPerksUsed.
	 */
	public final void countPerkUse(int perk) {
		perksUsed[perk]++;
		totalPerksUsed[perk]++;
	}
	/**
	 * weapon must be below 15 and perk below 24, the sizes of the per-level arrays.
	 */
	public final void addWeaponsGained(int weapon, int amount) {
		weaponsGained[weapon] += amount;
	}
	public final void addPerksGained(int perk, int amount) {
		perksGained[perk] += amount;
	}
	public final void incrementMonsterKillCount() {
		monsterKillCount++;
	}
	public final void incrementBomberKillCount() {
		bomberKillCount++;
	}
	public final void incrementBossKillCount() {
		bossKillCount++;
	}
	public final void incrementDestroyedCount() {
		destroyedCount++;
	}
	
	
	//backups for saving game.
	int[] totalWeaponsUsed = new int[15];
	int[] totalPerksUsed = new int[24];
	int totalScore = 0;
	int totalKills = 0;
	int bestScore = 0;
	int bestLevelScore = 0;
	int bestAccuracy = 0;
	int survivalKills = 0;
	int totalMonsterKills = 0;
	int[] bestTimes = new int[80];
	
	/**
	 * Rolling list of the last 30 times, filled through recordBest.
	 */
	private int[] recentTimes = new int[30];
	private int recentCount = 0; 
	/**
	 * Eighty level flags, packed into bits when saved.
	 */
	boolean[] visited = new boolean[80];
	int totalBomberKills = 0;
	int totalBossKills = 0;
	int totalDestroyed = 0;
	int winStreak = 0;
	int bestCombo = 0;
	int bonusCount = 0;
	int achievementsEarned = 0;
	boolean newGalleryBand = false;
	int[] enemyLevels = new int[80];
	
	boolean fourKillBlast = false;
	boolean sevenKillBlast = false;
	
	boolean doubleSpecialKill = false;
	
	static int blastKills = 0;
	static int blastSpecialKills = 0;
	static boolean blastHit = false;
	
	/** Cheat/debug screens (CHEAT property). */
	static boolean debugMode = false;
	/** Tutorial pointer step of the running game; -1 when no tutorial runs. */
	int tutorialStep = -1;
	/** Most money spent in one shop visit (award 91); saved with the record. */
	int maxSpent = 0;
	int lastPoints = 0;
	int lastCash = 0;
	
	// per-level counters and flags, cleared by resetFlags
	int monstersKilled = 0;
	int bombersKilled = 0;
	int objectsDestroyed = 0;
	boolean wasHurt = false;
	int deaths = 0;
	int totalExplosions = 0;
	int missedBlasts = 0;
	
	// set by the menus and the gameplay; nothing reads them
	int retryCount = 0;
	boolean shopVisited = false;
	boolean onSlowGround = false;
	int damageTaken = 0;
	int damageDealt = 0;
	int selfDamage = 0;
	int pendingExplosions = 0;
	boolean bonusBlockHit = false;
	boolean powerupOnLevel2 = false;
	boolean powerupOnLevel3 = false;
	boolean newItemFound = false;
	boolean newPowerup4Found = false;
	boolean newPowerup16Found = false;
	boolean bombInFirstLevel = false;
	boolean newBomb4Found = false;
	boolean newBomb11Found = false;
	boolean newBomb12Found = false;
	boolean remoteBombOnLevel12 = false;
	
	
	public PlayerStats() {
		resetState();
	}
	
  /**
   * counts and itemCounts go out as bare ints with no length, so readState relies on their 15 and
   * 24 entries; levelScores and levelPlayCounts are written with their current length and read
   * back with the length of the receiving arrays.
   */
  protected final void writeState(GameDataWriter out) throws IOException {
    out.writeInt(level);
    out.writeInt(chapter);
    
    for (int i = 0; i < counts.length; i++) {
      out.writeInt(counts[i]);
    }
    for (int i = 0; i < itemCounts.length; i++) {
      out.writeInt(itemCounts[i]);
    }
    out.writeInt(funds);
    out.writeInt(score);
    out.writeInt(lives);
    for (int i = 0; i < levelScores.length; i++) out.writeInt(levelScores[i]);
    for (int i = 0; i < levelPlayCounts.length; i++) out.writeInt(levelPlayCounts[i]);
    out.writeInt(kills);
    
    out.writeIntArray(totalWeaponsUsed);
    out.writeIntArray(totalPerksUsed);
    out.writeInt(totalScore);
    out.writeInt(totalKills);
    out.writeInt(bestScore);
    out.writeInt(bestLevelScore);
    out.writeInt(bestAccuracy);
    out.writeInt(survivalKills);
    out.writeInt(totalMonsterKills);
    out.writeIntArray(bestTimes);
    out.writeIntArray(recentTimes);
    out.writeInt(recentCount);
    out.writeInt(totalBomberKills);
    out.writeInt(totalBossKills);
    out.writeInt(totalDestroyed);
    out.writeInt(winStreak);
    out.writeInt(bestCombo);
    out.writeInt(bonusCount);
    out.writeInt(survivalCash);
    out.writeIntArray(survivalBests);
    
    // visited flags, packed eight to a byte
    boolean[] values = visited;
    // A null array is stored as length 0 with no bytes, which readState turns into an empty array.
    if (values == null) {
        out.writeInt(0);
    } else {
      out.writeInt(values.length);
      if (values.length > 0) {
        // The bytes needed are the flag count divided by 8, rounded up: 80 flags take 10 bytes and
        // 10 flags take 2.
        byte[] output = new byte[values.length / 8 + (values.length % 8 > 0 ? 1 : 0)];
        int outIdx = 0;
        int outBit = 0;
	      for (int inIdx = 0; inIdx < values.length; inIdx++) {
	        // Flag i goes to bit i % 8 of byte i / 8, so with only visited[9] set the second byte
	        // is 0x02.
	        if (values[inIdx]) output[outIdx] |= (1 << outBit);
	        outBit++;
	        if (outBit > 7) {
	          outBit = 0;
	          outIdx++;
	        }
	      }
        out.write(output);
      }
    }
    
    
    out.writeInt(weaponUnlocks);
    out.writeInt(perkUnlocks);
    out.writeInt(morePerkUnlocks);
    // Options.enabled is kept in this record and restored by readState.
    out.writeBoolean(Options.enabled);
    out.writeInt(achievementsEarned);
    out.writeBoolean(newGalleryBand);
    
    
    out.writeIntArray(enemyLevels);	
    out.writeInt(maxSpent);
  }
	
  protected final void readState(DataReader in) throws IOException {
      level = in.readInt();
      chapter = in.readInt();
      // When neither fullGame nor campaignLocked is set, saved progress of a chapter above 0, or
      // chapter 0 past level 7, sets campaignLocked: level 8 locks, level 7 does not. Nothing here
      // clears it.
      if (!MenuScreen.fullGame && !MenuScreen.campaignLocked && ((chapter > 0 || (chapter == 0 && level > 7)))) MenuScreen.campaignLocked = true;
      // Reads into the existing arrays, so counts and itemCounts must already hold at least 15 and
      // 24 entries.
      for (int j = 0; j < 15; j++) counts[j] = in.readInt();
      for (int j = 0; j < 24; j++) itemCounts[j] = in.readInt();
      funds = in.readInt();
      score = in.readInt();
      lives = in.readInt();
      for (int j = 0; j < levelScores.length; j++) levelScores[j] = in.readInt();
      for (int j = 0; j < levelPlayCounts.length; j++) levelPlayCounts[j] = in.readInt();
      kills = in.readInt();
  	// Everything from here on is read inside the try: an exception is printed and swallowed,
  	// fields already read keep their new values, and the rest keep what they had.
  	try {
      
      
      totalWeaponsUsed = in.readIntArray();
      totalPerksUsed = in.readIntArray();
      totalScore = in.readInt();
      totalKills = in.readInt();
      bestScore = in.readInt();
      bestLevelScore = in.readInt();
      bestAccuracy = in.readInt();
      survivalKills = in.readInt();
      totalMonsterKills = in.readInt();
      bestTimes = in.readIntArray();
      recentTimes = in.readIntArray();
      recentCount = in.readInt();
      totalBomberKills = in.readInt();
      totalBossKills = in.readInt();
      totalDestroyed = in.readInt();
      winStreak = in.readInt();
      bestCombo = in.readInt();
      bonusCount = in.readInt();
      survivalCash = in.readInt();
      survivalBests = in.readIntArray();
      
      
          // visited flags, packed eight to a byte
          boolean[] values = new boolean[in.readInt()];
          if (values.length > 0) {
              byte[] input = new byte[values.length / 8 + (values.length % 8 > 0 ? 1 : 0)];
              in.readFully(input);
              int inIdx = 0;
              int inBit = 0;
            for (int outIdx = 0; outIdx < values.length; outIdx++) {
              values[outIdx] = ((input[inIdx] >> inBit) & 1) == 1;
              inBit++;
              if (inBit > 7) {
                inBit = 0;
                inIdx++;
              }
            }
          }
          visited = values;
          
          weaponUnlocks = in.readInt();
          perkUnlocks = in.readInt();
          morePerkUnlocks = in.readInt();
          Options.enabled = in.readBoolean();
          achievementsEarned = in.readInt();
          newGalleryBand = in.readBoolean();
          
          
          enemyLevels = in.readIntArray();
          maxSpent = in.readInt();
        
  	} catch (Exception exc) {
  		exc.printStackTrace();
  	}
      
  }


	/**
	 * Forwards every argument unchanged to MenuScreen.showNotice.
	 */
	protected final void showNotice(String title, String message, String smsNumber, String smsText, String link) {
		MenuScreen.showNotice(title, message, smsNumber, smsText, link);
	}
	
	
	/**
	 * 0-2 for money. 3 for ammo. 4-10 for items. 11 and 13 set purchase flags.
	 * Only type 0 is handled.
	 */
	protected final void awardItem(int itemId, int type) {
		// Within type 0, the four calls before the switch run for any item id. Money ids give
		// 1000, 5000 or 25000, and item ids 4-10 map to slots 17-23, so id 5 lands in slot 18. Ids
		// outside the cases grant nothing but still run those calls.
		if (type == 0) {
      SlideshowLoader.deactivate(0, true);
      MenuScreen.purchasePending = false;
      Main.adBanner = false;
      Main.saveSettings();

			SpriteLayer screen = GameCanvas.getCurrentScreen();
			int moneyAmount = 0;
			int ammoId = -1;
			int itemId_t = -1;
			switch (itemId) {
			case 0: moneyAmount = 1000; break;
			case 1: moneyAmount = 5000; break;
			case 2: moneyAmount =25000; break;
			case 3: ammoId = 14; break;
			case 4: itemId_t = 17; break;
			case 5: itemId_t = 18; break;
			case 6: itemId_t = 19; break;
			case 7: itemId_t = 20; break;
			case 8: itemId_t = 21; break;
			case 9: itemId_t = 22; break;
			case 10: itemId_t = 23; break;
			case 11:
				MenuScreen.survivalLocked = true;
				Main.saveSettings();
				muted = true;
			break;
			case 13:
				MenuScreen.campaignLocked = true;
				MenuScreen.survivalLocked = true;
				Main.saveSettings();
				muted = true;
				break;
			}
			
			// The money is added to MenuScreen.money, and again to Game.current.cash once or
			// twice, as well as to funds.
			MenuScreen.money += moneyAmount;
			if (screen instanceof MenuScreen) {
				MenuScreen game = (MenuScreen) screen;
				// Shop counts change only while the current screen is a MenuScreen of type 48, 49
				// or 37, and the running game's cash is raised here only when shopFromCampaign is
				// set.
				if (game.screenType == 48 || game.screenType == 49 || game.screenType == 37) {
					if (MenuScreen.shopFromCampaign) {
						Game.current.cash += moneyAmount;
					}
					if (itemId_t != -1) MenuScreen.shopCountsAlt[itemId_t]++;
					if (ammoId != -1) MenuScreen.shopCounts[ammoId]++;
				}
			}
      if (Game.current != null) {
        // Any exception on the running game is swallowed, so the saved counts below are still
        // updated.
        try {
          Game.current.cash += moneyAmount;
          if (itemId_t != -1) Game.current.perkStock[itemId_t]++;
          if (ammoId != -1) Game.current.weaponStock[ammoId]++;
        }
        catch (Exception exc) {
        }
      }
			
			
			
			
			// Uses the shared instance, not this, so register must have run first.
			instance.funds += moneyAmount;
			if (itemId_t != -1) instance.itemCounts[itemId_t]++;
			if (ammoId != -1) instance.counts[ammoId]++;
			
		}
	}
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Folds the finished level (won or failed) into the saved totals and saves the profile.
	 * The win streak counts levels in a row ended without a death or a hit.
	 */
	public void commitLevel() {
		// Adds to the totals on every call, so it must run once per level; it does not clear the
		// per-level counters. With no running game the score, level best and combo steps are
		// skipped.
		Game g = Game.current;
		if (g != null) {
			totalScore += g.score;
			bestLevelScore = Math.max(bestLevelScore, g.score);
			bestCombo = Math.max(bestCombo, g.streak);
		}
		bestScore = Math.max(bestScore, score);
		totalKills += monstersKilled + bombersKilled;
		// Accuracy counts only from 10 explosions up: 20 explosions with 5 missed give (20 - 5) *
		// 100 / 20 = 75.
		if (totalExplosions >= 10) {
			bestAccuracy = Math.max(bestAccuracy, (totalExplosions - missedBlasts) * 100 / totalExplosions);
		}
		for (int i = 0; i < 24; i++) {
			bonusCount += perksGained[i];
		}
		winStreak = deaths == 0 && !wasHurt ? winStreak + 1 : 0;
		save();
	}
	
	/** Local and online score of a board: "campaign" the campaign total, "survival" the survival bests. */
	protected int boardScore(String board) {
		// Any board name other than the two returns 0.
		if (board.equals("campaign")) return score;
		int sum = 0;
		if (board.equals("survival")) {
			for (int i = 0; i < survivalBests.length; i++) sum += survivalBests[i];
		}
		return sum;
	}
	
	  static void applyBonus(Game g) {
	    // Uses instance.chapter, and chapter 0 or above 3 grants nothing; weapon stock goes to the
	    // given game and money to the saved funds.
	    switch (instance.chapter) {
	    case 1:
	      g.weaponStock[1] += 50;
	      instance.funds += 500;
	      break;
	    case 2:
	      g.weaponStock[1] += 50;
	      g.weaponStock[2] += 25;
	      instance.funds += 1000;
	      break;
	    case 3:
	      g.weaponStock[2] += 50;
	      g.weaponStock[1] += 50;
	      instance.funds += 1000;
	      break;
	    }
	  }
	  
	  static void applyMinorBonus(Game g) { 
	      // Adds 5 of weapon 1 both to the game stock and to the saved count.
	      g.weaponStock[1] += 5;
	      instance.counts[1] += 5;
	  }
	  
}
