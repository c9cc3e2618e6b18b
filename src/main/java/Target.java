/**
 * Moves one animated target inside a rectangular area, scaling its AnimationPlayer sprite by
 * vertical position, and turns hits into damage, death or flight. onEvent is the per-tick entry:
 * with no action running it takes one from actionQueue or picks a random walk, turn or hide, then
 * updates it. A bit-valued state steers startAction: 1 runs, 2 and 4 turn after an edge, 8 and 32
 * start timed actions, 16 is dead. init and setArea must both run before spawn, because init
 * creates the animation and scaleFor divides by the area height.
 */
public class Target extends AbstractLayer
{
    /**
     * Percentage of screen height; the constructor turns it into boundsOffsetY, the distance a
     * shown label rises above the sprite top before it is hidden. For example, a 320-pixel screen
     * gives 320*15/100 = 48.
     */
    private static int MAX_HEIGHT_SCALE = 15;
    private static int boundsOffsetY = 0;

    // animation sequence per frame type and action; -1 means the type has no such animation
    private static final int[][] frameMap = {
        {0, 2, 1, 4, 3, 5, 6, 16, 14, 19, 17, 7, 8, 22, 21, 23},
        {0, 2, 1, 4, 3, 5, 6, 16, 14, -1, -1, 7, 8, -1, 21, 23},
        {0, -1, -1, 4, -1, 5, -1, -1, -1, -1, -1, 7, 8, 22, -1, -1},
        {-1, 2, 1, -1, 3, -1, 6, 15, 14, -1, -1, 7, 8, -1, 21, 23},
        {0, -1, -1, 4, -1, 5, -1, -1, -1, -1, -1, 7, 8, 22, -1, -1}
    };
    private static final int[] angleTable = {0, 180, 45, 135, 225, 315};
    private static final int[][] facingTable = {{0, 0, 1, 1, 2, 2}, {3, 3, 4, 4, 4, 4}, {5, 5, 6, 6, 6, 6}};
    /**
     * Indexed by frameIndex(), so entries 0 to 3 follow the type and entry 4 is used for the
     * variant of type 2. init passes the chosen pair to the sprite loader and the AnimationPlayer.
     */
    public static final int[] typeFrames = {21, 22, 23, 25, 24};
    public static final int[] typeStates = {0, 0, 0, 0, 0};
    private AnimationPlayer animation;
    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;
    private int posX;
    private int posY;
    private int screenX;
    private int screenY;
    private int spriteWidth;
    private int spriteHeight;
    private int type;
    private int frameTimer;
    private int state;
    private int scale;
    private int speed;
    private boolean spawned;
    private int offsetX;
    private int offsetY;
    private boolean scaled;
    private int hideTimer;
    private int pose;
    private boolean attacking;
    private boolean hurt;
    private boolean dead;
    private Updatable action;
    private Updatable lastAction;
    private ScrollMover walkAction;
    private StepController turnAction;
    private DelayedTask hideAction;
    private TimeoutTask fleeAction;
    private EventQueue actionQueue;
    private boolean finished;
    private int hitZone;
    private int health;
    private boolean sideWalk;
    private boolean fleeing;
    private int distance;
    private boolean leaving;
    private boolean facingRight = true;
    private int labelX = 0;
    private int labelY = 0;
    private String label = null;
    private int labelOffset = 0;
    private int labelSpeed = FixedMath.toFixed(10);
    private boolean labelShown = false;
    private boolean alerted = false;
    private long elapsed = 0L;
    private boolean variant = false;
    private static boolean initialized = false;
    /**
     * Indexed by type 0 to 3 and read by computeSpeed, which ramps from the base value at the top
     * of the area to the max value at the bottom.
     */
    public static int[] baseSpeeds = { Integer.parseInt("10"), Integer.parseInt("5"), Integer.parseInt("10"), Integer.parseInt("5") };
    public static int[] maxSpeeds = { Integer.parseInt("50"), Integer.parseInt("35"), Integer.parseInt("50"), Integer.parseInt("35") };
    /**
     * Scale percentages, one per vertical band of the area, picked by scaleFor. init passes only
     * the first three to the sprite loader.
     */
    public static final int[] scaleLevels = {30, 44, 66, 100};
    private boolean paused = false;

