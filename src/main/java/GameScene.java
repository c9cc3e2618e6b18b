/*
 * Runs one hunting scene entirely through static state. A staged loader builds a scrolling
 * background, three horizontal lanes, target cards and scenery sprites. A per-frame update then
 * turns input into scrolling and heading changes, resolves taps against sprites and scores hits.
 * start only queues a load; while transitioning is set, update feeds step one loading phase per
 * call until the last phase clears the flag. startPlaying and stopPlaying switch between looking
 * and aiming, which changes how clampScroll limits the vertical scroll. sprites holds scenery
 * first and cards after it, cards lists the targets alone, and update re-sorts both by getCount
 * every frame, which handleTap's walk and render's draw order depend on.
 */
import java.util.Vector;

public class GameScene implements Component {

    /**
     * Vertical offset added to scrollY wherever the scene is drawn or hit-tested; initFields sets
     * it from the view height in landscape or from an application property in portrait.
     */
    public static int                  screenOffsetY = 0;
    /**
     * Timestamp update compares against to call Audio.stop every 7.5 seconds; initFields and
     * update refresh it.
     */
    private static long                lastInputTime = 0L;
    private static boolean             needsRefresh;
    private static long                lastScoreTime;
    /**
     * Three stacked bands built by buildLanes; each Box is created with its top, gets its band
     * height and idx + 1 as its width, which placeScenery passes on to place.
     */
    private static Box[]               lanes;
    /**
     * All drawable layers: slots 0 to spriteCount - 1 take scenery from placeScenery and later
     * slots take targets from placeTarget, until update starts sorting the array.
     */
    private static AbstractLayer[]     sprites;
    /**
     * Targets in placement order, one per screen entry; step reallocates the array only when the
     * entry count changes.
     */
    private static Target[]            cards;
    private static int                 cardCount;
    /**
     * World-x bounds of the half-circle view from updateEdges; leftEdge greater than rightEdge
     * means the window wraps past the world's end.
     */
    private static int                 leftEdge, rightEdge;
    public static int                  viewWidth, viewHeight;
    /**
     * Mode from start: 1 shows intro lines, skips deflection and ends on timer expiry, while 0 and
     * 2 get the compass HUD and score records.
     */
    public  static int                 mode;
    public  static int                 worldWidth;
    public static boolean              playing = false;
    public static int                  scrollX = 0;
    public static int                  scrollY = 0;
    public static Background           track           = null;
    /**
     * True only for mode 1; it widens target spawn areas, respawns finished cards, pins the
     * heading to 90..270 and skips the compass and alert logic.
     */
    private static boolean             mirrored = false;
    private static int                 spriteCount, extraCount;
    private static int                 scrollStep;
    /**
     * Fixed-point factor from lane-area height to 550, read by getSpriteRange.
     */
    private static int                 rangeScale      = 0;
    private static int                 cardsPlayed = 0;
    private static int                 missCount   = 0;
    private static int                 hitCount    = 0;
    private static int                 bonusCount  = 0;
    private static int                 specialCount = 0;
    public static int                  trackOffset = 0;
    private static long                idleTime     = 0L;
    public  static CompassWidget       hud;
    public static MenuPanel            banner;
    private static int                 totalScore;
    private static int                 frameCounter;
    /**
     * Targets scored in modes 0 and 2, in hit order; phase 0 of step creates a new Vector for each
     * load.
     */
    private static Vector              placedCards;
    /**
     * Cursor into screen.entries and cards for placeTarget; phase 0 resets it.
     */
    private static int                 nextCardIndex = 0;
    private static int                 introStep;
    /**
     * Resource ids of the mode 1 intro lines, which update advances one per second before play
     * begins.
     */
    private static final int           introTextIds[] = { 570360123, 570360247, 570360289 };
    private static boolean             finished = false;
    private static long                introTime = 0L;
    /**
     * Running x for non-mirrored target spawns, advanced by placeTarget.
     */
    private static int                 slotX    = 0;
    /**
     * Running total of items returned by takeScoreItems.
     */
    public static int                  count = 0;
    /**
     * Score records from recordPlay; initFields empties it and takeScoreItems only copies it.
     */
    private static Vector              scoreItems;
    private static boolean             resetPending = false;
    private static int                 lastTypeShown   = 0;
    private static int                 dragStartX      = 0;
    private static int                 dragStartY      = 0;
    private static int                 touchX          = 0;
    private static int                 touchY          = 0;
    private static int                 dragAmount      = 0;
    /**
     * True once a touch drag has begun; dragStartX and dragStartY hold where it began.
     */
    private static boolean             touchActive     = false;
    /**
     * Pointers currently down; update treats more than one as blocking touch steering and zero or
     * less as the end of a drag.
     */
    public static int                  pointersDown = 0;
    private static boolean             paused            = false;
    public static boolean              pauseShown        = false;
    private static long                hintTime     = 0L;
    private static int                 hintCount    = 0;
    public static ListItem             nextScreen;
    public static int                  nextMode, nextTrackId, nextWidth;
    public static boolean              transitioning = false;
    /**
     * Loading phase index for step, running from 0 up to getTotalSteps(); start resets it to 0.
     */
    private static int                 gamePhase = 0;
    /**
     * While true, step repeats the current phase instead of advancing.
     */
    private static boolean             phaseHeld    = false;
    private static int                 batchIndex    = 0;
    private static int                 thumbPool[] = null;
    /**
     * Last non-negative pointer position, written back into PointerInput whenever it reports a
     * negative coordinate.
     */
    private static int                 lastTouchX  = 0;
    private static int                 lastTouchY  = 0;
    /**
     * When true, the next non-loading update repeats the banner and HUD layout once.
     */
    public static boolean              firstFrame    = true;
    private static long                infoShownTime = 0L;
    /**
     * Set by focusOn; update then puts the focused card's distance in the ticker once and clears
     * it.
     */
    private static boolean             infoPending   = false;
    private static String              infoText      = null;
    /**
     * Card under the active panel's centre while playing; unfocus and stopPlaying clear it.
     */
    private static Target              focusCard     = null;
    private static Target              hoverCard     = null;
    private static boolean             stateFlag     = false;

    public static int                  getMissCount() {
        int combined = specialCount + bonusCount;
        return missCount;
    }

    public static int                  getTotalScore() {
        return totalScore;
    }

    
    public static int                  getHitCount() {
        return hitCount;
    }

    
    public static int                  getBonusCount() {
        return bonusCount;
    }

