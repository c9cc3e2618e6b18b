/*
 * Runs a hunting scene entirely through static state. startLevel resets phase and sets
 * pendingSetup, and each later update call runs one runPhase step: clean up, load area rectangles,
 * place enemies, prune extra spawns, load animations, then load sprites, timers and scroll bounds
 * and clear pendingSetup. Once loaded, update turns touch buttons into softkey flags, moves the
 * cursor and enemies, selects the first enemy near the cursor, places markers and shows enemies
 * near the cursor or a marker. A per-region timer reveals one enemy if none is seen in time.
 * render draws the grid, markers, enemies and HUD from the same state.
 */
import java.util.Vector;

public class LevelScene implements Component, Panel {
	public static final int sideBorderWidth = GameHud.getSideBorderWidth();
	public static final int hudY = GameHud.getSideBorderWidthAlt();
	private static Sprite currentTarget;
	private static boolean actionPressed = false;
	public static WanderingSprite[] enemies;
	/**
	 * One state per slot, used as an index into sprites in drawSlots; 4 is the value that init and
	 * clearAll restore.
	 */
	public static int[] slotStates = new int[5];
	private static Vector spawnedList;
	/**
	 * Rectangles read by loadLevel; findAreaAtCursor hit-tests the cursor against them.
	 */
	private static Vector areas = new Vector();
	/**
	 * Preallocated by setupLevel, and only the first markerCount entries are live.
	 */
	public static TouchPoint[] markers;
	public static int markerCount = 0;
	private static boolean sceneReady = false;
	private static int finishedCount = 0;
	private static AnimationPlayer menuA;
	private static AnimationPlayer menuB;
	private static int levelIndex;
	private static Sprite iconSprite;
	private static Sprite[] sprites;
	/**
	 * Indexed by levelIndex: entry 1 is the resource loadLevel reads, entry 2 the hint string
	 * shown once after loading.
	 */
	private static final int[][] messageIds = {new int[]{0, 50332266, 570360356}, new int[]{0, 50331980, 570360393}, new int[]{0, 50332066, 570360372}, new int[]{0, 50332121, 570360302}, new int[]{0, 50332315, 570360391}};
	/**
	 * Indexed by levelIndex: entry 0 fills the background, entry 1 colors its grid lines.
	 */
	private static final int[][] colorTable = {new int[]{2101248, 4202496}, new int[]{2099712, 4199424}, new int[]{1054720, 2109440}, new int[]{2105344, 4210688}, new int[]{8202, 16404}};
	/**
	 * Half-width of the square around the cursor within which enemies count as near or get
	 * selected.
	 */
	private static int nearDistance = Integer.parseInt("10");
	private static boolean hintShown = false;
	/**
	 * The three largest speeds from spawnEnemy, reset to 0 in setupLevel and queried by isTopValue
	 * and its siblings.
	 */
	private static int topValue = 0;
	private static int secondValue = 0;
	private static int thirdValue = 0;
	private static int startX;
	private static int startY;
	private static int slotWidth;
	private static final int[] tierTable = {0, 1, 1, 2, 2};
	private static int[] spawnCounts;
	private static int spawnIndex = 0;
	private static boolean debugEnabled = false;
	private static WanderingSprite selected;
	private static boolean pendingSetup = false;
	private static int phase = 0;
    public static int totalWidth = 0;
    public static int slotHeight = 0;
	/**
	 * Timeouts for timer 2, indexed by region; with four entries the region must be 0 to 3.
	 */
	private static int[] timeouts = {20000, 50000, 120000, 300000};
	private static int activeIndex;
	/**
	 * Set once timer 2 fires; while it is false, any visible enemy restarts the timer.
	 */
	private static boolean autoRevealed = false;

	/**
	 * Reads and clears the action flag, so each press recorded in update is reported once.
	 */
	public static boolean consumeAction() {
		boolean had = actionPressed;
		if (actionPressed) {
			actionPressed = false;
		}
		return had;
	}