    public void setDistance(int distance)
    {
        this.distance = distance;
    }
    public int getDistance()
    {
        return this.distance;
    }
    public void setSideWalk(boolean sideWalk)
    {
        this.sideWalk = sideWalk;
    }
    /**
     * Prepares the object for reuse with a new type by clearing its life flags and reloading
     * health for the current region and type. state and the animation are left unchanged; init and
     * spawn set those.
     */
    public void reset(int type, boolean variant)
    {
        this.type = type;
        this.variant = variant;
        frameTimer = 5;
        leaving = false;
        dead = false;
        fleeing = false;
        spawned = false;
        hurt = false;
        alerted = false;
        setHealth(HuntingGame.shotLimits[HuntingGame.getRegion()][this.type]);
    }

    /**
     * Maps a single-bit direction flag (the same values used for pose) to degrees. Any other
     * value, including a combination of bits, gives 0.
     */
    public static int directionToAngle(int direction)
    {
        int angle = 0;
        switch (direction)
        {
            case 1:
                angle = 0;
                break;

            case 2:
                angle = 180;
                break;

            case 4:
                angle = 45;
                break;

            case 8:
                angle = 135;
                break;

            case 16:
                angle = 225;
                break;

            case 32:
                angle = 315;
                break;
        }
        return angle;
    }

    /**
     * Callers treat the result as one of the mask's set bits: mask 3 yields pose 1 or 2, and mask
     * 48 yields 16 or 32.
     */
    private int randomPose(int mask)
    {
        return FixedMath.keepRandomBit(mask, FixedMath.bitCount(mask));
    }

    /**
     * Mask bits choose the kind of action: 1 walk, 2 turn, 4 hide. If the selected value matches
     * none of these, for example with mask 0, the result is null and onEvent tries again on the
     * next tick.
     */
    private Updatable chooseAction(int mask)
    {
        int bits = FixedMath.keepRandomBit(mask, FixedMath.bitCount(mask));
        Updatable result = null;
        switch (bits)
        {
        default:
            break;

        case 1:
        {
            int speed = RandomUtil.randomInRange(20, 100);
            result = walkAction.startMove(pose, speed, 0, false);
            break;
        }

        case 2:
        {
            // The turn target follows a fixed table: pose 1 or 32 turns to 4, pose 2 or 8 to 16,
            // pose 4 to 8, and pose 16 to 32. An unlisted pose leaves the target at 0.
            int targetState = 0;
            switch (pose)
            {
            default:
                break;

            case 1:
                targetState = 4;
                break;

            case 2:
                targetState = 16;
                break;

            case 4:
                targetState = 8;
                break;

            case 8:
                targetState = 16;
                break;

            case 16:
                targetState = 32;
                break;

            case 32:
                targetState = 4;
                break;
            }
            result = turnAction.setTargetState(targetState);
            break;
        }

        case 4:
        {
            int delay;
            // Type 2 always hides for the full 10000; other types draw a random delay between 3000
            // and 10000.
            if (type == 2)
            {
                delay = 10000;
            }
            else
            {
                delay = RandomUtil.randomInRange(3000, 10000);
            }
            result = hideAction.arm(delay);
            break;
        }
        }
        return result;
    }

    public void setScaled(boolean flag)
    {
        scaled = flag;
    }

    public int getPosX()
    {
        return posX;
    }

    public int getPosY()
    {
        return posY;
    }

    public int getPose()
    {
        return pose;
    }

    /**
     * Returns the previous pose, so a caller can restore it later.
     */
    public int swapPose(int pose)
    {
        int old = this.pose;
        this.pose = pose;
        return old;
    }

    /**
     * frame picks a column of the frameMap row for this type. A -1 entry means the type has no
     * such animation, so the current one stops looping and plays backwards. In the shown calls
     * isTrigger is always false.
     */
    public void playFrame(int frame, int segment, boolean repeat, boolean isTrigger)
    {
        if (frameMap[frameIndex()][frame] == -1)
        {
            animation.setLooping(false);
            animation.reverse();
        }
        else
        {
            animation.startSequence(frameMap[frameIndex()][frame], repeat, segment);
            if (isTrigger)
            {
                animation.swapSegments();
                animation.reset();
            }
        }
    }

    public boolean isAnimationDone()
    {
        return animation.isFinished();
    }
    private void setState(int state)
    {
        this.state = state;
    }