	public static int                  getSpecialCount() {
        return specialCount;
    }

    
    /**
     * Nulls each lane slot but keeps the array, so lanes.length stays 3 until buildLanes replaces
     * it.
     */
    private static void clearLanes() {
        if (lanes != null)
            for (int idx = 0; idx < lanes.length; ++idx)
                lanes[idx] = null;
    }

    
    // Splits the given height into three lanes; the last lane takes any remainder.
    private static void buildLanes(int top, int totalHeight) {
        // Integer split: a height of 100 gives lanes of 33 and 33 and a last lane of 100 - 66 =
        // 34, while 99 leaves remainder at 0 so all three get 33.
        int laneHeight = totalHeight / 3;
        int remainder = 0;
        if (totalHeight % 3 > 0)
            remainder = totalHeight - (laneHeight * 2);
        lanes = new Box[3];
        for (int idx = 0; idx < lanes.length; ++idx) {
            // Lanes stack downward from top with no gap between them.
            lanes[idx] = new Box(top + idx * laneHeight);
            lanes[idx].setWidth(idx + 1);
            if (idx == lanes.length - 1 && remainder > 0)
                lanes[idx].setHeight(remainder);
            else
                lanes[idx].setHeight(laneHeight);
        }
    }

    
    // Computes the half-circle window around the given angle, wrapped to the world width.
    private static void updateEdges(int angle) {
        // worldWidth / 360 is integer-divided first, so a 1000-wide world gives 2 units per
        // degree; angle 10 then gives center 20 and span 360, so leftEdge is -160, wrapping to
        // 840, and rightEdge is 200.
        int center = (angle * (worldWidth / 360));
        int span = 180 * (worldWidth / 360);
        leftEdge           = center - span / 2;
        if(leftEdge < 0) {
            leftEdge = worldWidth + leftEdge;
        }
        rightEdge = center + span / 2;
        if(rightEdge > worldWidth) {
            rightEdge = rightEdge - worldWidth;
        }
    }

    /**
     * Clears the background, lanes and font cache and calls GameState.checkPanels, leaving
     * finished unchanged.
     */
    public static void release() {
        if (track != null) {
            track.release();
            track = null;
        }
        clearLanes();
        GameState.checkPanels();
        if(sprites != null) {
        }
        FontCache.clear();
    }

