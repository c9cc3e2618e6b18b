/*
 * Holds the game's shared progress and the per-round state of two bonus wheels as static fields.
 * init must run first: it sizes screen-based limits, resets to defaults, then overlays coins,
 * owned items, owned abilities, achievements and upgrade levels from numbered SaveStore records,
 * and every change to these is written straight back. initPanels builds the two wheels, and update
 * then drives each frame: it slides between wheels, runs the countdown into a finishing phase, and
 * recomputes the blocked flag that getIdleBonus and getTotalBonus read. paintPanels draws the
 * active wheel plus a progress bar while paused.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Font;

public class GameState {

	/**
	 * Set in init to 8% of screen width (highLimit is 15%); a 240-pixel screen gives 19 and 36.
	 */
	private static int lowLimit;

	private static int highLimit;

	/**
	 * Persisted in record 18 as one byte per entry, 1 for set; rewritten in full by every
	 * markAchievement call.
	 */
	private static final boolean[] achievements = new boolean[24];

	/**
	 * Session flags, never persisted here: indices 0 to 2 boost lowLimit, 3 and 4 raise the wheel
	 * step, 5 and 6 set the marker limit, and 7 makes isNotRestricted false.
	 */
	private static boolean[] flags = new boolean[8];

	/**
	 * Levels 0 to 5 per stat, stored as one byte each in record 15; stat 0 raises the wheel step,
	 * 1 capacity, 2 the time limit, 3 speed.
	 */
	private static int[] upgradeLevels = new int[5];

	/**
	 * Indexed by the level being bought, so entry 0 is never read: buying level 1 costs 800.
	 */
	private static final int[] upgradeCosts = new int[] {
			0, 800, 2500, 6000, 12000, 24000
	};

	/**
	 * ResourceLoader keys looked up by getName; hintKeys does the same for getHint.
	 */
	private static final int[] nameKeys = new int[] {
			570360234,
			570360119,
			570360271,
			570360351,
			570360178,
			0
	};

	private static final int[] hintKeys = new int[] {
			570360205,
			570360439,
			570360157,
			570360244,
			570360292,
			0
	};

	private static int barWidth = 0;

	private static int initialCount = 20;

	private static int midValue = 50;

	private static int maxValue = 200;

	private static int range = FixedMath.divideFixed(FixedMath.toFixed(GameState.midValue), FixedMath.toFixed(GameState.maxValue));

	/**
	 * Created lazily by initPanels; every method reading panels[activeIndex] needs initPanels to
	 * have run first.
	 */
	public static BonusWheel[] panels = null;

	private static int activeIndex = 0;

	private static boolean paused = false;

	private static boolean targetSet = false;

	private static Target target = null;

	private static int pendingCount;

	private static int bonusCounter = 0;

	private static boolean bonusActive = false;

	private static boolean started = false;

	/**
	 * timing marks the countdown running; finishing marks the phase after it, which
	 * drawProgressBar ends.
	 */
	private static boolean timing;

	private static boolean finishing;

	private static boolean suspended;

	private static long elapsedMs;

	private static long finishTime;

	private static int timeLimit = 0;

	/**
	 * Wall-clock time of the last startRound, which isWaitOver measures from.
	 */
	private static  long startTime;

	/**
	 * Held in FixedMath's fixed-point form; getHeading converts it back to an integer.
	 */
	private static int heading = 0;

	private static boolean checkNeeded = false;

	private static int lowBound;

	private static int highBound;

	private static int primaryType;

	private static int secondaryType;

	private static boolean switching = false;

	private static boolean[] itemsOwned = new boolean[6];

	private static boolean[] abilitiesOwned = new boolean[8];

	private static boolean blocked = false;

	/**
	 * Each row is a value followed by a string key, read by getTierValue and getTierLabel.
	 */
	private static final int[][] tierTable = new int[][] {
			{
					500,
					570360306
			},
			{
					14000,
					570360385
			},
			{
					36000,
					570360432
			},
			{
					1000,
					570360400
			},
			{
					22000,
					570360467
			},
			{
					0,
					570360250
			},
			{
					48000,
					570360313
			},
			{
					0,
					570360287
			}
	};

	private static int coins;

	/**
	 * Read once at class load; a non-numeric property makes Integer.parseInt throw.
	 */
	public static int extraGpsSpeed = Integer.parseInt(GameMain.getProperty("Glu-Extra-GPS-Speed", "0"));

	private static boolean panelShown = false;

	private static int startScrollY = 0;

	public static int getCapacityLimit() {
		// Level 3 gives 105 + 18 = 123.
		return 105 + 6 * upgradeLevels[1];
	}

	public static String getName(int index) {
		return ResourceLoader.getString(nameKeys[index]);
	}

	public static String getHint(int index) {
		return ResourceLoader.getString(hintKeys[index]);
	}

	public static String getTierLabel(int index) {
		return ResourceLoader.getString(tierTable[index][1]);
	}

	public static int getTierValue(int index) {
		return tierTable[index][0];
	}

	public static int getCoins() {
		return coins;
	}

	public static void setPrimaryType(int val) {
		primaryType = val;
	}

	public static void setSecondaryType(int val) {
		secondaryType = val;
	}

	private static void loadLevels() {
		// A missing record zeroes every level; otherwise byte i becomes stat i's level.
		byte[] data = SaveStore.loadRecord(15, 1);

		if (data == null) {
			for (int i = 0; i < upgradeLevels.length; i++) upgradeLevels[i] = 0;
		} else {
			for (int i = 0; i < upgradeLevels.length; i++) {
				upgradeLevels[i] = data[i];
			}
		}
	}

	private static void saveLevels() {
		// A byte is enough because levels never exceed 5.
		byte[] data = new byte[upgradeLevels.length];
		for (int i = 0; i < upgradeLevels.length; i++) {
			data[i] = (byte)upgradeLevels[i];
		}
		SaveStore.saveRecord(15, 1, data);
	}

	public static void resetFlags() {
		for (int i = 0; i < flags.length; i++) {
			flags[i] = false;
		}
		LevelScene.markerCount = 0;
	}

	public static void unlockFlag(int id) {
		// The flag is also recorded in Achievements.unlockedFlags, and achievement 10 is granted
		// once every entry there is set.
		flags[id] = true;

		Achievements.unlockedFlags[id] = true;

		if (allTrue(Achievements.unlockedFlags)) {
			markAchievement(10);
		}
	}

	public static void markAchievement(int id) {
		achievements[id] = true;

		saveAchievements();
	}

	private static void saveAchievements() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		for (int i = 0; i < achievements.length; ++i) {
			stream.write(achievements[i] ? 1 : 0);
		}

		SaveStore.saveRecord(18, 1, stream.toByteArray());

		try {
			stream.close();
		} catch (Exception ignored) {
		}
	}

	private static void loadAchievements() {
		// A missing record clears every achievement; a short record reads -1 past its end, so
		// later entries come out false.
		byte[] data = SaveStore.loadRecord(18, 1);

		if (data == null) {
			for (int i = 0; i < achievements.length; ++i) {
				achievements[i] = false;
			}
			return;
		}

		ByteArrayInputStream inputStream = new ByteArrayInputStream(data);

		for (int i = 0; i < achievements.length; ++i) {
			achievements[i] = inputStream.read() == 1;
		}

		try {
			inputStream.close();
		} catch (Exception ignored) {
		}
	}

	private static int loadCoins() {
		int amount = 0;
		// With no record 4 the balance starts at 0.
		if (SaveStore.hasData(4)) {
			byte[] buffer = SaveStore.loadRecord(4, 1);

			// Little-endian, as saveCoins writes it: byte 3 holds bits 24 to 31.
			amount = FixedMath.toUnsignedByte(buffer[0]) | (FixedMath.toUnsignedByte(buffer[1])
					<< 8) | (FixedMath.toUnsignedByte(buffer[2]) << 16) | (FixedMath.toUnsignedByte(buffer[3])
					<< 24);
		}

		return amount;
	}

	private static void loadOwnedItems() {
		byte[] data = SaveStore.loadRecord(5, 1);

		if (data == null) return;

		for (int i = 0; i < itemsOwned.length; i++) {
			itemsOwned[i] = data[i] == 1;
		}
	}

	/**
	 * The array is replaced by one sized to the stored record, so its length follows what was last
	 * saved.
	 */
	private static void loadOwnedAbilities() {
		byte[] buffer = SaveStore.loadRecord(6, 1);

		if (buffer == null) return;

		abilitiesOwned = new boolean[buffer.length];

		for (int i = 0; i < buffer.length; ++i) {
			abilitiesOwned[i] = buffer[i] == 1;
		}
	}

	private static void saveOwnedItems() {
		byte[] data = new byte[itemsOwned.length];
		for (int i = 0; i < itemsOwned.length; i++) {
			data[i] = (byte) (itemsOwned[i] ? 1 : 0);
		}
		SaveStore.saveRecord(5, 1, data);
	}

	private static void saveOwnedAbilities() {
		byte[] data = new byte[abilitiesOwned.length];
		for (int i = 0; i < abilitiesOwned.length; ++i) {
			data[i] = (byte) (abilitiesOwned[i]?1:0);
		}

		SaveStore.saveRecord(6, 1, data);
	}

	private static void saveCoins() {
		// Stored little-endian: 300 (0x12C) becomes bytes 44, 1, 0, 0.
		byte[] data = new byte[4];
		for (int i = 0; i < data.length; ++i) {
			data[i] = (byte)((coins & (0xFF << (i * 8))) >> (i * 8));
		}

		int rebuilt = FixedMath.toUnsignedByte(data[0])
				| (FixedMath.toUnsignedByte(data[1]) << 8)
				| (FixedMath.toUnsignedByte(data[2]) << 16)
				| (FixedMath.toUnsignedByte(data[3]) << 32);

		SaveStore.saveRecord(4, 1, data);
	}

	public static int getPrimaryType() {
		return primaryType;
	}

	public static int getSecondaryType() {
		return secondaryType;
	}

	/**
	 * Both this and spendCoins save on every change; spendCoins does no balance check itself, so
	 * callers such as upgrade compare first.
	 */
	public static void addCoins(int count) {
		coins += count;
		saveCoins();
	}

	public static void spendCoins(int count) {
		coins -= count;
		saveCoins();
	}

	/**
	 * Scans every entry; an empty array yields true.
	 */
	private static boolean allTrue(boolean[] array) {
		boolean result = true;
		for (int i = 0; i < array.length; ++i) {
			boolean value = array[i];

			if (value) {
				continue;
			}

			result = false;
		}

		return result;
	}

	public static void unlockAbility(int id) {
		// Achievement 8 is granted when every ability is owned, and the set is saved after that
		// check.
		abilitiesOwned[id] = true;

		if (allTrue(abilitiesOwned)) {
			markAchievement(8);
		}

		saveOwnedAbilities();
	}

	public static void unlockItem(int id) {
		itemsOwned[id] = true;
		if (allTrue(itemsOwned)) {
			markAchievement(7);
		}
		saveOwnedItems();
	}

	public static boolean isAbilityOwned(int id) {
		boolean result = id >= abilitiesOwned.length ? false:abilitiesOwned[id];

		if (!result) {
			result = abilitiesOwned[id];
		}


		return result;
	}

	public static boolean isItemOwned(int id) {
		boolean result = id >= itemsOwned.length ? false:itemsOwned[id];

		if (!result) {
			result = itemsOwned[id];
		}


		return result;
	}

	public static void init() {
		lowLimit = GameMain.screenWidth * 8 / 100;
		highLimit = GameMain.screenWidth * 15 / 100;
		barWidth = GameMain.screenWidth / 2;

		// Defaults come first so that a missing record, which loadOwnedItems and
		// loadOwnedAbilities simply skip, leaves the default ownership in place.
		resetToDefaults();

		coins = loadCoins();

		loadOwnedAbilities();
		loadOwnedItems();
		loadAchievements();
		loadLevels();

		setSuspended(false);
	}


	public static void setSuspended(boolean val) {
		suspended = val;
	}

	public static void setHeadingFixed(int val) {
		heading = val;
	}

	public static void setHeading(int val) {
		setHeadingFixed(FixedMath.toFixed(val));
	}

	public static void initPanels(int x, int y, int width, int height) {
		if (panels == null) {
			panels = new BonusWheel[2];
			panels[0] = new BonusWheel(primaryType, 0, 0, GameMain.screenWidth, GameMain.screenHeight);
			panels[1] = new BonusWheel(primaryType, 0, 0, GameMain.screenWidth, GameMain.screenHeight);
		}

		panels[0].setType(primaryType);

		// Level 2 gives 14; flags[4] adds 40, for 54, and takes precedence over flags[3].
		int baseValue = 10 + 2 * getLevel(0);

		if (flags[4]) {
			baseValue += 40;
		} else if (flags[3]) {
			baseValue += 20;
		}

		timing = false;
		finishing = false;
		panels[0].setAngleStep(baseValue);

		panels[1].setType(secondaryType);
		panels[1].setAngleStep(baseValue);
	}

	public static void checkPanels() {
		if (panels == null) {
			return;
		}
	}

	public static boolean hasAchievement(int id) {
		return achievements[id];
	}

	public static Target getTarget() {
		return target;
	}

	public static void setTarget(boolean isSet, Target target) {
		targetSet = isSet;
		GameState.target = target;
	}

	public static boolean isTargetSet() {
		return targetSet;
	}

	public static boolean isNotRestricted() {
		return !flags[7];
	}

	public static void setBlocked(boolean val) {
		blocked = val;
	}

	public static void update(int delta) {
		// Switching runs in two steps: when the current wheel's slide-in ends, the index moves on,
		// wrapping 1 to 0, and the next wheel is shown; once that wheel reports shown, switching
		// ends.
		if (switching && !panelShown) {
			if (panels[activeIndex].isSlideInDone()) {
				panelShown = true;
				activeIndex++;
				if (activeIndex >= panels.length) {
					activeIndex = 0;
				}
				panels[activeIndex].show();
			}
		} else if (switching && panelShown && panels[activeIndex].isShown()) {
			switching = false;
		}
		if (timing) {
			elapsedMs += delta;
		}

		// A suspended state keeps the timer from expiring while elapsedMs keeps counting, so the
		// finish fires on the first unsuspended frame past the limit.
		if (timing && elapsedMs > timeLimit && !suspended) {
			startFinishing();
		}

		// Either previous-frame key flag starts a switch, except while paused or in mode 1.
		if ((SoftkeyHandler.isPrevKeyFlagSet(256) || SoftkeyHandler.isPrevKeyFlagSet(128)) && !paused && HuntingGame.getMode() != 1) {
			beginSwitch();
		}

		if (checkNeeded) {
			if (getHeading() < lowBound) {
			}

			if (getHeading() > highBound) {
			}
		}

		// Recomputed from scratch each frame: pointer movement over 3, either current key flag, or
		// a paused key press blocks the idle and total bonuses.
		blocked = false;

		if (PointerInput.deltaX > 3 || PointerInput.deltaY > 3) {
			blocked = true;
		}

		if (SoftkeyHandler.isKeyFlagSet(64) || SoftkeyHandler.isKeyFlagSet(32)) {
			blocked = true;
		}

		if (paused && (SoftkeyHandler.isKeyFlagSet(256) || SoftkeyHandler.isKeyFlagSet(128))) {
			blocked = true;
		}

		// Runs after any index change, so a newly shown wheel gets this frame's update.
		panels[activeIndex].update(delta);
	}

	public static boolean isSwitching() {
		return switching;
	}

	private static void startFinishing() {
		timing = false;
		finishing = true;
		finishTime = System.currentTimeMillis();
	}

	private static void beginSwitch() {
		// A second request during a switch is ignored, and a running countdown is cut over into
		// the finishing phase.
		if (switching) {
			return;
		}
		if (timing) {
			startFinishing();
		}

		switching = true;
		panelShown = false;

		panels[activeIndex].slideIn();
	}

	public static void pauseAll(int angleDiff) {
		paused = true;
		for (int i = 0; i < panels.length; ++i) {
			panels[i].activate(angleDiff);
		}
	}

	public static void resumeAll(int angleDiff) {
		paused = false;
		for (int i = 0; i < panels.length; ++i) {
			panels[i].deactivate(angleDiff);
		}
	}

	public static boolean isWaitOver() {
		// True once the wall-clock time since startRound exceeds the active wheel's getReward
		// value and that wheel is not done.
		long elapsedTime = System.currentTimeMillis() - startTime;

		return !panels[activeIndex].isDone() && elapsedTime > panels[activeIndex].getReward();
	}

	public static void startRound() {
		// Does nothing on a finished wheel; otherwise it resets the bonus counters and records the
		// start time and scroll position.
		if (!panels[activeIndex].isDone()) {
			started = true;
			bonusActive = true;
			bonusCounter = 0;
			pendingCount = 0;

			panels[activeIndex].onTick();

			startTime = System.currentTimeMillis();
			startScrollY = GameScene.scrollY;
		}
	}

	public static int getActivePanelDelay() {
		return panels[activeIndex].getDelay();
	}

	public static int getActivePanelHalfWidth() {
		return panels[activeIndex].getHalfWidth();
	}

	public static int getActivePanelHalfHeight() {
		return panels[activeIndex].getHalfHeight();
	}

	public static int getActivePanelSpeed() {
		return panels[activeIndex].getSpeed();
	}

	public static int getActivePanelLives() {
		return panels[activeIndex].getLives();
	}


	public static int getIdleBonus() {
		int bonus = 0;

		// Adds the active wheel's X offset only when no countdown, suspension or block is in
		// effect.
		boolean done = !timing && !suspended && !blocked;

		if (done) {
			bonus += panels[activeIndex].getOffsetX();
		}

		return bonus;
	}

	public static int getTotalBonus() {
		int bonus = 0;

		if (bonusActive == true) {
			// bonusCounter is fixed-point and counts only while bonusActive is set.
			bonus += FixedMath.fromFixed(bonusCounter);
		}

		boolean done = !timing && !suspended && !blocked;

		if (done) {
			bonus += panels[activeIndex].getOffsetY();
		}

		return bonus;
	}

	// countdown: progress from the elapsed value in startTime; otherwise from the wall clock since startTime
	private static void drawProgressBar(int x, int y, int width, int height, int timeLimit, long startTime, boolean countdown) {
		GraphicsHelper.setColor(16777215);
		int barX = width / 2 - barWidth / 2;
		int barY = 37;
		Font font = Font.getDefaultFont();
		int barHeight = font.getHeight() + 2;
		GraphicsHelper.drawRect(barX, barY, barWidth, barHeight);
		int padding = 0;
		int progressPercent;
		if (countdown) {
			// Countdown example: limit 5000 with 1000 ms elapsed gives 80%, so the bar shrinks as
			// time runs.
			int elapsed = (int)(timeLimit - startTime);
			progressPercent = elapsed * 100 / timeLimit;
		} else {
			long elapsed = System.currentTimeMillis() - startTime;
			// Finishing example: 4000 ms into the 8000 ms phase gives 50%.
			progressPercent = (int)(elapsed * 100L / (long)timeLimit);
		}

		// With a 120-pixel bar, 50% fills 60 pixels.
		int progressWidth = progressPercent * barWidth / 100;
		if (progressWidth > barWidth) {
			// finishing is cleared only here, so the phase ends on the first paused paint after
			// the bar overflows.
			finishing = false;
		}
		GraphicsHelper.fillRect(barX, barY, progressWidth, barHeight);
		GraphicsHelper.drawString(ResourceLoader.getString(570360121), width / 2 - font.stringWidth(ResourceLoader.getString(570360121)) / 2, barY + 1, 20);
	}

	public static void paintPanels(int x, int y, int width, int height) {
		panels[activeIndex].render(x, y, width, height);
		// Both bars are drawn only while paused; the countdown shows remaining time, the finishing
		// bar an 8000 ms fill.
		if (timing && paused) {
			drawProgressBar(x, y, width, height, timeLimit, elapsedMs, true);
		} else if (finishing && paused) {
			drawProgressBar(x, y, width, height, 8000, finishTime, false);
		}
	}

	public static void resetSession() {
		// Only the achievement record is deleted; other stored records keep their contents until
		// the next save overwrites them.
		SaveStore.deleteData(18);
		Achievements.reset();

		resetToDefaults();
	}

	public static void resetToDefaults() {
		for (int i = 0; i < flags.length; ++i) {
			flags[i] = false;
		}
		for (int i = 0; i < itemsOwned.length; ++i) {
			itemsOwned[i] = false;
		}

		for (int i = 0; i < abilitiesOwned.length; ++i) {
			abilitiesOwned[i] = false;
		}

		for (int i = 0; i < upgradeLevels.length; ++i) {
			upgradeLevels[i] = 0;
		}

		for (int i = 0; i < achievements.length; ++i) {
			achievements[i] = false;
		}

		// Fresh state owns items 0 and 3 and abilities 5 and 7, with no coins or upgrades.
		itemsOwned[0] = true;
		itemsOwned[3] = true;

		abilitiesOwned[7] = true;
		abilitiesOwned[5] = true;

		coins = 0;
	}

	public static int getBoostedLowLimit() {
		int limit = lowLimit;

		// The highest set flag wins: lowLimit 19 with flags[1] gives 19 + 7 = 26.
		if (flags[2]) {
			limit += 80 * limit / 100;
		} else if (flags[1]) {
			limit += 40 * limit / 100;
		} else if (flags[0]) {
			limit += 20 * limit / 100;
		}

		return limit;
	}

	public static int getEffectiveLimit() {
		return getBoostedLowLimit();
	}

	public static boolean isFlagSet(int id) {
		return flags[id];
	}

	public static int getMarkerLimit() {
		int limit = 0;

		if (flags[5]) {
			limit = 1;
		}

		// flags[6] overrides flags[5], giving 2 instead of 1.
		if (flags[6]) {
			limit = 2;
		}

		return limit;
	}

	public static int getActivePanelLevel() {
		return panels[activeIndex].getRemaining();
	}

	public static boolean isActivePanelDone() {
		return panels[activeIndex].isDone();
	}

	public static void startTiming() {
		// Ignored while a countdown or finishing phase is active, or in mode 1; level 2 gives a
		// 5000 ms limit.
		if (!timing && !finishing && HuntingGame.getMode() != 1) {
			timing = true;
			timeLimit = 3000 + 1000 * upgradeLevels[2];
			elapsedMs = 0;
		}
	}

	public static int getSpeedLimit() {
		// Level 3 with no extra property gives 5.
		return 2 + 1 * upgradeLevels[3] + extraGpsSpeed;
	}

	/**
	 * Wraps heading: above 360 it goes to 10, and below 10 it goes to 360.
	 */
	public static void turnHeading(int amount) {
		// The amount is subtracted from the raw fixed-point value, so callers pass it in
		// fixed-point units.
		heading -= amount;

		if (getHeading() > 360) {
			setHeading(10);
		}

		if (getHeading() < 10) {
			setHeading(360);
		}
	}

	private static boolean allUpgradesMaxed(){
		boolean maxed = true;
		for(int i = 0; i < upgradeLevels.length; ++i){
			if(upgradeLevels[i] != 5){
				maxed = false;
			}
		}

		return maxed;
	}

	public static void upgrade(int stat) {
		// Stops at level 5; without enough coins nothing is bought, yet the all-maxed check and
		// the save still run.
		int newLevel = upgradeLevels[stat] + 1;
		if (newLevel > 5) {
			return;
		}
		int cost = upgradeCosts[newLevel];
		if (getCoins() >= cost) {
			upgradeLevels[stat]++;
			spendCoins(cost);
		}

		if(allUpgradesMaxed()){
			markAchievement(11);
		}

		saveLevels();
	}

	public static int getUpgradeCost(int stat) {
		// Returns -1 at level 5, otherwise the next level's price.
		int level = upgradeLevels[stat];
		if (level + 1 > 5) {
			return -1;
		}
		return upgradeCosts[level + 1];
	}

	public static int getLevel(int stat) {
		return upgradeLevels[stat];
	}

	public static BonusWheel getActivePanel() {
		return panels[activeIndex];
	}

	public static int getHeading() {
		return FixedMath.fromFixed(heading);
	}

	public static int[] getOwnedItemIndices() {
		// Defaults give [0, 3]; the count is taken first so the array fits exactly.
		int realCount = countOwnedItems();

		int[] indices = new int[realCount];

		int index = 0;

		for (int i = 0; i < itemsOwned.length; ++i) {
			if (!itemsOwned[i]) continue;

			indices[index] = i;
			++index;
		}

		return indices;
	}

	public static int[] getOwnedAbilityIndices() {
		int realCount = countOwnedAbilities();

		int[] indices = new int[realCount];

		int index = 0;

		for (int i = 0; i < abilitiesOwned.length; i++) {
			if (!abilitiesOwned[i]) continue;

			indices[index] = i;
			++index;
		}

		return indices;
	}

	public static int countOwnedItems() {
		int index = 0;

		for (int i = 0; i < itemsOwned.length; ++i) {
			if (!itemsOwned[i]) continue;

			index++;
		}

		return index;
	}

	public static int countOwnedAbilities() {
		int index = 0;

		for (int i = 0; i < abilitiesOwned.length; i++) {
			if (!abilitiesOwned[i]) continue;

			index++;
		}

		return index;
	}

	public static boolean isActivePanelComplete() {
		return panels[activeIndex].isSpecial();
	}

	public static int getHighLimit() {
		return highLimit;
	}

	public static void resetPanelIndex() {
		activeIndex = 0;
	}
}