    public boolean isFinished()
    {
        return finished;
    }
    /**
     * Reacts to the area edges. In state 1, a top-edge hit, or any call for type 2, marks the
     * target finished. Other types then switch to state 4 at the top edge or state 2 otherwise and
     * reset the running action. In startAction those states become a turn to pose 4 or 8 (mask 12)
     * or to pose 16 or 32 (mask 48).
     */
    private void updateState(int new_xcell, int new_ycell, boolean topEdge, boolean facing)
    {
        // State 4 is ignored here, as is a target in side-walk mode. Neither of them reacts
        // to boundary events.
        if (state == 4 || state == 4 || sideWalk)
        {
            return;
        }
        switch (state)
        {
        case 1:
            if (topEdge || type == 2)
            {
                finished = true;
            }
            break;
        }
        if (type != 2)
        {
            if (topEdge)
            {
                setState(4);
            }
            else
            {
                setState(2);
            }
            if (action != null)
            {
                action.reset();
            }
        }
    }
    /**
     * This is a linear ramp from baseSpeeds at the top of the area to maxSpeeds at the bottom, in
     * fixed point, then divided by 1000. Example for type 0 with an area 100 high: the slope is
     * (50-10)/100 = 0.4 per pixel, so a bottom edge 50 pixels down gives 10+20 = 30.
     */
    public int computeSpeed()
    {
        int baseSpeed = baseSpeeds[type];
        int b = FixedMath.divideFixed(FixedMath.toFixed(maxSpeeds[type] - baseSpeed), FixedMath.toFixed(areaHeight));
        int speed = FixedMath.toFixed(baseSpeed) + FixedMath.multiplyFixed(FixedMath.toFixed(getCount() - areaY), b);
        // In state 1 a flat bonus is added before the divide by 1000: 200 for type 2 and 30 for
        // the other types.
        if (state == 1)
        {
            if (type == 2)
            {
                speed += FixedMath.toFixed(200);
            }
            else
            {
                speed += FixedMath.toFixed(30);
            }
        }
        if (sideWalk)
        {
            speed += FixedMath.toFixed(RandomUtil.randomInRange(20, 21));
        }
        return FixedMath.divideFixed(speed, FixedMath.toFixed(1000));
    }

    public boolean isDead()
    {
        boolean result = true;
        if (animation != null)
        {
            result = animation.isFinished();
        }
        return dead;
    }
    /**
     * The argument is not used. Setting facingRight moves scaleFor one band larger, and
     * setPosition then reapplies the scale at the current position. setY does the same with the
     * smaller band.
     */
    public void setX(int dummy)
    {
        facingRight = true;
        setPosition(posX, posY);
    }
    public void setY(int dummy)
    {
        facingRight = false;
        setPosition(posX, posY);
    }
    public int getX()
    {
        return screenX;
    }
    public int getY()
    {
        return screenY;
    }
    public int getRight()
    {
        return screenX + spriteWidth;
    }
    /**
     * Returns the sprite's bottom edge on screen; computeSpeed measures the ramp from this edge.
     */
    public int getCount()
    {
        return screenY + spriteHeight;
    }
    public int getWidth()
    {
        return spriteWidth;
    }
    public void spawnAtArea()
    {
        spawn(areaX, areaY, areaWidth, areaHeight, 0);
    }
    /**
     * Queued actions come first. Otherwise the mask leaves out the kind that ran last, so the same
     * kind never runs twice in a row. Hide is also excluded in poses 16 and 32, and turning for
     * type 2. For example, after a walk in pose 4 with type 0 the mask is 6, so the target turns
     * or hides.
     */
    private void chooseNextAction()
    {
        Updatable chosen;
        if (!actionQueue.isEmpty())
        {
            chosen = actionQueue.dequeue();
        }
        else
        {
            int mask = 0;
            if (lastAction != hideAction && pose != 32 && pose != 16)
            {
                mask |= 4;
            }
            if (lastAction != turnAction && type != 2)
            {
                mask |= 2;
            }
            if (lastAction != walkAction)
            {
                mask |= 1;
            }
            chosen = chooseAction(mask);
        }
        setAction(chosen);
    }
    public void markLeaving()
    {
        leaving = true;
    }
    public boolean isLeaving()
    {
        return leaving;
    }
    /**
     * Clearing action makes the next onEvent choose another one, and lastAction keeps the
     * no-repeat rule in chooseNextAction working.
     */
    private void saveAction()
    {
        lastAction = action;
        action = null;
    }