	/**
	 * Draws a random speed between the spawn bounds HuntingGame gives for the unit type.
	 */
	private static int computeSpeed(int unitType, int region) {
		return RandomUtil.randomInRange(HuntingGame.getSpawnMin(unitType), HuntingGame.getSpawnMax(unitType));
	}

	/**
	 * This and the next three helpers give the rectangle enemies move and spawn in: the left edge
	 * sits past the side border and button 2, the top lies below the game timer, and the width and
	 * height are trimmed by border and footer margins.
	 */
	private static int getLeftMargin() {
		return sideBorderWidth + 5 + (TouchButtons.getButtonWidth(2) + 5);
	}

	private static int getTopMargin() {
		return GameTimer.getY() + GameTimer.getHeight() + 15;
	}

	private static int getAreaWidth() {
		return GameMain.screenWidth - ((GameHud.getSideBorderWidth() + 5) * 2) - getLeftMargin();
	}

	private static int getAreaHeight() {
		return GameMain.screenHeight - ((GameHud.getFooterHeightDefault() + 15) * 2);
	}

	/**
	 * Each iteration takes a roll from randomInRange(0, 100): 1 to 5 gives type 0, 6 to 15 type 1,
	 * 16 to 50 type 2. Any other roll spawns nothing unless forceAll, which turns every roll not
	 * claimed by types 0 or 1 into type 2. A roll of 30 spawns type 2; a roll of 70 spawns only
	 * with forceAll.
	 */
	private static void spawnEnemies(int maxToSpawn, Vector spawned, boolean forceAll) {
		for (int i = 0; i < maxToSpawn; i++) {
			int roll = RandomUtil.randomInRange(0, 100);
			int type = -1;
			if (roll > 0 && roll <= 5) {
				type = 0;
			} else if (roll > 5 && roll <= 15) {
				type = 1;
			} else if ((roll > 15 && roll <= 50) || forceAll) {
				type = 2;
			}
			if (type != -1) {
				boolean flipX = RandomUtil.randomInRange(0, 2) == 1;
				WanderingSprite enemy = new WanderingSprite(type, flipX);
				// Extra spawns move at three quarters of the drawn speed, so 40 becomes 30.
				enemy.setMode((computeSpeed(type, HuntingGame.getRegion()) * 75) / 100);
				enemy.start(type);
				// Extra spawns appear at the cursor and are kept in spawnedList, while their child
				// objects go into the caller's vector.
				enemy.setPosition(ViewScroller.getX(), ViewScroller.getY());
				enemy.setBounds(getLeftMargin(), getTopMargin(), getAreaWidth(), getAreaHeight());
				spawnedList.addElement(enemy);
				spawned.addElement(enemy.getChild());
			}
		}
	}