    /**
     * Acts only after a load has finished; it frees the same resources as release, drops sprites
     * and clears finished so the next initFields applies settings again.
     */
    public static void reset() {
        if(!finished) {
            return;
        }
        if (track != null) {
            track.release();
            track = null;
        }
        clearLanes();
        GameState.checkPanels();
        if (sprites != null) {
            sprites = null;
        }
        FontCache.clear();
        finished = false;
    }

    
    /**
     * initFields calls this only while finished is false, so reloading after a finished load
     * without reset keeps the earlier mode and view size.
     */
    private static void applySettings(ListItem screen, int gameMode, int trackId, int width) {
        needsRefresh        = false;
        mode           = gameMode;
        viewWidth      = width;
        viewHeight     = GameMain.screenHeight;
    }

    
    /**
     * Queues a load: the arguments wait in the next fields and update passes them to step each
     * frame; calls made while a load is running are ignored.
     */
    public static void start(ListItem screen, int gameMode, int trackId, int width) {
        if (!transitioning) {
            transitioning = true;
            gamePhase     = 0;
            nextScreen    = screen;
            nextMode      = gameMode;
            nextTrackId   = trackId;
            nextWidth     = width;
            MessageDialog.active =
                                   false;
            focusCard                              = null;
        }
    }

    
    /**
     * Places the card at nextCardIndex, one per call; slots are width divided by the entry count,
     * and cardCount equals that count, so a count of 0 returns before the division.
     */
    private static void placeTarget(int base, Vector entries, int x, int y, int width, int height, boolean mirror) {
        if (cardCount == 0)
            return;
        int slotWidth = width / entries.size();
        if (nextCardIndex == 0)
            slotX = RandomUtil.randomInRange(0, slotWidth);
        Target target = (Target)entries.elementAt(nextCardIndex);
        target.init(target.getType(), mirrored);
        
        slotX = slotX + 200;
        // Mirrored spawns use the whole area stretched one screen width to the left rather than a
        // slot, and init and this test read the static mirrored flag, not the mirror argument.
        if (mirrored) {
            target.setArea(x - GameMain.screenWidth, y, width + GameMain.screenWidth, height);
            target.spawn(x - GameMain.screenWidth, y, width + GameMain.screenWidth, height, 0);
        } else {
            target.setArea(x, y, width, height);
            target.spawn(slotX, y, slotWidth, height, 0);
        }
        // The mirror argument only decides scaling here.
        target.setScaled(!mirror);
        assignLane(target);
        // Cards go after the scenery slots because step passes spriteCount as base.
        sprites[base + nextCardIndex] = target;
        cards[nextCardIndex] = target;
        nextCardIndex++;
    }

    
    /**
     * Adds counts[kind] items of each kind, each in a random lane, writing sprites from base
     * upward; the targets, placed earlier from spriteCount on, keep their slots only while the
     * counts sum to at most spriteCount.
     */
    private static void placeScenery(int[] counts, int base, int firstCard, int variant, boolean mirror, int x, int y, int width, int height) {
        Object spare = null;
        int placed = 0;
        for (int kind = 0; kind < counts.length; ++kind) {
            int amount = counts[kind];
            if (amount > 0) {
                for (int n = 0; n < amount; ++n) {
                    int lane = RandomUtil.randomInRange(0, lanes.length);
                    ScrollView item = Picker.pickRandom(kind, variant);
                    item.setZone(x, y, width, height);
                    item.place(x, lanes[lane].getY(), width, lanes[lane].getHeight(), lanes[lane].getWidth());
                    // Shift down until no other sprite shares the same row.
                    if (hasSpriteAtY(item.getY())) {
                        // Each pass moves one pixel down, and the check also sees the targets
                        // placed in earlier phases because hasSpriteAtY skips empty slots.
                        do {
                            item.setPosition(item.getScreenX(), item.getScreenY() + 1);
                        } while (hasSpriteAtY(item.getY()));
                    }
                    // Scenery is set active only when mirror is false.
                    item.setActive(!mirror);
                    sprites[base + placed] = item;
                    ++placed;
                }
            }
        }
    }

    
    /**
     * Lane ranges include the top and exclude the bottom, so a layer on one lane's bottom edge
     * goes to the next lane; a layer outside all three lanes gets no owner from this call.
     */
    private static void assignLane(AbstractLayer layer) {
        int layerY = layer.getY();
        for (int idx = 0; idx < lanes.length; ++idx) {
            int laneTop = lanes[idx].getY();
            int laneBottom = laneTop + lanes[idx].getHeight();
            if (layerY >= laneTop && layerY < laneBottom)
                layer.setOwner(lanes[idx]);
        }
    }

    
    /**
     * Enters aiming: stops audio, pauses the panels, and when the active panel is complete calls
     * multiplyBy on every lane and setX on every sprite with 1536 before recomputing rangeScale.
     */
    public static void startPlaying() {
        Audio.stop(0, false);
        GameState.pauseAll(1536);
        if(GameState.isActivePanelComplete()) {
	        for(int idx = 0; idx < lanes.length; idx++) {
	            lanes[idx].multiplyBy(1536);
	        }
	        for(int idx = 0; idx < sprites.length; idx++) {
	            sprites[idx].setX(1536);
	        }
        }
        // Fixed-point ratio of 550 to the lane-area height, which is 60% of the background height.
        // getSpriteRange uses it to map a sprite's depth onto a 0 to 550 range.
        rangeScale = FixedMath.divideFixed(FixedMath.toFixed(550), FixedMath.toFixed(track.getBackgroundHeight() * 60) / 100);
        // playing must be set before clampScroll, which keeps the active panel inside the
        // background only while playing and otherwise pins scrollY to the background's bottom.
        playing = true;
        clampScroll();
    }

    
    /**
     * Leaves aiming: panels resume, and lanes and sprites get the matching divideBy and setY calls
     * when the panel is complete or force is true, as the loader's scroll phase passes.
     */
    public static void stopPlaying(boolean force) {
        focusCard = null;
        GameState.resumeAll(1536);
        if(GameState.isActivePanelComplete() || force) {
	        for(int idx = 0; idx < lanes.length; idx++) {
	            lanes[idx].divideBy(1536);
	        }
	        for(int idx = 0; idx < sprites.length; idx++) {
	            sprites[idx].setY(1536);
	        }
        }
        playing = false;
        // With a 500-high background the lane area is 300, so rangeScale is about 550 / 300, or
        // 1.83.
        rangeScale = FixedMath.divideFixed(FixedMath.toFixed(550), FixedMath.toFixed(track.getBackgroundHeight() * 60) / 100);
        clampScroll();
    }

    
    /**
     * Range falls linearly from 550 as a layer's getCount() moves below trackOffset: with
     * rangeScale 550 / 300 an offset of 0 gives 550, 150 gives 275, and 300 or more gives 0 after
     * the clamp.
     */
    public static int getSpriteRange(AbstractLayer layer) {
        int limit = 550 - FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.toFixed(layer.getCount() - trackOffset), rangeScale));
        if (limit < 0)
            limit = 0;
        return limit;
    }

    
    /**
     * Percent chance a tap passes when range exceeds the panel speed: range 230 against speed 200
     * gives 20, while a range more than 50 above the speed gives a negative value that any roll
     * from 0 up beats.
     */
    private static int hitChance(int value, int threshold) {
        return 50 - (value - threshold);
    }

    
    /**
     * Resolves one shot at the active panel's centre; it does nothing until
     * GameState.isWaitOver(), and a paused scene starts the round but resolves nothing.
     */
    private static void handleTap() {
        if (!GameState.isWaitOver())
            return;
        GameState.startRound();
        int tapX = GameState.getActivePanelHalfWidth();
        int tapY = GameState.getActivePanelHalfHeight();
        // A tap beyond worldWidth wraps back into the 0 to worldWidth range.
        if (tapX > worldWidth) {
            tapX -= worldWidth;
        }
        if(paused) {
            return;
        }
        boolean searching = true;
        boolean deflected = false;
        // Walks from the highest getCount down, since update sorts ascending; deflected is
        // recomputed for every sprite and stays false in mode 1.
        for (int idx = sprites.length - 1; idx >= 0; --idx) {
        	deflected = false;
            if (mode != 1) {
                int limit = getSpriteRange(sprites[idx]);
                int threshold = GameState.getActivePanelSpeed();
                if (limit > threshold) {
                    int chance = hitChance(limit, threshold);
                    if (RandomUtil.randomInRange(0, 100) > chance) {
                        deflected = true;
                    }
                }
            }
            if(searching && sprites[idx].hitTest(tapX, tapY, 1, 1)) {
                if(deflected) {
                    HuntingGame.showHint(10);
                    if(GameState.getActivePanel().getType() == 4 || GameState.getActivePanel().getType() == 5) {
                        
                    } else sprites[idx].moveTo(tapX, tapY);
                } else {
                    // searching clears before the margin test, so any sprite passing hitTest ends
                    // the search and counts as a hit whether or not the margin test scores it.
                    searching = false;
                    if(sprites[idx].hitTestWithMargin(tapX, tapY, scrollX, scrollY + screenOffsetY, GameState.getActivePanelLives())) {
                        HintManager.show(5);
                        // Only Target sprites score; other layers end the search with no score.
                        if(sprites[idx] instanceof Target) {
                            recordPlay((Target)sprites[idx]);
                        }
                    }
                }
            } else {
            	// Sprites that miss or are passed over are moved toward the tap point, except on
            	// panel types 4 and 5.
            	if(GameState.getActivePanel().getType() == 4 || GameState.getActivePanel().getType() == 5) {
                    
            	} else sprites[idx].moveTo(tapX, tapY);
            }
        }
        // searching is still true when no sprite took the tap. That case increments missCount and
        // resets the achievement step run.
        if(searching) {
            missCount++;
            Achievements.hitStreak = 0;
        }
        else {
            hitCount++;
            Achievements.hitStreak++;
        }
    }

    
    public static int getPlayedCount() {
        return cardsPlayed;
    }

    
    /**
     * Builds a score record: a base from range, a flag bonus on speedMin and the panel delay, plus
     * an extra part from speed interpolated by the card's distance between the spawn bounds; both
     * parts are multiplied by the bullet count.
     */
    private static FrameInfo createScoreItem(Target target) {
        int speedMin = HuntingGame.getSpeedMin(target.getType());
        int speedMax = HuntingGame.getSpeedMax(target.getType());
        int spawnMin = HuntingGame.getSpawnMin(target.getType());
        int spawnMax = HuntingGame.getSpawnMax(target.getType());
        // Range over 15, so the maximum range of 550 adds about 36.
        int rangeScore = FixedMath.fromFixed(FixedMath.divideFixed(FixedMath.toFixed(getSpriteRange(target)), FixedMath.toFixed(15)));
        int bonusFactor = 0;
        // Chest outranks headshot, and headshot outranks vital; other cards keep a factor of 0, so
        // speedMin adds nothing to their base.
        if (target.isChest())
            bonusFactor = FixedMath.scale102(5);
        else if (target.isHeadshot())
            bonusFactor = FixedMath.scale102(6);
        else if (target.isVital())
            bonusFactor = FixedMath.scale102(2);
        int baseScore = (rangeScore + FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.toFixed(speedMin), bonusFactor)) + GameState.getActivePanelDelay());
        baseScore = baseScore * HuntingGame.getBulletCount();
        // Only the interpolated increment is scaled by bullets / 100 before speedMin is added:
        // speedMin 10, speedMax 30, a halfway distance, 3 bullets and time limit 200 give 10 + 10
        // * 3 / 100 = 10, then 10 * 200 / 100 = 20, then 20 * 3 = 60, give or take fixed-point
        // rounding.
        int extraScore = FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.toFixed(speedMin + FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.toFixed(speedMax - speedMin), FixedMath.divideFixed(FixedMath.toFixed(target.getDistance() - spawnMin), FixedMath.toFixed(spawnMax - spawnMin)))) * HuntingGame.getBulletCount() / 100), FixedMath.divideFixed(FixedMath.toFixed(HuntingGame.getTimeLimit()), FixedMath.toFixed(100))));
        extraScore = extraScore * HuntingGame.getBulletCount();
        FrameInfo item = new FrameInfo();
        // bottom holds the base, right the total, srcX the extra part, top the distance and left
        // the card type; srcY is a size interpolated like the speed, or 0 for variant cards.
        item.bottom = baseScore;
        item.right = extraScore + baseScore;
        item.srcX = item.right - item.bottom;
        item.top = target.getDistance();
        item.left = target.getType();
        item.visible = target.isVariant();
        if (target.isVariant()) {
            item.srcY = 0;
        } else {
            int sizeMin = HuntingGame.getSizeMin(target.getType());
            int sizeMax = HuntingGame.getSizeMax(target.getType());
            item.srcY = sizeMin + FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.toFixed(sizeMax - sizeMin), FixedMath.divideFixed(FixedMath.toFixed(target.getDistance() - spawnMin), FixedMath.toFixed(spawnMax - spawnMin)))) * HuntingGame.getTimeLimit() / 100;
        }
        return item;
    }

    
    /**
     * Flat score for modes other than 0 and 2: 150 for a chest, 300 for a headshot, 50 otherwise;
     * a card flagged as both scores as a chest.
     */
    static int scoreFor(Target target) {
        int score = 0;
        if (target.isChest())
            score += 150;
        else if (target.isHeadshot())
            score += 300;
        else
            score += 50;
        return score;
    }

    
    public static Vector getPlacedCards() {
        return placedCards;
    }

    
    /**
     * Returns a copy of the records in order without removing them, so later calls return them
     * again and count grows by the full size each time; with no vector yet it creates one and
     * returns an empty array.
     */
    public static FrameInfo[]  takeScoreItems() {
        if (scoreItems == null)
            scoreItems = new Vector();
        FrameInfo[] items = new FrameInfo[scoreItems.size()];
        scoreItems.copyInto(items);
        count += items.length;
        return items;
    }

    
    /**
     * Returns 0 before the first load, while cards is still null.
     */
    public static int countHurt() {
        int total = 0;
        if (cards != null) {
            for (int idx = 0; idx < cards.length; ++idx)
                if (cards[idx].isHurt())
                    total++;
        }
        return total;
    }

    
    /**
     * Applies one scored hit: modes 0 and 2 build a record and may show a hint from the distance
     * rank, while other modes use scoreFor; counters, total, the label or ticker and achievement
     * counts follow.
     */
    private static void recordPlay(Target target) {
        int score = 0;
        if (mode == 2 || mode == 0) {
            if (scoreItems == null)
                scoreItems = new Vector();
            FrameInfo item = createScoreItem(target);
            scoreItems.addElement(item);
            placedCards.addElement(target);
            score = item.right;
            if (LevelScene.isTopValue(target.getDistance()))
                HuntingGame.showHint(17);
            else if (LevelScene.isSecondValue(target.getDistance()))
                HuntingGame.showHint(18);
        } else {
            score = scoreFor(target);
        }
        // The slot index uses cardsPlayed before the increment below, so the first hit of a load
        // goes to slot getHits().
        LevelScene.setSlotState(HuntingGame.getHits() + cardsPlayed, target.getType());
        cardsPlayed++;
        // The hint fires on the fourth hit and on every later one.
        if (cardsPlayed >= 4)
            HintManager.show(1);
        if (target.isChest()) {
            bonusCount++;
        } else if (target.isHeadshot()) {
            GameState.markAchievement(0);
            specialCount++;
        }
        totalScore += score;
        if (mode == 1)
            target.showLabel(String.valueOf(score));
        else {
            Ticker.setText((new StringBuffer()).append(ResourceLoader.getString(570360360)).append(String.valueOf(score)).toString());
            Ticker.start();
        }
        lastScoreTime            = System.currentTimeMillis();
        // Counters are indexed by the active panel type.
        Achievements.counters[GameState.getActivePanel().getType()]++;
        // With rangeScale 550 / 300, a range of 400 or more means a getCount() within about 82
        // units below trackOffset.
        if (getSpriteRange(target) >= 400)
            Achievements.longRangeKills++;
    }

    /**
     * Bounds are exclusive: with leftEdge 840 and rightEdge 200 in a 1000-wide world, x 900 and x
     * 100 are inside and x 500 is outside, and a layer exactly on an edge is outside either way.
     */
    private static boolean isOnScreen(AbstractLayer layer) {
        boolean visible = false;
        if (leftEdge > rightEdge) {
            if (layer.getX() > leftEdge || layer.getX() < rightEdge)
                visible = true;
        } else if (layer.getX() > leftEdge && layer.getX() < rightEdge)
            visible = true;
        return visible;
    }

    /**
     * updateEdges runs only when not mirrored, so in mirrored mode this reads the last edges
     * computed.
     */
    private static void updateVisibility() {
        for(int idx = 0; idx < cards.length; idx++) {
            Target target = cards[idx];
            target.setFleeing(!isOnScreen(target));
        }
    }

    public static boolean isTransitioning() { return transitioning; }
    public static void prepare() { }
    
    /**
     * Load setup: resets round counters and pause state, builds the background, lanes and an empty
     * sprites array sized screen.offsetY scenery slots plus one per entry, and sets screenOffsetY.
     */
    private static void initFields(ListItem screen, int gameMode, int trackId, int width) {
        GameMain.collectGarbage();
        lastInputTime  = System.currentTimeMillis();
        cardsPlayed    = 0;
        hitCount       = 0;
        bonusCount     = 0;
        specialCount   = 0;
        missCount      = 0;
        totalScore     = 0;
        paused         = false;
        pauseShown     = false;
        lastTypeShown  = -1;
        if (!finished)
            applySettings(screen, gameMode, trackId, width);
        GameState.setHeading(135);
        if(scoreItems != null) {
            scoreItems.removeAllElements();
        }
        // The background must exist before the lines below, which read its size.
        track = new Background(trackId, screen.flags, screen.colorIndex, screen.anchor, screen.offsetX);
        mirrored = (gameMode == 1) ? true : false;
        GameTimer.setPeriod(1000);
        worldWidth     = track.getBackgroundWidth();
        // The lane area starts half of layer 2's height above the background's y and covers 60% of
        // its height; trackOffset keeps the same top for getSpriteRange.
        buildLanes(track.getBackgroundY() - track.getLayerHeight(2) / 2, track.getBackgroundHeight() * 60 / 100);
        trackOffset = track.getBackgroundY() - track.getLayerHeight(2) / 2;
        spriteCount   = screen.offsetY;
        extraCount    = screen.entries.size();
        sprites     = new AbstractLayer[spriteCount + extraCount];
	    if(!GameMain.isPortrait()) {
	        // The shift by 3 divides by 8, rounding toward negative infinity for negative values.
	        screenOffsetY = ((scrollY * -1) - viewHeight) >> 3;
	    } else {
	        String offset = GameMain.getProperty("Glu-Background-Y-Offset", "0");
	        // The property value is negated; Integer.parseInt throws NumberFormatException if it
	        // is not a plain integer.
	        screenOffsetY = -Integer.parseInt(offset);    
	    }
    }

    public static void pulseSkip()     { phaseHeld = true;
    									 phaseHeld = false; }
    
    // Loads the scene one piece per call; gamePhase selects the piece.
    public static void step(ListItem screen, int gameMode, int trackId, int width) {
        // With 3 type frames and 2 cards: phase 0 initialises, 1 to 3 do nothing, 4 and 5 place
        // one card each, 6 places scenery, 7 sets panels and scroll, 8 builds the HUD and 9
        // finishes, out of getTotalSteps() = 10.
        if (gamePhase == 0) {
            System.currentTimeMillis();
            // cardCount must be set here because getTotalSteps and the later phase tests read it.
            cardCount   = screen.entries.size();
            initFields(screen, gameMode, trackId, width);
            nextCardIndex  = 0;
            slotX   = 0;
            if (cards == null || cards.length != screen.entries.size())
                cards = new Target[screen.entries.size()];
            placedCards = new Vector();
            batchIndex  = 0;
            
        } else if (gamePhase > 0 && gamePhase <= Target.typeFrames.length) {
            
        } else if (gamePhase > Target.typeFrames.length && gamePhase <= Target.typeFrames.length + cardCount) {
            System.currentTimeMillis();
            int areaHeight = track.getBackgroundHeight() * 60 / 100;
            // placeTarget advances nextCardIndex itself, so each call in this range places the
            // next card.
            placeTarget(spriteCount, screen.entries, track.getBackgroundX(), trackOffset, track.getBackgroundWidth() + 0, areaHeight, mirrored);
        } else if (gamePhase == Target.typeFrames.length + cardCount + 1) {
            System.currentTimeMillis();
            int areaHeight = track.getBackgroundHeight() * 60 / 100;
            placeScenery(screen.pixels, 0, spriteCount, screen.offsetX, mirrored, track.getBackgroundX(), track.getBackgroundY() - track.getLayerHeight(2) / 2, track.getBackgroundWidth(), areaHeight);
            // Recomputes rangeScale from the same 60% area the lanes use, before any play starts.
            rangeScale = FixedMath.divideFixed(FixedMath.toFixed(550), FixedMath.toFixed(areaHeight));
        } else if (gamePhase == Target.typeFrames.length + cardCount + 2) {
            System.currentTimeMillis();
            GameState.initPanels(scrollX, scrollY + screenOffsetY, viewWidth, viewHeight);
            scrollStep = track.getBackgroundHeight() - viewHeight;
            scrollY += scrollStep;
            scrollX = mirrored ? track.getBackgroundWidth() / 2 : 0;
            // stopPlaying(true) forces the lane and sprite adjustments, and its clampScroll and
            // the one below pin scrollY to the background's bottom because playing is false, so
            // the two earlier scrollY writes do not last.
            stopPlaying(true);
            scrollY = 0;
            clampScroll();
            hitCount              = 0;
            missCount             = 0;
            bonusCount            = 0;
            specialCount          = 0;
            idleTime                = 0L;
            resetPending          = false;
        } else if (gamePhase == Target.typeFrames.length + cardCount + 3) {
            System.currentTimeMillis();
            GameTimer.setOrigin(0, 0);
            int timerRight = GameTimer.getX() + GameTimer.getWidth();
            // Only modes 0 and 2 create the compass HUD, which update and render touch only when
            // not mirrored.
            if (mode == 0 || mode == 2) {
                hud = new CompassWidget(GameFlow.captionFont);
                hud.setPosition(viewWidth - hud.getWidth(), 0);
                CompassIndicator.setPosition(viewWidth - CompassIndicator.getWidth(), hud.getHeight());
                int gap = 0;
                hud.setPosition(viewWidth - hud.getWidth(), 0);
                CompassIndicator.setPosition(viewWidth - CompassIndicator.getWidth(), hud.getHeight());
            }
            // The banner is kept across loads and only laid out again here.
            if (banner == null)
                banner = new MenuPanel();
            banner.setMode(GameState.getActivePanel().getType());
            banner.setPosition(0, GameTimer.getHeight());
            banner.setOffset(GameState.getActivePanelLevel());
            clampScroll();
        } else if (gamePhase == Target.typeFrames.length + cardCount + 4) {
            // Clearing transitioning hands control from the loader to normal updates; in mode 1
            // the intro timer starts now.
            finished = true;
            transitioning       = false;
            GameFlow.purgeNonStringResources();
            if (mode == 1) {
                introStep    = 0;
                introTime                = System.currentTimeMillis();
            }
        }
        // After the last phase gamePhase equals getTotalSteps(), which matches no branch, so
        // further calls do nothing until start resets it.
        if (gamePhase < getTotalSteps() && !phaseHeld)
            gamePhase++;
    }

    /**
     * Five fixed phases plus one per card and one per type frame.
     */
    public static int  getTotalSteps() { return 5 + cardCount + Target.typeFrames.length; }
    public static int  getPhase()      { return gamePhase; }
    
    /**
     * Frame step: while loading it only advances the loader; otherwise it handles intro, alerts,
     * input, scrolling, sprite events, focus, HUD and the mode 1 end timer, and ends with
     * clampScroll.
     */
    public static void update(int delta) {
        if(transitioning) {
            step(nextScreen, nextMode, nextTrackId, nextWidth);
            return;
        }
        
        if(firstFrame) {
            GameTimer.setOrigin(0, 0);
            banner.setMode(GameState.getActivePanel().getType());
            banner.setPosition(0, GameTimer.getHeight());
            banner.setOffset(GameState.getActivePanelLevel());
            if (mode == 0 || mode == 2) {
                int spacing = 0;
                hud.setPosition(viewWidth - hud.getWidth(), 0);
                CompassIndicator.setPosition(viewWidth - CompassIndicator.getWidth(), hud.getHeight());
            }
            firstFrame = false;
        }
        // Mode 1 skips the rest of the frame until every intro line has been shown, about one
        // second each.
        if (mode == 1 && introStep < introTextIds.length) {
            if (System.currentTimeMillis() - introTime > 1000L) {
                introStep++;
                introTime = System.currentTimeMillis();
            }
            return;
        }
        GameTimer.update(delta);
        if (mode != 1) {
        }
        if (frameCounter == 20)
            
            GameState.markAchievement(5);
        // Fires on the first frame at least 1 ms after focusOn set infoPending.
        if (mode != 1 && infoPending && System.currentTimeMillis() - infoShownTime > 0L) {
            if (focusCard != null) {
                Ticker.setText(StringUtils.formatArgs(ResourceLoader.getString(570360156), new String[] { String.valueOf(focusCard.getDistance()) }));
                Ticker.start();
                focusCard.markLeaving();
                focusCard.setPaused(true);
            }
            infoPending = false;
        }
        // Alert delay is 60 s plus 10 s per GameState.getLevel(4) level, halved for a fleeing card
        // and doubled when flag 7 is set; level 2 gives 80 s, or 40 s for a fleeing card.
        if (!mirrored) {
            // Only the loader clears idleTime, so once a card passes its delay it is alerted on
            // every later frame.
            idleTime += delta;
            int alertDelay = 60000 + GameState.getLevel(4) * 10000;
            for (int idx = 0; idx < cards.length; ++idx) {
                int delay = alertDelay;
                if (cards[idx].isFleeing())
                    delay /= 2;
                if (GameState.isFlagSet(7))
                    delay *= 2;
                if (idleTime > delay)
                    cards[idx].alert();
            }
            updateEdges(CompassIndicator.getDirectionAngle());
        }
        if (GameState.isActivePanelDone() && playing)
            stopPlaying(false);
        // Audio.stop(0, false) runs every 7.5 s, since the timestamp is reset right after.
        if (System.currentTimeMillis() - lastInputTime > 7500L) {
            Audio.stop(0, false);
            lastInputTime = System.currentTimeMillis();
        }
        GameState.update(delta);
        
        // When GameState is restricted, no card flees.
        if (GameState.isNotRestricted()) {
            updateVisibility();
        } else {
            for (int idx = 0; idx < cards.length; ++idx)
                cards[idx].setFleeing(false);
        }
        if (needsRefresh) {
        }
        // Ascending getCount order is what handleTap's backward walk and render's draw order rely
        // on.
        sortSprites(cards, 0, cards.length - 1, 0);
        sortSprites(sprites, 0, sprites.length - 1, 0);
        if (playing) {
            if (SoftkeyHandler.isKeyFlagSet(128)) {
                // Vertical speed is getCapacityLimit() per 1000 ms times delta; a limit of 200 and
                // delta 50 move 10 units.
                int move = FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.divideFixed(FixedMath.toFixed(GameState.getCapacityLimit()), FixedMath.toFixed(1000)), FixedMath.toFixed(delta)));
                scrollY += move;
            }
            if (SoftkeyHandler.isKeyFlagSet(256)) {
                int move = FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.divideFixed(FixedMath.toFixed(GameState.getCapacityLimit()), FixedMath.toFixed(1000)), FixedMath.toFixed(delta)));
                scrollY -= move;
            }
        }
        // Outside play this leaves the scene through changeState(107) and skips the rest of the
        // frame; during play it only stops aiming.
        if (SoftkeyHandler.isPrevKeyFlagSet(4194304)) {
            if (!playing) {
                HuntingGame.changeState(107);
                return;
            }
            Audio.stop(0, false);
            stopPlaying(false);
        }
        if (SoftkeyHandler.isPrevKeyFlagSet(16)) {
            if (playing)
                handleTap();
            else if (!GameState.isSwitching() && GameState.isWaitOver())
                startPlaying();
        }
        boolean touchBlocked = false;
        if (playing) {
            // During play, touch buttons 3, 4 and 5 queue soft keys 16, 4194304 and 524288;
            // otherwise buttons 0 and 1 queue 16 and 256.
            if (TouchButtons.isButtonPressed(3))
                SoftkeyHandler.addPendingKey(16);
            if (TouchButtons.isButtonPressed(4))
                SoftkeyHandler.addPendingKey(4194304);
            if (HuntingGame.getMode() != 1)
                if (TouchButtons.isButtonPressed(5))
                    SoftkeyHandler.addPendingKey(524288);
        } else {
            if (TouchButtons.isButtonPressed(0))
                SoftkeyHandler.addPendingKey(16);
            if (TouchButtons.isButtonPressed(1))
                SoftkeyHandler.addPendingKey(256);
        }
        if (TouchButtons.isButtonPressed(2)) {
            SoftkeyHandler.addPendingKey(2097152);
            pointersDown = 0;
        }
        if (SoftkeyHandler.isKeyFlagSet(SoftkeyHandler.pauseKeyMask))
            HuntingGame.pauseRequested = true;
        // A press counts only below the timer bar, with no touch button touched and at most one
        // pointer; otherwise touch steering is skipped this frame.
        if (PointerInput.pressed)
            touchBlocked = ((PointerInput.pointerY >= GameTimer.getHeight() && !TouchButtons.anyTouched && pointersDown <= 1)) ? false : true;
        // Negative coordinates are swapped for the last valid ones, so the drag maths below never
        // sees them.
        if (PointerInput.pointerX < 0 || PointerInput.pointerY < 0) {
            PointerInput.pointerX = lastTouchX;
            PointerInput.pointerY = lastTouchY;
        } else {
            lastTouchX = PointerInput.pointerX;
            lastTouchY = PointerInput.pointerY;
        }
        if (!touchBlocked) {
            // With no pointer down the drag ends, and the next press records a fresh start point.
            if (pointersDown <= 0) {
                pointersDown = 0;
                touchActive               = false;
            } else {
                // Outside play a held drag turns at a fixed speed, one way when it began on the
                // left half of the screen and the other way otherwise, however far the pointer has
                // moved.
                if (touchActive && !playing) {
                    int half = GameMain.screenWidth / 2;
                    // The step is capacity per 1000 ms times delta, divided by the layer alpha so
                    // that scrollHorizontal, which multiplies by it again, moves scrollX by
                    // roughly the step.
                    dragAmount = FixedMath.divideFixed(FixedMath.toFixed(FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.divideFixed(FixedMath.toFixed(GameState.getCapacityLimit()), FixedMath.toFixed(1000)), FixedMath.toFixed(delta)))), track.getLayerAlpha());
                    if (dragStartX < half) {
                        // In mirrored mode the heading is clamped to the 90
                        // to 270 range. Turning stops at the bound, and the heading is pinned there
                        // instead.
                        if (mirrored && GameState.getHeading() <= 90) {
                            GameState.setHeading(90);
                        } else {
                            GameState.setBlocked(true);
                            track.scrollLayers(dragAmount);
                            GameState.turnHeading(dragAmount);
                            scrollHorizontal(dragAmount);
                        }
                    } else if (mirrored && GameState.getHeading() >= 270) {
                        GameState.setHeading(270);
                    } else {
                        GameState.setBlocked(true);
                        track.scrollLayers(-dragAmount);
                        GameState.turnHeading(-dragAmount);
                        scrollHorizontal(-dragAmount);
                    }
                }
                // The first frame of a touch only records its start; later frames during play
                // steer by the offset from that start.
                if (PointerInput.pressed || touchActive)
                    if (!touchActive) {
                        touchActive             = true;
                        dragStartX             = PointerInput.pointerX;
                        dragStartY               = PointerInput.pointerY;
                        touchX                 = PointerInput.pointerX;
                        touchY                   = PointerInput.pointerY;
                    } else if (playing) {
                        // Base steps are 40 and 20 units per second, 2 and 1 with delta 50; an
                        // offset over 80 units on an axis switches that axis to the capacity
                        // speed.
                        int stepX = FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.divideFixed(FixedMath.toFixed(40), FixedMath.toFixed(1000)), FixedMath.toFixed(delta)));
                        int stepY = FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.divideFixed(FixedMath.toFixed(20), FixedMath.toFixed(1000)), FixedMath.toFixed(delta)));
                        int deltaX = PointerInput.pointerX - dragStartX;
                        int deltaY = PointerInput.pointerY - dragStartY;
                        if (Math.abs(deltaX) > 80)
                            stepX = FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.divideFixed(FixedMath.toFixed(GameState.getCapacityLimit()), FixedMath.toFixed(1000)), FixedMath.toFixed(delta)));
                        if (Math.abs(deltaY) > 80)
                            stepY = FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.divideFixed(FixedMath.toFixed(GameState.getCapacityLimit()), FixedMath.toFixed(1000)), FixedMath.toFixed(delta)));
                        dragAmount = FixedMath.divideFixed(FixedMath.toFixed(stepX), track.getLayerAlpha());
                        // Offsets of 3 units or less are a dead zone on both axes.
                        if (deltaX < 0 && Math.abs(deltaX) > 3) {
                            if (mirrored && GameState.getHeading() <= 90) {
                                GameState.setHeading(90);
                            } else {
                                GameState.setBlocked(true);
                                track.scrollLayers(dragAmount);
                                GameState.turnHeading(dragAmount);
                                scrollHorizontal(dragAmount);
                            }
                        } else if (deltaX > 0 && Math.abs(deltaX) > 3)
                            if (!mirrored || GameState.getHeading() < 270) {
                                GameState.setBlocked(true);
                                track.scrollLayers(-dragAmount);
                                GameState.turnHeading(-dragAmount);
                                scrollHorizontal(-dragAmount);
                            }
                        if (deltaY < 0 && Math.abs(deltaY) > 3) {
                            GameState.setBlocked(true);
                            scrollY -= stepY;
                        } else if (deltaY > 0 && Math.abs(deltaY) > 3) {
                            GameState.setBlocked(true);
                            scrollY += stepY;
                        }
                    }
            }
        }
        // Key 32 is checked only when key 64 is not set, because the last else belongs to the
        // outer if.
        if (SoftkeyHandler.isKeyFlagSet(64))
            if (mirrored && GameState.getHeading() <= 90) {
                GameState.setHeading(90);
            } else {
                int move = FixedMath.divideFixed(FixedMath.toFixed(FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.divideFixed(FixedMath.toFixed(GameState.getCapacityLimit()), FixedMath.toFixed(1000)), FixedMath.toFixed(delta)))), track.getLayerAlpha());
                track.scrollLayers(move);
                GameState.turnHeading(move);
                scrollHorizontal(move);
            }
          else if (SoftkeyHandler.isKeyFlagSet(32))
            if (mirrored && GameState.getHeading() >= 270) {
                GameState.setHeading(270);
            } else {
                int move = FixedMath.divideFixed(FixedMath.toFixed(FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.divideFixed(FixedMath.toFixed(GameState.getCapacityLimit()), FixedMath.toFixed(1000)), FixedMath.toFixed(delta)))), track.getLayerAlpha()); 
                track.scrollLayers(-move);
                GameState.turnHeading(-move);
                scrollHorizontal(-move);
            }
        if (SoftkeyHandler.isPrevKeyFlagSet(524288) && playing)
            GameState.startTiming();
        if (playing) {
            // During play the view drifts every frame: the idle bonus moves it horizontally
            // through the layers and the total bonus moves scrollY.
            int sway = FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.divideFixed(FixedMath.toFixed(GameState.getTotalBonus()), 1000), delta));
            int drift = FixedMath.divideFixed(GameState.getIdleBonus(), track.getLayerAlpha());
            track.scrollLayers(drift);
            scrollHorizontal(drift);
            scrollY += sway;
        }
        // A paused scene freezes sprite events; render also hides sprites unless pauseShown is
        // set.
        if (!paused)
            for (int idx = 0; idx < sprites.length; ++idx)
                sprites[idx].onEvent(delta);
        if (playing)
            for(int idx = 0; idx < cards.length; idx++) {
	            if(cards[idx].hitTest(GameState.getActivePanelHalfWidth(), GameState.getActivePanelHalfHeight(), 1, 1)) {
	                focusOn(cards[idx]);
	            } else {
	                unfocus(cards[idx]);
	            }
	        }
    	if(!mirrored) {
	        int heading = GameState.getHeading();
	        // Adds 360 when the compass angle is below the heading, so the frame angle stays
	        // non-negative.
	        CompassIndicator.setFrameForAngle(((CompassIndicator.getDirectionAngle() < heading) ?
	                            360 + CompassIndicator.getDirectionAngle() : CompassIndicator.getDirectionAngle()) - heading);
	        hud.setAngle(GameState.getHeading());
	    }
        // The banner mode is reset only when the active panel type changes.
        if (lastTypeShown != GameState.getActivePanel().getType()) {
            banner.setMode(GameState.getActivePanel().getType());
            lastTypeShown = GameState.getActivePanel().getType();
        }
        banner.setOffset(GameState.getActivePanelLevel());
        banner.update(delta);
        // In mirrored mode a card respawns when finished, or when dead with its animation done.
        if (mirrored)
            for (int idx = 0; idx < cards.length; ++idx)
                if (cards[idx].isFinished() || cards[idx].isDead() && cards[idx].isAnimationDone())
                    cards[idx].spawnAtArea();
        if (mode == 1) {
            // Mode 1 ends once both timer sides reach 0: it pauses for 3000 ms on timer 3, then
            // enters state 111.
            if (!paused && GameTimer.getLeft() == 0 && GameTimer.getRight() == 0) {
                Timers.start(3, 3000);
                paused = true;
                pauseShown    = true;
            }
            if (paused && Timers.tick(3, delta)) {
                paused = false;
                pauseShown    = false;
                GameFlow.enterState(111);
                return;
            }
        }
        clampScroll();
    }

    
    /**
     * The hint is scheduled on every call, even for the card already in focus; the rest runs once
     * per new focus during play and skips finished cards.
     */
    private static void focusOn(Target target) {
        HintManager.schedule(4, 1);
        if (focusCard == target || !playing || target.isFinished())
            return;
        infoShownTime = System.currentTimeMillis();
        focusCard              = target;
        String distance = String.valueOf(target.getDistance());
        infoText               = StringUtils.formatArgs(ResourceLoader.getString(570360192), new String[] { distance });
        Achievements.completedFlags[target.getType()] = true;   
        // A card already leaving gets no distance ticker.
        if (!target.isLeaving())
            infoPending = true;
    }

    
    private static void unfocus(Target target) {
        if (focusCard != target || !playing)
            return;
        focusCard = null;
    }

    
    /**
     * Scales the magnitude by the layer alpha and restores the sign after, so multiplyFixedSafe
     * never gets a negative amount; a positive amount lowers scrollX.
     */
    private static void scrollHorizontal(int amount) {
        boolean negative = (amount < 0);
        if (negative)
            amount = -amount;
        int shift = FixedMath.fromFixed(FixedMath.multiplyFixedSafe(track.getLayerAlpha(), amount));
        if (negative)
            shift = -shift;
        scrollX -= shift;
    }

    
    /**
     * Draws back to front: background, visible sprites in sorted order, panels, banner, compass
     * when not mirrored, then intro text, pause text, range readout and touch buttons; nothing is
     * drawn while loading.
     */
    public static void render() {
        if (transitioning)
            return;
        track.draw(scrollX, scrollY + screenOffsetY);
        int bgWidth = track.getBackgroundWidth();
        if (!paused || pauseShown)
            for (int idx = 0; idx < sprites.length; ++idx)
                if (sprites[idx].isVisible())
                    sprites[idx].drawRegion(scrollX, scrollY + screenOffsetY, viewWidth, viewHeight, bgWidth);
        GameState.paintPanels(scrollX, scrollY + screenOffsetY, viewWidth, viewHeight);
        banner.draw();
        if (!mirrored)
            hud.paint();
        if (mode == 1 && introStep < introTextIds.length) {
            String text = ResourceLoader.getString(introTextIds[introStep]);
            GameFlow.titleFont.drawStringAligned(text, GameMain.screenWidth / 2 - GameFlow.titleFont.stringWidth(text) / 2, GameMain.screenHeight / 2, 48);
        }
        GraphicsHelper.setColor(65535);
        if (paused)
            GameFlow.titleFont.drawString(ResourceLoader.getString(570360455), GameMain.screenWidth / 2 - GameFlow.titleFont.stringWidth(ResourceLoader.getString(570360455)) / 2, GameMain.screenHeight / 2);
        // The range readout sits at the left and the focus text is right-aligned, both at the
        // active panel's top.
        if (focusCard != null && HuntingGame.getMode() != 1) {
            String text = (new StringBuffer()).append(String.valueOf(getSpriteRange(focusCard))).append(" ").append(ResourceLoader.getString(570360346)).toString();
            int centerX = GameMain.screenWidth / 2 - GameFlow.menuFont.stringWidth(text) / 2;
            int textX = 2;
            int textY = GameState.getActivePanel().getTopY();
            GameFlow.menuFont.drawString(text, textX, textY);
            textX = GameMain.screenWidth - GameFlow.menuFont.stringWidth(infoText);
            GameFlow.menuFont.drawString(infoText, textX, textY);
        }
        // The buttons drawn match the ones update polls in each state.
        if (playing) {
            TouchButtons.drawButton(3);
            TouchButtons.drawButton(4);
            if (HuntingGame.getMode() != 1)
                TouchButtons.drawButton(5);
        } else {
            TouchButtons.drawButton(0);
            if (mode != 1)
                TouchButtons.drawButton(1);
        }
        TouchButtons.drawButton(2);
    }
    
    
    // Wraps the horizontal scroll and keeps the vertical scroll inside the track.
    public static void clampScroll() {
        // Wrapping allows half a view of slack on each side: with worldWidth 1000 and viewWidth
        // 240, 1130 becomes 130 and -130 becomes 870.
        if(scrollX > worldWidth + viewWidth / 2) {
            scrollX -= worldWidth;
        } else if(scrollX < -(viewWidth / 2)) {
            scrollX = worldWidth + scrollX;
        }
        // During play the active panel, offset by scrollY and screenOffsetY, is kept between
        // track.getY() and the background's bottom; outside play the view is pinned to the
        // background's bottom.
        if(playing) {
            BonusWheel panel = GameState.getActivePanel();
            int panelY = panel.getY();
            int panelHeight = panel.getHeight();
            int bottom = track.getBackgroundY() + track.getBackgroundHeight();
            if (scrollY + screenOffsetY + panelY + panelHeight > bottom) {
                scrollY = (-1 * screenOffsetY) + bottom - panelY - panelHeight;
            } else if (scrollY + screenOffsetY + panelY < track.getY()) {
                scrollY = (-1 * screenOffsetY) + track.getY() - panelY;
            }
        } else {
            scrollY = track.getBackgroundY() + track.getBackgroundHeight() - GameMain.screenHeight;
        }
        // Every sprite then refreshes its region for the new scroll, so sprites must be allocated
        // and every slot filled before the first call.
        track.update(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        for(int idx = 0; idx < sprites.length; idx++) {
            sprites[idx].fillRegion(scrollX, scrollY + screenOffsetY, viewWidth, viewHeight, worldWidth);   
        }
    }

    
    /**
     * Null slots are skipped because placement fills sprites over several phases.
     */
    private static boolean hasSpriteAtY(int y) {
        for (int idx = 0; idx < sprites.length; ++idx)
            if (sprites[idx] != null && y == sprites[idx].getY())
                return true;
        return false;
    }

    
    // Bubble sort by depth over the whole array; the range arguments are not used.
    private static void sortSprites(AbstractLayer[] list, int from, int to, int direction) {
        // Sorts ascending by getCount and swaps only on strictly greater, so equal values keep
        // their order; every slot must be non-null, since getCount is read on each.
        boolean swapped = true;
        while(swapped) {
            swapped = false;
            for(int idx = 0; idx < list.length - 1; idx++) {
                if(list[idx].getCount() > list[idx + 1].getCount()) {
                    AbstractLayer tmp = list[idx];
                    list[idx] = list[idx + 1];
                    list[idx + 1] = tmp;
                    swapped = true;
                }
            }
        }
    }
}