    /**
     * Returns false, and does nothing, until some instance has run init (the flag is static) or
     * once this target is finished. Otherwise it moves the label, runs the current action unless
     * the target is dead or in state 16, and always advances the animation.
     */
    public boolean onEvent(int elapsedTicks)
    {
        if (!initialized)
        {
            return false;
        }
        if (finished)
        {
            return false;
        }
        // the label floats upward until it reaches its target height
        if (labelShown)
        {
            if (FixedMath.fromFixed(labelY) < labelOffset)
            {
                labelShown = false;
            }
            // labelSpeed is per-second speed in fixed point. Dividing it by 1000 and
            // multiplying by elapsed ms gives the distance for this tick, so 10 px/s over 100 ms
            // moves 1 pixel.
            int step = FixedMath.multiplyFixed(FixedMath.divideFixed(labelSpeed, 1000), elapsedTicks);
            labelY -= step;
        }
        if (!dead && state != 16)
        {
            if (action == null)
            {
                chooseNextAction();
            }
            if (action != null)
            {
                action.update(elapsedTicks);
            }
        }
        if (SoftkeyHandler.isPrevKeyFlagSet(1048576))
        { }
        animation.advance(elapsedTicks);
        return true;
    }

    /**
     * Outside side-walk mode x wraps around the area, so with areaX 0 and width 200, x 205 becomes
     * 5 and x -3 becomes 197. A y at or above the top edge, or at or below the bottom edge, is
     * reported to updateState and then undone by restoring the old position and scale.
     */
    public void setPosition(int x, int y)
    {
        if (sideWalk)
        {
            // In side-walk mode nothing wraps. The target is finished once the new position has
            // fully crossed the far edge in its walking direction (pose 1 moving right, pose 2
            // moving left).
            if (pose == 1 && x - getWidth() / 2 > areaX + areaWidth)
            {
                finished = true;
                return;
            }
            else if (pose == 2 && x + getWidth() / 2 < areaX)
            {
                finished = true;
                return;
            }
        }
        else
        {
            if (x > areaX + areaWidth)
            {
                x -= areaWidth;
            }
            if (x < areaX)
            {
                x = areaWidth + x;
            }
            // Clamping y to 2 above the bottom keeps it under areaY + areaHeight, so the rejection
            // check further down does not also fire for a clamped move.
            if (y > areaY + areaHeight - 2)
            {
                y = areaY + areaHeight - 2;
                updateState(getY(), y, false, true);
            }
        }
        int oldX = posX;
        int oldY = posY;
        posX = x;
        posY = y;
        animation.setPosition(x, y);
        setScale(scaleFor(y));
        // Type 2 also reacts when its screen position, posX less the camera offset, leaves 0 to
        // screenWidth; in state 1 updateState then marks it finished.
        if (type == 2)
        {
            int viewX = posX - offsetX;
            if (viewX < 0)
            {
                updateState(x, y, false, false);
            }
            else if (viewX > GameMain.screenWidth)
            {
                updateState(x, y, false, false);
            }
        }
        if (posY <= areaY)
        {
            updateState(getY(), y, true, false);
            animation.setPosition(oldX, oldY);
            posX = oldX;
            posY = oldY;
            setScale(scaleFor(posY));
            FrameTimer.print(" boundsLeaved ");
        }
        if (posY >= areaY + areaHeight)
        {
            updateState(getY(), y, false, true);
            animation.setPosition(oldX, oldY);
            posX = oldX;
            posY = oldY;
            setScale(scaleFor(posY));
            FrameTimer.print(" boundsLeaved ");
        }
        // The sprite bounds are measured again only when y changed, because the scale depends on
        // y. A purely horizontal move re-centres screenX using the width already stored.
        if (y != oldY)
        {
            animation.measureBounds();
            screenX = AnimationPlayer.bounds[0];
            screenY = AnimationPlayer.bounds[1];
            spriteWidth = AnimationPlayer.bounds[4];
            spriteHeight = AnimationPlayer.bounds[5];
        }
        else
        {
            screenX = posX - spriteWidth / 2;
        }
    }
    /**
     * Starts the target 5 to 30 pixels plus its own width beyond the left edge (pose 1) or the
     * right edge (pose 2), then walks it inward. In side-walk mode setPosition only finishes a
     * target that has passed the far edge, so this off-area start is accepted.
     */
    private void spawnFromSide(int x, int y, int width, int height)
    {
        // y stays below the top edge and 2 short of the bottom, matching the clamp in setPosition
        // so the spawn position is not rejected.
        int spawnY = RandomUtil.randomInRange(y + 1, y + height - 2);
        int side = randomPose(3);
        if (side == 1)
        {
            playFrame(3, 0, false, false);
            pose = side;
            setPosition(x - getWidth() - RandomUtil.randomInRange(5, 30), spawnY);
            setAction(walkAction.start(pose, true));
        }
        else if (side == 2)
        {
            playFrame(3, 2, false, false);
            pose = side;
            setPosition(x + width + getWidth() + RandomUtil.randomInRange(5, 30), spawnY);
            setAction(walkAction.start(pose, true));
        }
        // A random starting frame keeps targets spawned together from animating in step.
        animation.seekFrame(RandomUtil.randomInRange(1, animation.getFrameCount()));
        setScale(scaleFor(spawnY));
    }
    /**
     * Places the target at a random point inside the area. Type 2 gets a sideways pose (1 or 2)
     * and frameMap column 5. Other types get pose 4 and column 6. The pose is set before
     * setPosition, so the scale and bounds there use it.
     */
    private void spawnFromBelow(int x, int y, int width, int height)
    {
        int spawnX = RandomUtil.randomInRange(x, x + width);
        int spawnY = RandomUtil.randomInRange(y + 1, y + height - 2);
        if (type == 2)
        {
            int side = randomPose(3);
            if (side == 1)
            {
                playFrame(5, 0, false, false);
                pose = side;
            }
            else if (side == 2)
            {
                playFrame(5, 2, false, false);
                pose = side;
            }
        }
        else
        {
            playFrame(6, 0, false, false);
            pose = 4;
        }
        // The first action is picked from hide or walk (mask 5).
        setAction(chooseAction(5));
        int frame = RandomUtil.randomInRange(0, animation.getFrameCount());
        animation.seekFrame(frame);
        setScale(scaleFor(spawnY));
        setPosition(spawnX, spawnY);
    }
    /**
     * The flags are reset after the spawn helper runs, so any finished flag or state change that
     * setPosition's edge checks raised during placement is cleared.
     */
    public void spawn(int x, int y, int width, int height, int dummy)
    {
        if (sideWalk)
        {
            spawnFromSide(x, y, width, height);
        }
        else
        {
            spawnFromBelow(x, y, width, height);
        }
        state = 0;
        dead = false;
        finished = false;
        spawned = true;
    }
    private void setScale(int scale)
    {
        animation.setScale(scale);
        this.scale = scale;
    }