	/**
	 * Collects the children of live fixed enemies and of all extra spawns lying strictly within
	 * nearDistance of the cursor on both axes, so an offset of 9 counts and 10 does not. It then
	 * spawns more into the same result: two attempts with forceAll when a fixed enemy was near,
	 * otherwise one attempt subject to the roll.
	 */
	public static Vector findNearbyEnemies(int x, int y) {
		Vector results = new Vector();
		boolean hasAny = false;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null && !enemies[i].isChildDead() && Math.abs(enemies[i].getX() - ViewScroller.getX()) < nearDistance && Math.abs(enemies[i].getY() - ViewScroller.getY()) < nearDistance) {
				results.addElement(enemies[i].getChild());
				hasAny = true;
			}
		}
		for (int i2 = 0; i2 < spawnedList.size(); i2++) {
			if (spawnedList.elementAt(i2) != null) {
				WanderingSprite e = (WanderingSprite) spawnedList.elementAt(i2);
				if (Math.abs(e.getX() - ViewScroller.getX()) < nearDistance && Math.abs(e.getY() - ViewScroller.getY()) < nearDistance) {
					results.addElement(e.getChild());
				}
			}
		}
		// the roll is discarded: extra enemies are always rolled for
		RandomUtil.randomInRange(0, 1);
		spawnEnemies(hasAny ? 2 : 1, results, hasAny);
		return results;
	}

	/**
	 * Hit-tests the cursor against every area with inclusive edges. The loop doesn't stop at a
	 * match, so when areas overlap the last one listed wins. A hit gets fresh pixel and offset
	 * values plus its nearby-enemy list, and building that list also spawns enemies.
	 */
	public static ListItem findAreaAtCursor() {
		ListItem t = null;
		for (int i = 0; i < areas.size(); i++) {
			ListItem area = (ListItem) areas.elementAt(i);
			if (ViewScroller.getX() >= area.x && ViewScroller.getX() <= area.x + area.width && ViewScroller.getY() >= area.y && ViewScroller.getY() <= area.y + area.height) {
				t = area;
			}
		}
		if (t != null) {
			t.pixels = new int[2];
			t.pixels[1] = 5;
			t.offsetY = 5;
			t.entries = findNearbyEnemies(ViewScroller.getX(), ViewScroller.getY());
		}
		return t;
	}

	/**
	 * Does nothing unless a scene is set up; otherwise it drops extra spawns and markers and marks
	 * the scene unset, so the next load runs setupLevel again.
	 */
	public static void clearAll() {
		if (!sceneReady) {
			return;
		}
		spawnedList.removeAllElements();
		markerCount = 0;
		sceneReady = false;
		currentTarget = null;
		for (int i = 0; i < slotStates.length; i++) {
			slotStates[i] = 4;
		}
		Ticker.stop();
	}

	/**
	 * Markers are capped both by the marker limit and by the preallocated array length.
	 */
	private static void addMarker(int worldX, int worldY) {
		// Once the limit is reached, further requests are dropped; a null slot is also skipped
		// without advancing the count.
		if (markerCount >= GameState.getMarkerLimit()) {
			return;
		}
		if (markerCount < markers.length && markers[markerCount] != null) {
			markers[markerCount].x = worldX;
			markers[markerCount].y = worldY;
			markerCount++;
		}
	}

	/**
	 * Discards earlier areas, then reads records until the stream ends, ten bytes each: four
	 * unsigned shorts for x, y, width and height, one byte copied into colorIndex, anchor and
	 * offsetX, and one byte for offsetY.
	 */
	private static void loadLevel(int resId) {
		ByteStream bs = new ByteStream(ResourceLoader.loadBytes(resId));
		areas.removeAllElements();
		while (!bs.endOfStream()) {
			ListItem entry = new ListItem();
			entry.x = bs.readUnsignedShort();
			entry.y = bs.readUnsignedShort();
			entry.width = bs.readUnsignedShort();
			entry.height = bs.readUnsignedShort();
			int val = bs.readUnsignedByte();
			entry.flags = 0;
			entry.colorIndex = val;
			entry.anchor = val;
			entry.offsetX = val;
			entry.offsetY = bs.readUnsignedByte();
			areas.addElement(entry);
		}
	}

	/**
	 * Counts entries that are busy and not dead across fixed enemies and extra spawns; either
	 * collection may still be null before setup.
	 */
	public static int countAlive() {
		int alive = 0;
		if (enemies != null) {
			for (int i = 0; i < enemies.length; i++) {
				if (enemies[i] != null && enemies[i].isChildBusy() && !enemies[i].isChildDead()) {
					alive++;
				}
			}
		}
		if (spawnedList != null) {
			for (int i2 = 0; i2 < spawnedList.size(); i2++) {
				WanderingSprite e = (WanderingSprite) spawnedList.elementAt(i2);
				if (e != null && e.isChildBusy() && !e.isChildDead()) {
					alive++;
				}
			}
		}
		return alive;
	}

	public static void init() {
		for (int i = 0; i < slotStates.length; i++) {
			slotStates[i] = 4;
		}
	}

	/**
	 * Only queues loading: update sees pendingSetup and runs runPhase from phase 0 on later ticks.
	 * sceneReady is left unchanged, so enemies are rebuilt only if clearAll ran.
	 */
	public static void startLevel(int levelId) {
		levelIndex = levelId;
		phase = 0;
		pendingSetup = true;
		selected = null;
		MessageDialog.active = false;
		Audio.stopAll();
	}

	public static void setSpawnCounts(int[] counts) {
		spawnCounts = counts;
	}

	/**
	 * Fills enemies in order through spawnIndex and ignores calls once every slot is used; an
	 * existing object is re-kinded rather than replaced.
	 */
	private static void spawnEnemy(int type, boolean flipX) {
		if (spawnIndex >= enemies.length) {
			return;
		}
		if (enemies[spawnIndex] == null) {
			enemies[spawnIndex] = new WanderingSprite(type, flipX);
		} else {
			enemies[spawnIndex].setKind(type, flipX);
		}
		enemies[spawnIndex].start(1);
		int speed = computeSpeed(type, HuntingGame.getRegion());
		enemies[spawnIndex].setMode(speed);
		enemies[spawnIndex].setBounds(getLeftMargin(), getTopMargin(), getAreaWidth(), getAreaHeight());
		enemies[spawnIndex].spawnInRect(getLeftMargin(), getTopMargin(), getAreaWidth(), getAreaHeight());
		spawnIndex++;
		// Keeps the three largest speeds by shifting lower ranks down: spawning 30, 50 and then 40
		// leaves 50, 40 and 30. A speed equal to a rank falls through to the next comparison, so
		// ties can fill several ranks.
		if (speed > topValue) {
			thirdValue = secondValue;
			secondValue = topValue;
			topValue = speed;
		} else if (speed > secondValue) {
			thirdValue = secondValue;
			secondValue = speed;
		} else if (speed > thirdValue) {
			thirdValue = speed;
		}
	}

	/**
	 * Both rolls are taken on every iteration, even when their result goes unused; with randomize
	 * false, every iteration spawns.
	 */
	private static void spawnGroup(int type, int count, boolean randomize) {
		for (int i = 0; i < count; i++) {
			boolean include = RandomUtil.randomInRange(0, 2) == 1;
			boolean flipX = RandomUtil.randomInRange(0, 2) == 1;
			if (include || !randomize) {
				spawnEnemy(type, flipX);
			}
		}
	}

	/**
	 * Resets the spawn index and speed ranks, centers the cursor, and fills the five fixed slots:
	 * randomized groups of types 3, 0 and 1 sized from spawnCounts, then type 2 without
	 * randomizing for all remaining slots. If the first groups place two enemies, type 2 gets
	 * three. setSpawnCounts must have supplied at least four counts.
	 */
	private static void setupLevel() {
		spawnIndex = 0;
		topValue = secondValue = thirdValue = 0;
		ViewScroller.setX(GameMain.canvas.getWidth() >> 1);
		ViewScroller.setY(GameMain.canvas.getHeight() >> 1);
		if (spawnedList == null) {
			spawnedList = new Vector();
		}
		if (enemies == null) {
			enemies = new WanderingSprite[5];
		}
		spawnGroup(3, spawnCounts[3], true);
		spawnGroup(0, spawnCounts[0], true);
		spawnGroup(1, spawnCounts[1], true);
		spawnGroup(2, 5 - spawnIndex, false);
		// Rebuilt only when missing or when the limit has changed; otherwise the existing marker
		// objects are reused.
		if (markers == null || markers.length != GameState.getMarkerLimit()) {
			// Sized from the marker limit of this map's setup.
			markers = new TouchPoint[GameState.getMarkerLimit()];
			for (int i = 0; i < markers.length; i++) {
				markers[i] = new TouchPoint();
				markers[i] = new TouchPoint();
			}
		}
		// Re-arms the level hint that update shows on its first tick after loading.
		hintShown = false;
		sceneReady = true;
	}

	public static void stopMusic() {
		Ticker.stop();
	}

	/**
	 * The tab is as wide as the title plus twice the status width and sits flush against the right
	 * border, with the title centered inside it.
	 */
	private static void drawStatusText() {
		int anchor = 3;
		String titleText = HuntingGame.getStageTitle();
		int lw = GameFlow.titleFont.stringWidth(titleText) + (GameHud.getStatusWidth() * 2);
		int lx = GameMain.screenWidth - GameHud.getSideBorderWidth();
		int ly = GameHud.getSideBorderWidthAlt() - 1;
		GameHud.drawTabBar(lx - lw, ly, lw);
		GameFlow.titleFont.drawStringAligned(titleText, (lx - (lw / 2)), ly + (GameHud.getTabHeight() / 2), anchor);
	}

	/**
	 * Slots past the end are ignored; the state later indexes sprites, so it must be 0 to 4.
	 */
	public static void setSlotState(int slot, int state) {
		if (slot < slotStates.length) {
			slotStates[slot] = state;
		}
	}

	/**
	 * Centers a 170-pixel bar near the footer and spaces the slot icons across its inner 150
	 * pixels minus one icon width: with a 30-pixel icon the step is 30. It walks enemies.length
	 * slots, so slotStates and enemies must have the same length.
	 */
	private static void drawSlots() {
		int bgWidth = 170;
		int x = GameMain.halfScreenWidth - (bgWidth >> 1);
		int y = GameMain.screenHeight - GameHud.getFooterHeightDefault() + 15;
		int spacing = ((bgWidth - 20) - sprites[4].getWidth()) / 4;
		GameHud.drawTabBar(x, y, bgWidth);
		x += 10;
		int midY = y + (GameHud.getTabHeight() / 2);
		GameScene.getPlacedCards();
		for (int i = 0; i < enemies.length; i++) {
			sprites[slotStates[i]].drawWithAnchor(x, midY, 6);
			x += spacing;
		}
	}

	/**
	 * Fills the screen with the level's base color and overlays a 20-pixel grid in the second
	 * color; levelIndex must be 0 to 4 for colorTable.
	 */
	static void drawBackground() {
		int startX = 0;
		int startY = 0;
		int width = GameMain.screenWidth;
		int height = GameMain.screenHeight;
		int spacing = 20;
		GraphicsHelper.setColor(colorTable[levelIndex][0]);
		GraphicsHelper.fillRect(startX, startY, width, height);
		GraphicsHelper.setColor(colorTable[levelIndex][1]);
		for (int tx = startX; tx < startX + width; tx += spacing) {
			GraphicsHelper.drawLine(tx, startY, tx, startY + height);
		}
		for (int ty = startY; ty < startY + height; ty += spacing) {
			GraphicsHelper.drawLine(startX, ty, startX + width, ty);
		}
	}

	/**
	 * Draws back to front: background, markers, live fixed enemies, every extra spawn, the cursor,
	 * then the HUD and buttons.
	 */
	public static void render() {
		drawBackground();
		for (int i = 0; i < markerCount; i++) {
			iconSprite.drawScaled(markers[i].x - (iconSprite.getWidth() / 4), markers[i].y - (iconSprite.getHeight() / 4), 0, 50);
			// The outlined square has a half-side equal to the high limit, the same square
			// isNearMarker tests, with a second outline one pixel outside it.
			int squareX = markers[i].x - GameState.getHighLimit();
			int squareY = markers[i].y - GameState.getHighLimit();
			GraphicsHelper.setColor(15914084);
			GraphicsHelper.drawRect(squareX, squareY, GameState.getHighLimit() * 2, GameState.getHighLimit() * 2);
			GraphicsHelper.setColor(13480523);
			GraphicsHelper.drawRect(squareX - 1, squareY - 1, (GameState.getHighLimit() * 2) + 2, (GameState.getHighLimit() * 2) + 2);
		}
		for (int i2 = 0; i2 < enemies.length; i2++) {
			if (enemies[i2] != null && !enemies[i2].isChildDead()) {
				enemies[i2].render(0, 0);
			}
		}
		for (int i3 = 0; i3 < spawnedList.size(); i3++) {
			((WanderingSprite) spawnedList.elementAt(i3)).render(0, 0);
		}
		ViewScroller.drawCursor();
		GameHud.drawFullScreen(false, 100);
		GameHud.drawScrollBar(0, GameMain.halfScreenHeight, false);
		GameHud.drawScrollBar(GameMain.screenWidth, GameMain.halfScreenHeight, true);
		drawSlots();
		drawStatusText();
		TouchButtons.drawButton(8);
		TouchButtons.drawButton(6);
		// Button 7 appears only while markers remain, matching the check update makes before
		// accepting it.
		if (GameState.getMarkerLimit() > markerCount) {
			TouchButtons.drawButton(7);
		}
	}

	/**
	 * Returns early for the enemy already selected, so staying on one enemy doesn't restart the
	 * ticker each tick. The message depends on the child state: the busy and leaving forms include
	 * name and speed, the other form only the name.
	 */
	private static void selectEnemy(WanderingSprite enemy) {
		if (enemy == selected) {
			return;
		}
		selected = enemy;
		String name = Target.typeName(enemy.getType());
		String speed = String.valueOf(enemy.getMode());
		Object path = null;
		String status;
		if (enemy.isChildBusy()) {
			status = StringUtils.formatArgs(ResourceLoader.getString(570360262), new String[]{name, speed});
		} else if (enemy.isChildLeaving()) {
			status = StringUtils.formatArgs(ResourceLoader.getString(570360188), new String[]{name, speed});
		} else {
			status = StringUtils.formatArgs(ResourceLoader.getString(570360240), new String[]{name});
		}
		Ticker.setText(status);
		Ticker.start();
	}

	/**
	 * Performs one loading step per call and then advances phase, so loading spreads over six
	 * update ticks; phase 5 clears pendingSetup, which stops further calls.
	 */
	private static void runPhase() {
		switch (phase) {
			case 0:
				GameMain.collectGarbage();
				ViewScroller.reset();
				GameTimer.setPeriod(500);
				break;
			case 1:
				loadLevel(messageIds[levelIndex][1]);
				break;
			case 2:
				// When the scene survived from before, setup is skipped and the existing enemies
				// are reused: dead ones have their frame state reset and are counted in
				// finishedCount, while live ones restart.
				if (!sceneReady) {
					setupLevel();
				}
				finishedCount = 0;
				for (int i = 0; i < enemies.length; i++) {
					if (enemies[i] != null) {
						if (enemies[i].isChildDead()) {
							enemies[i].resetFrameState();
							finishedCount++;
						} else {
							enemies[i].start(0);
						}
					}
				}
				break;
			case 3:
				// Iterates a snapshot because removeElement shifts the vector's indices; spawns
				// that are no longer busy, or are dead, are dropped.
				WanderingSprite[] copy = new WanderingSprite[spawnedList.size()];
				spawnedList.copyInto(copy);
				for (int i2 = 0; i2 < copy.length; i2++) {
					WanderingSprite e = copy[i2];
					if (e.isChildBusy() && !e.isChildDead()) {
						e.start(0);
						e.setVisible(true);
					} else {
						spawnedList.removeElement(e);
					}
				}
				spawnedList.trimToSize();
				break;
			case 4:
				SpriteDataLoader.loadCharacterSet(12, 0);
				if (menuA == null) {
					menuA = new AnimationPlayer(12, 0);
				}
				menuA.playSequence(4);
				if (menuB == null) {
					menuB = new AnimationPlayer(12, 0);
				}
				menuB.playSequence(3);
				menuB.measureBounds();
				// Slot width and height come from the measured bounds of sequence 3; totalWidth
				// spans one slot per enemy.
				slotWidth = AnimationPlayer.bounds[4];
				totalWidth = slotWidth * enemies.length;
				slotHeight = AnimationPlayer.bounds[5];
				break;
			case 5:
				sprites = new Sprite[5];
				sprites[0] = FontCache.getFont(33555026);
				sprites[1] = FontCache.getFont(33554942);
				sprites[2] = FontCache.getFont(33554818);
				sprites[3] = FontCache.getFont(33554908);
				sprites[4] = FontCache.getFont(33555083);
				iconSprite = FontCache.getFont(33554750);
				iconSprite.loadScales(new int[]{50}, true, ResourceLoader.loadResource(33554750), 0);
				// Arms timer 2 with the region's timeout; when it runs out, update reveals an
				// enemy.
				Timers.start(2, timeouts[HuntingGame.getRegion()]);
				autoRevealed = false;
				ViewScroller.setBounds(sideBorderWidth, hudY, GameMain.screenWidth - GameHud.getSideBorderWidth(), (GameMain.screenHeight - TouchButtons.regions[8][3]) - GameHud.getFooterHeightDefault());
				if (GameState.isTargetSet()) {
					ViewScroller.setX(GameMain.canvas.getWidth() >> 1);
					ViewScroller.setY(GameMain.canvas.getHeight() >> 1);
				}
				// Centers the slot row horizontally and places it six pixels above the bottom
				// edge.
				startX = (GameMain.screenWidth / 2) - (totalWidth / 2);
				startY = (GameMain.screenHeight - slotHeight) - 6;
				GameTimer.setOrigin(GameHud.getSideBorderWidth(), GameHud.getSideBorderWidthAlt() - 1);
				sceneReady = true;
				pendingSetup = false;
				GameFlow.purgeNonStringResources();
				break;
		}
		phase++;
	}

	public static boolean isSetupPending() {
		return pendingSetup;
	}

	public static int getTier() {
		return 6;
	}

	public static int getPhase() {
		return phase;
	}

	/**
	 * While loading, each call only advances one phase. After loading, it gathers input and moves
	 * the cursor and enemies first, then decides selection, markers and visibility from the new
	 * positions.
	 */
	public static void update(int dt) {
		if (pendingSetup) {
			runPhase();
		} else {
			// The level hint appears once per setup, centered horizontally at the bottom of the
			// canvas.
			if (!hintShown) {
				Ticker.setText(ResourceLoader.getString(messageIds[levelIndex][2]));
				Ticker.setPosition((GameMain.canvas.getWidth() >> 1) - (Ticker.getWidth() >> 1), GameMain.canvas.getHeight() - Ticker.getHeight());
				Ticker.start();
				hintShown = true;
			}
			// A pending target produces a one-off message; clearing the target right afterwards
			// keeps it from repeating.
			if (GameState.isTargetSet()) {
				Ticker.setText(StringUtils.formatArgs(ResourceLoader.getString(570360476), new String[]{GameState.getTarget().getTypeName()}));
				Ticker.setPosition((GameMain.canvas.getWidth() >> 1) - (Ticker.getWidth() >> 1), GameMain.canvas.getHeight() - Ticker.getHeight());
				Ticker.start();
				GameState.setTarget(false, null);
			}
			if (TouchButtons.isButtonPressed(8)) {
				SoftkeyHandler.addPendingKey(2097152);
			}
			if (TouchButtons.isButtonPressed(6)) {
				SoftkeyHandler.addPendingKey(16);
			}
			if (GameState.getMarkerLimit() > markerCount && TouchButtons.isButtonPressed(7)) {
				SoftkeyHandler.addPendingKey(524288);
			}
			if (SoftkeyHandler.isKeyFlagSet(SoftkeyHandler.pauseKeyMask)) {
				HuntingGame.pauseRequested = true;
			}
			ViewScroller.update(dt);
			boolean picked = false;
			// Only the first live enemy inside the near square, in array order, is selected on
			// each tick.
			for (int i = 0; i < enemies.length; i++) {
				if (enemies[i] != null && !enemies[i].isChildDead()) {
					enemies[i].update(dt);
					if (!picked && enemies[i].getX() > ViewScroller.getX() - nearDistance && enemies[i].getX() < ViewScroller.getX() + nearDistance && enemies[i].getY() > ViewScroller.getY() - nearDistance && enemies[i].getY() < ViewScroller.getY() + nearDistance) {
						selectEnemy(enemies[i]);
						picked = true;
					}
				}
			}
			int i2 = 0;
			// An extra spawn flagged as selected triggers hint 16 once, since the flag is cleared
			// straight away.
			while (i2 < spawnedList.size()) {
				WanderingSprite e = (WanderingSprite) spawnedList.elementAt(i2);
				if (e.isSelected()) {
					HuntingGame.showHint(16);
					e.setSelected(false);
				}
				e.update(dt);
				i2++;
			}
			if (SoftkeyHandler.isPrevKeyFlagSet(16) || SoftkeyHandler.isPrevKeyFlagSet(4194304)) {
				actionPressed = true;
			}
			if (SoftkeyHandler.isPrevKeyFlagSet(524288)) {
				addMarker(ViewScroller.getX(), ViewScroller.getY());
			}
			// Enemies inside the player box or any marker square become visible, and all others
			// are hidden, on every tick.
			int toShow = 0;
			for (int i3 = 0; i3 < enemies.length; i3++) {
				if (enemies[i3] != null && !enemies[i3].isChildDead()) {
					if (isNearPlayer(enemies[i3].getX(), enemies[i3].getY()) || isNearMarker(enemies[i3].getX(), enemies[i3].getY())) {
						enemies[i3].setVisible(true);
						toShow++;
						HintManager.show(2);
					} else {
						enemies[i3].setVisible(false);
					}
				}
			}
			// Any sighting before the auto reveal restarts timer 2 at its full timeout, so the
			// timer fires only after a whole timeout passes with no enemy in view: 20000 units in
			// region 0.
			if (toShow > 0 && !autoRevealed) {
				Timers.start(2, timeouts[HuntingGame.getRegion()]);
				autoRevealed = false;
			}
			// When the timer runs out, it stops and the auto reveal is latched so sightings no
			// longer restart it; only the first live enemy is shown.
			if (Timers.tick(2, dt)) {
				Timers.stop(2);
				autoRevealed = true;
				for (int i4 = 0; i4 < enemies.length; i4++) {
					if (enemies[i4] != null && !enemies[i4].isChildDead()) {
						activeIndex = i4;
						enemies[activeIndex].show();
						break;
					}
				}
			}
		}
	}

	/**
	 * Tests a box around the cursor with strict edges: the half-width comes from the boosted low
	 * limit, the half-height from the effective limit.
	 */
	public static boolean isNearPlayer(int x, int y) {
		boolean result = false;
		int y2 = 0;
		if (x > ViewScroller.getX() - GameState.getBoostedLowLimit() && x < ViewScroller.getX() + GameState.getBoostedLowLimit() && y > ViewScroller.getY() - GameState.getEffectiveLimit() && y < ViewScroller.getY() + GameState.getEffectiveLimit()) {
			result = true;
		}
		return result;
	}

	/**
	 * True when the point is within the high limit of any placed marker.
	 */
	public static boolean isNearMarker(int x, int y) {
		// Edges count as outside: with a limit of 8 and a marker at x 100, x 92 fails and x 93
		// passes. With no markers the result is false.
		boolean b = false;
		for (int i = 0; i < markerCount; i++) {
			if (x <= markers[i].x - GameState.getHighLimit() || x >= markers[i].x + GameState.getHighLimit() || y <= markers[i].y - GameState.getHighLimit() || y >= markers[i].y + GameState.getHighLimit()) {
				b = false;
			} else {
				return true;
			}
		}
		return b;
	}

	/**
	 * Compares against the ranks spawnEnemy maintains; since ties share ranks, more than one of
	 * these checks can be true for the same value.
	 */
	public static boolean isTopValue(int val) {
		return val == topValue;
	}

	public static boolean isSecondValue(int val) {
		return val == secondValue;
	}

	public static boolean isThirdValue(int val) {
		return val == thirdValue;
	}
}