    /**
     * Draws the sprite shifted by the camera offset stored in fillRegion. The label position is
     * fixed point, so it is converted to pixels first.
     */
    public void drawRegion(int x, int y, int width, int height, int mode)
    {
        if (finished)
        {
            return;
        }
        animation.drawAt(-offsetX, -offsetY);
        if (labelShown)
        {
            GameFlow.titleFont.drawString(label, FixedMath.fromFixed(labelX) - offsetX, FixedMath.fromFixed(labelY) - offsetY);
        }
    }
    /**
     * The area height must be at least 4, the number of scale levels; otherwise scaleFor's band
     * width is 0 and its integer division throws.
     */
    public void setArea(int x, int y, int width, int height)
    {
        areaX = x;
        areaY = y;
        areaWidth = width;
        areaHeight = height;
        speed = FixedMath.divideFixed(FixedMath.toFixed(70), FixedMath.toFixed(areaHeight));
        hideTimer = 30;
    }

    /**
     * Screen coordinates become area coordinates by adding the camera offset. Any part of the
     * sprite counts, because collidableOnly is cleared first.
     */
    public boolean hitTest(int x, int y, int w, int h)
    {
        if (isDead())
        {
            return false;
        }
        animation.collidableOnly = false;
        return animation.findHit(x + offsetX, y + offsetY, w, h) != -1;
    }
    /**
     * Stores the camera offset, shifting it by margin when the target lies beyond the view, so it
     * is drawn where the view can show it. For example, offsetX -50, viewWidth 200, x 300 and
     * margin 400 give 400 - 50 = 350.
     */
    public void fillRegion(int offsetX, int offsetY, int viewWidth, int viewHeight, int margin)
    {
        int x = getX();
        int width = getWidth();
        this.offsetX = offsetX;
        if (!sideWalk)
        {
            if (offsetX < 0)
            {
                if (x > offsetX + viewWidth)
                {
                    this.offsetX = margin - Math.abs(offsetX);
                }
            }
            else if (offsetX + viewWidth > x + width && offsetX > x + width)
            {
                this.offsetX = offsetX - margin;
            }
            else if (x + width > margin && Math.abs(offsetX) < x + width - margin)
            {
                this.offsetX = margin + offsetX;
            }
        }
        this.offsetY = offsetY;
    }
    /**
     * Tests a single point against the sprite's collidable parts of one zone only, with the same
     * offset handling as hitTest.
     */
    private boolean hitsZone(int x, int y, int zone)
    {
        boolean result = false;
        animation.collidableOnly = true;
        int hit = animation.findHitFiltered(x + offsetX, y + offsetY, 1, 1, zone);
        if (hit != -1)
        {
            result = true;
        }
        return result;
    }
    /**
     * True when the sprite's horizontal span, after the camera offset, overlaps the screen.
     */
    public boolean isVisible()
    {
        return getRight() - offsetX > 0 && getX() - offsetX < GameMain.screenWidth;
    }

    /**
     * Zones are checked in priority order: zone 0 (headshot) and zone 3 (chest) kill outright,
     * zone 1 (vital) takes double damage, and anything else takes plain damage. Returns true only
     * when the hit kills. For example, health 3 with damage 1 in zone 1 leaves 1, and the target
     * flees.
     */
    public boolean hitTestWithMargin(int x, int y, int w, int h, int damage)
    {
        boolean killed;
        if (state == 16)
        {
            return false;
        }
        FrameTimer.print((new StringBuffer()).append("HP = ").append(health).toString());
        FrameTimer.print((new StringBuffer()).append("damage = ").append(damage).toString());

        if (hitsZone(x, y, 0))
        {
            health = 0;
            hitZone =1;
            FrameTimer.print("HEADSHOT !!!");
            Achievements.headshotsToday++;
            HuntingGame.showHint(13);
        }
        else if (hitsZone(x, y, 3))
        {
            health = 0;
            hitZone = 2;
            FrameTimer.print("CHEST !!!");
            HuntingGame.showHint(20);
        }
        else if (hitsZone(x, y, 1))
        {
            health -= damage * 2;
            hitZone = 3;
            hurt = true;
            FrameTimer.print("VITAL ZONE!!!");
            if (HuntingGame.getMode() != 1)
            {
                HuntingGame.showHint(14);
            }
        }
        else
        {
            health -= damage;
            hitZone = 0;
            hurt = true;
        }
        // When HuntingGame.unusedFlagE is set, every hit kills.
        if (HuntingGame.unusedFlagE)
        {
            health = 0;
        }
        killed = false;
        if (health <= 0)
        {
            die();
            killed = true;
        }
        else
        {
            HuntingGame.showHint(15);
            flee(x, y);
        }
        return killed;
    }

    /**
     * The variant of type 2 uses row 4 of frameMap and typeFrames; every other target uses its
     * type as the row.
     */
    private int frameIndex()
    {
        return type == 2 && variant ? 4 : type;
    }
    /**
     * The death animation depends on pose. Poses 1 and 2 use column 14 for types 0, 1 and 3 and
     * column 13 otherwise. Poses 4, 8 and any unlisted pose use column 15. Poses 16 and 32 use
     * column 14. Segment 2 or 0 selects the facing. State 16 then stops actions in onEvent and
     * makes later hits return false.
     */
    private void die()
    {
        if (state == 16)
        {
            return;
        }
        switch (pose)
        {
        case 1:
            if (type == 1 || type == 3 || type == 0)
            {
                playFrame(14, 0, false, false);
            }
            else
            {
                playFrame(13, 0, false, false);
            }
            animation.setLooping(false);
            break;
        case 2:
            if (type == 1 || type == 3 || type == 0)
            {
                playFrame(14, 2, false, false);
            }
            else
            {
                playFrame(13, 2, false, false);
            }
            animation.setLooping(false);
            break;
        case 4:
            playFrame(15, 0, false, false);
            animation.setLooping(false);
            break;

        case 8:
            playFrame(15, 2, false, false);
            animation.setLooping(false);
            break;

        case 16:
            playFrame(14, 2, false, false);
            animation.setLooping(false);
            break;

        case 32:
            playFrame(14, 0, false, false);
            animation.setLooping(false);
            break;

        default:
            playFrame(15, 0, false, false);
            animation.setLooping(false);
            break;
        }
        dead = true;
        setState(16);
    }

    /**
     * The replaced action becomes lastAction, which chooseNextAction uses to avoid picking the
     * same kind twice.
     */
    private void setAction(Updatable action)
    {
        lastAction = this.action;
        this.action = action;
    }
    private void cancelAction()
    {
        if (action != null)
        {
            action.reset();
        }
    }
    /**
     * Ignored when the target is already reacting (states 1, 8 or 32), dead (16), or in side-walk
     * mode. Types 0, 1 and 3 scoring under 250 get state 8; all others get state 1. startAction
     * later acts on the new state.
     */
    private void flee(int x, int y)
    {
        if (state == 1 || state == 16 || state == 32 || state == 8 || sideWalk)
        {
            return;
        }
        cancelAction();

        if (GameScene.scoreFor(this) < 250 && (type == 0 || type == 3 || type == 1))
        {
            setState(8);
        }
        else
        {
            setState(1);
        }
        HintManager.show(7);
    }

    /**
     * Same guard and scoring as flee, but a high-value target in pose 16 or 32 goes straight to
     * state 1. In any other pose it enters state 32 first, which startAction turns into a 3000
     * wait.
     */
    public void moveTo(int x, int y)
    {
        if (state == 1 || state == 16 || state == 32 || state == 8 || sideWalk)
        {
            return;
        }
        cancelAction();
        if (GameScene.scoreFor(this) < 250 && (type == 0 || type == 3 || type == 1))
        {
            setState(8);
        }
        else
        {
            if (getPose() != 32 && getPose() != 16)
            {
                setState(32);
            }
            else
            {
                setState(1);
            }
        }
    }

    /**
     * Only state 32 goes on from here: when its wait ends, the target switches to state 1 and
     * starts running at once. In other states the action is cleared, so onEvent picks the next
     * one.
     */
    public void onActionDone(Updatable source)
    {
        if (sideWalk)
        {
            return;
        }
        saveAction();
        switch (state)
        {
        case 32:
            actionQueue.flush();
            setState(1);
            startAction(null);
            break;
        default:
            break;
        }
    }
    /**
     * Dispatches on state after clearing the current action. State 1 plays a running animation
     * (column 3 for type 2, column 4 otherwise), snaps the pose to a side (1 or 2) or to 32 or 16,
     * and walks. States 2 and 4 turn and then fall back to 0. States 32, 8 and 128 arm a timed
     * action, and 256 queues a turn followed by a hide or walk.
     */
    public void startAction(Updatable source)
    {
        saveAction();
        switch (state)
        {
        case 0:
            break;
        case 1:
            actionQueue.flush();
            if (pose == 1 || pose == 4)
            {
                if (type == 2)
                {
                    playFrame(3, 0, true, false);
                    swapPose(1);
                }
                else
                {
                    playFrame(4, 0, true, false);
                    swapPose(32);
                }
            }
            else if (pose == 2 || pose == 8)
            {
                if (type == 2)
                {
                    playFrame(3, 2, true, false);
                    swapPose(2);
                }
                else
                {
                    playFrame(4, 2, true, false);
                    swapPose(16);
                }
            }
            // A speed of 1000 is far above the random 20 to 100 used for ordinary walks in
            // chooseAction.
            setAction(walkAction.startMove(getPose(), 1000, 0, true));
            break;
        case 2:
            setAction(turnAction.setTargetState(randomPose(48)));
            setState(0);
            break;
        case 4:
            setAction(turnAction.setTargetState(randomPose(12)));
            setState(0);
            break;
        case 32:
            actionQueue.flush();
            setAction(fleeAction.arm(3000));
            break;
        case 8:
            actionQueue.flush();
            setAction((new TimedAction(this)).arm());
            break;
        case 128:
        {
            actionQueue.flush();
            int delay;
            if (type == 2)
            {
                delay = 10000;
            }
            else
            {
                delay = RandomUtil.randomInRange(3000, 10000);
            }
            setAction(hideAction.arm(delay));
            break;
        }
        case 256:
            actionQueue.flush();
            switch (pose)
            {
            case 1:
            case 4:
            case 32:
            {
                int targetState = 0;
                randomPose(26);
                actionQueue.enqueue(turnAction.setTargetState(targetState));
                break;
            }
            case 2:
            case 8:
            case 16:
            {
                int targetState = randomPose(37);
                actionQueue.enqueue(turnAction.setTargetState(targetState));
                break;
            }
            }
            // chooseNextAction takes queued actions before it picks a new one, so these run ahead
            // of any random choice.
            actionQueue.enqueue(chooseAction(5));
            break;
        }
    }
    /**
     * Splits the area height into four bands and takes the band that holds y. facingRight moves it
     * one band up (to at most 3); otherwise it is capped at 2. With areaY 100 and height 200 the
     * band is 50, so y 180 gives index 1: 66 when facing right, 44 otherwise.
     */
    private int scaleFor(int y)
    {
        int result = 100;
        int band = areaHeight / scaleLevels.length;
        int index = (y - areaY) / band;
        if (facingRight)
        {
            if (index < scaleLevels.length - 1)
            {
                index++;
            }
        }
        else
        {
            if (index >= scaleLevels.length - 1)
            {
                index = scaleLevels.length - 2;
            }
        }
        if (index < 0)
        {
            index = 0;
        }
        else if (index > scaleLevels.length - 1)
        {
            index = scaleLevels.length - 1;
        }
        int value = scaleLevels[index];
        FrameTimer.print(String.valueOf(value));
        return value;
    }
    public void move(int dx, int dy)
    {
        setPosition(getPosX() + dx, getPosY() + dy);
    }

    public boolean isHeadshot()
    {
        return hitZone == 1;
    }

    public boolean isVital()
    {
        return hitZone == 3;
    }

    public boolean isChest()
    {
        return hitZone == 2;
    }

    public void setFleeing(boolean flag)
    {
        fleeing = flag;
    }

    public boolean isHurt()
    {
        return hurt && !dead;
    }
    public boolean isFleeing()
    {
        return fleeing;
    }

    /**
     * Fires only once until reset clears alerted, and only when the target is not already in state
     * 1, 8 or 32.
     */
    public void alert()
    {
        if (!alerted && state != 32 && state != 8 && state != 1)
        {
            alerted = true;
            if (action != null)
            {
                action.reset();
            }
            setState(32);
        }
    }

    public void resetAnimation()
    {
        animation.reset();
    }
    public void setPaused(boolean b)
    {
        paused = b;
    }
    public String getTypeName()
    {
        return typeName(type);
    }

    /**
     * Returns a string resource for types 0 to 3 and null for any other value.
     */
    public static String typeName(int type)
    {
        String name = null;
        switch (type)
        {
        case 0:
            name = ResourceLoader.getString(570360190);
            break;

        case 1:
            name = ResourceLoader.getString(570360335);
            break;

        case 2:
            name = ResourceLoader.getString(570360255);
            break;

        case 3:
            name = ResourceLoader.getString(570360136);
            break;

        default:
            break;
        }
        return name;
    }

    /**
     * The label starts at the sprite's top centre in fixed point. onEvent moves it up until it is
     * boundsOffsetY above its starting height, then hides it.
     */
    public void showLabel(String label)
    {
        labelShown = true;
        this.label = label;
        labelOffset = getY() - boundsOffsetY;
        labelX = FixedMath.toFixed(getX() + getWidth() / 2);
        labelY = FixedMath.toFixed(getY());
    }

    public boolean isVariant()
    {
        return variant;
    }

    /**
     * boundsOffsetY is static, so each construction recomputes it for every instance. No animation
     * exists until init runs, so setPosition and onEvent must not be called before it.
     */
    Target(int type, boolean variant)
    {
        boundsOffsetY = GameMain.screenHeight * MAX_HEIGHT_SCALE / 100;
        this.type = type;
        this.variant = variant;
        frameTimer = 5;
        leaving = false;
        dead = false;
        fleeing = false;
        spawned = false;
        setHealth(HuntingGame.shotLimits[HuntingGame.getRegion()][this.type]);
    }

    public void setHealth(int health)
    {
        this.health = health;
    }

    /**
     * Loads the sprite data for this target's frameMap row and creates the action helpers only
     * once, reusing them on later calls. resetTimers runs only on the first init of any instance,
     * because initialized is static.
     */
    public void init(int typeId, boolean sideWalk)
    {
        setState(0);
        setSideWalk(sideWalk);
        // Copies every scale level except the last one (100) into the list passed to the loader.
        int levels[] = new int[scaleLevels.length - 1];
        System.arraycopy(scaleLevels, 0, levels, 0, levels.length);
        SpriteDataLoader.loadArchetypeCharacter(typeFrames[frameIndex()], typeStates[frameIndex()], levels);
        if (animation == null)
        {
            animation = new AnimationPlayer(typeFrames[frameIndex()], typeStates[frameIndex()]);
        }
        else
        {
            animation.setIds(typeFrames[frameIndex()], typeStates[frameIndex()]);
        }
        if (walkAction == null)
        {
            walkAction = new ScrollMover(this);
        }
        if (turnAction == null)
        {
            turnAction = new StepController(this);
        }
        if (hideAction == null)
        {
            hideAction = new DelayedTask(this);
        }
        if (fleeAction == null)
        {
            fleeAction = new TimeoutTask(this);
        }
        if (actionQueue == null)
        {
            actionQueue = new EventQueue();
        }
        action = null;
        attacking = false;
        finished = false;
        state = 0;
        if (!initialized)
        {
            resetTimers(typeId);
        }
        paused = false;
        initialized = true;
    }

    public int getType()
    {
        return type;
    }
    private void resetTimers(int typeId)
    {
        frameTimer = 5;
        dead = false;
        fleeing = false;
    }
}
