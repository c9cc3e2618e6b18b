/**
 * Wanders a sprite around a bounding rectangle in fixed-point coordinates and keeps its last four
 * positions for drawing marks with a second animation. start loads the animations for the current
 * kind, or the hurt set when the child Target is hurt, and picks a velocity. Once per frame,
 * update advances the body animation, calls step when more than 3000 ms have passed since the last
 * move, and picks a new velocity when either axis budget is used up. step reverses the velocity at
 * the bounds, and render draws the body and trail marks only near the player or a marker unless a
 * flag forces them. The child is created lazily by getChild.
 */
public class WanderingSprite {
    /**
     * Position in fixed point; getX and getY convert it back to whole units.
     */
    private int rawX;
    private int rawY;
    private int kind;
    private boolean mirrored;
    private long lastMoveTime;
    /**
     * Recent positions, oldest first. The array is allocated by initFrames, so recordTrail ignores
     * positions until start has run.
     */
    private TouchPoint[] trail;
    /**
     * Number of filled trail slots, from 0 to 4; initFrames resets it to 0 but keeps the array.
     */
    private int trailCount;
    /**
     * Set when start nudges the sprite because the child is hurt. While it is set, render always
     * draws the body and stops keeping old trail marks.
     */
    private boolean jumping;
    private int boundX;
    private int boundY;
    private int boundWidth;
    private int boundHeight;
    private int bodyWidth;
    private int bodyHeight;
    private boolean visible;
    private Target child;
    private AnimationPlayer bodyAnim;
    private AnimationPlayer trailAnim;
    /**
     * Remaining movement budget per axis in fixed point. Each step lowers it by the absolute
     * delta, and update picks a new velocity once either budget is zero or less.
     */
    private int stepsLeftX;
    private int stepsLeftY;
    private boolean revealing = false;
    /**
     * Set when a visible sprite is hidden, so render still draws the body. start, setKind and step
     * clear it.
     */
    private boolean repaintNeeded = false;
    /**
     * Tells the next pickVelocity to negate the current velocity instead of choosing a random one.
     */
    private boolean bounceBack = false;
    /**
     * Per instance; the first start() after resetFrameState() clears jumping and visible.
     */
    private boolean frameInitialized = false;
    private int mode = 0;
    private boolean selected = false;
    /**
     * Direction per axis, a random fixed-point value between -1 and 1.
     */
    private int velocityX;
    private int velocityY;
    /**
     * Per-step displacement in fixed point: the axis speed times the velocity.
     */
    private int deltaX;
    private int deltaY;

    public void setMode(int m) {
        this.mode = m;
    }

    /**
     * Position, bounds and animations stay unset until setBounds, setPosition or spawnInRect, and
     * start have been called.
     */
    WanderingSprite(int kind, boolean mirrored) {
        this.kind = kind;
        this.mirrored = mirrored;
    }

    /**
     * The animations are not reloaded here; the new kind takes effect at the next start.
     */
    public void setKind(int kind, boolean mirrored) {
        this.kind = kind;
        this.mirrored = mirrored;
        this.jumping = false;
        this.repaintNeeded = false;
        if (this.child != null) this.child.reset(kind, mirrored);
    }

    /**
     * Returns 8 divided by 1000 in fixed point, a constant rather than a random value.
     */
    public int speedFactor() {
        int fixed = FixedMath.toFixed(8);
        int denom = FixedMath.toFixed(1000);
        return FixedMath.divideFixed(fixed, denom);
    }

    public void resetFrameState() {
        frameInitialized = false;
    }

    public void setSelected(boolean s) {
        this.selected = s;
    }

    public boolean isSelected() {
        return this.selected;
    }

    // Moves by the given distances in random directions, stepping back instead when that would leave the bounds.
    private void nudge(int scaleX, int scaleY) {
        int x = this.getX();
        int y = this.getY();
        // A random result of 1 makes that axis step negative. The bounds test is strict, so
        // landing exactly on an edge also counts as outside.
        int dx = RandomUtil.randomInRange(0, 2) == 1 ? -scaleX : scaleX;
        int dy = RandomUtil.randomInRange(0, 2) == 1 ? -scaleY : scaleY;
        int newX;
        if (x + dx > this.boundX && x + dx < this.boundX + this.boundWidth) {
            newX = x + dx;
        } else {
            newX = x - dx;
        }
        int newY;
        if (y + dy > this.boundY && y + dy < this.boundY + this.boundHeight) {
            newY = y + dy;
        } else {
            newY = y - dy;
        }
        // setPosition also appends the new spot to the trail.
        this.setPosition(newX, newY);
    }

    /**
     * A hurt child causes a single nudge of 20 units per axis, because jumping stays set and
     * blocks further nudges.
     */
    public void start(int s) {
        if (!frameInitialized) {
            this.jumping = false;
            this.visible = false;
        }
        if (this.isChildBusy() && !this.jumping) {
            this.jumping = true;
            this.nudge(20, 20);
        }
        this.repaintNeeded = false;
        // initFrames empties the trail and reloads both animations before a fresh velocity is
        // chosen.
        this.initFrames();
        this.pickVelocity();
        frameInitialized = true;
    }

    private void initFrames() {
        // The four TouchPoint slots are created once and reused; later calls only reset the count.
        if (this.trail == null) {
            this.trail = new TouchPoint[4];
            for (int i = 0; i < this.trail.length; i++) {
                this.trail[i] = new TouchPoint();
            }
        }
        this.trailCount = 0;
        // A hurt child selects character set 5 whatever the kind is.
        boolean isHurt = this.child == null ? false : this.child.isHurt();
        this.selectAnimation(this.kind, isHurt);
    }

    public boolean isChildDead() {
        return this.child == null ? false : this.child.isDead();
    }

    /**
     * Each branch loads a character set and points the body and trail players at it, creating them
     * on first use. Both play sequence 0 without looping, and the trail player is parked on its
     * final frame. Kinds 0 to 3 use sets 1 to 4, and any other kind changes neither player.
     */
    private void selectAnimation(int kind, boolean hurt) {
        if (hurt) {
            SpriteDataLoader.loadCharacterSet(5, 0);
            if (this.bodyAnim == null) {
                this.bodyAnim = new AnimationPlayer(5, 0);
            } else {
                this.bodyAnim.setIds(5, 0);
            }
            this.bodyAnim.playSequence(0);
            this.bodyAnim.setLooping(false);
            if (this.trailAnim == null) {
                this.trailAnim = new AnimationPlayer(5, 0);
            } else {
                this.trailAnim.setIds(5, 0);
            }
            this.trailAnim.playSequence(0);
            this.trailAnim.setLooping(false);
            this.trailAnim.seekFrame(this.trailAnim.getFrameCount() - 1);
        } else {
            if (kind == 0) {
                SpriteDataLoader.loadCharacterSet(1, 0);
                if (this.bodyAnim == null) {
                    this.bodyAnim = new AnimationPlayer(1, 0);
                } else {
                    this.bodyAnim.setIds(1, 0);
                }
                this.bodyAnim.playSequence(0);
                this.bodyAnim.setLooping(false);
                if (this.trailAnim == null) {
                    this.trailAnim = new AnimationPlayer(1, 0);
                } else {
                    this.trailAnim.setIds(1, 0);
                }
                this.trailAnim.playSequence(0);
                this.trailAnim.setLooping(false);
                this.trailAnim.seekFrame(this.trailAnim.getFrameCount() - 1);
            } else if (kind == 1) {
                SpriteDataLoader.loadCharacterSet(2, 0);
                if (this.bodyAnim == null) {
                    this.bodyAnim = new AnimationPlayer(2, 0);
                } else {
                    this.bodyAnim.setIds(2, 0);
                }
                this.bodyAnim.playSequence(0);
                this.bodyAnim.setLooping(false);
                if (this.trailAnim == null) {
                    this.trailAnim = new AnimationPlayer(2, 0);
                } else {
                    this.trailAnim.setIds(2, 0);
                }
                this.trailAnim.playSequence(0);
                this.trailAnim.setLooping(false);
                this.trailAnim.seekFrame(this.trailAnim.getFrameCount() - 1);
            } else if (kind == 2) {
                SpriteDataLoader.loadCharacterSet(3, 0);
                if (this.bodyAnim == null) {
                    this.bodyAnim = new AnimationPlayer(3, 0);
                } else {
                    this.bodyAnim.setIds(3, 0);
                }
                this.bodyAnim.playSequence(0);
                this.bodyAnim.setLooping(false);
                if (this.trailAnim == null) {
                    this.trailAnim = new AnimationPlayer(3, 0);
                } else {
                    this.trailAnim.setIds(3, 0);
                }
                this.trailAnim.playSequence(0);
                this.trailAnim.setLooping(false);
                this.trailAnim.seekFrame(this.trailAnim.getFrameCount() - 1);
            } else if (kind == 3) {
                SpriteDataLoader.loadCharacterSet(4, 0);
                if (this.bodyAnim == null) {
                    this.bodyAnim = new AnimationPlayer(4, 0);
                } else {
                    this.bodyAnim.setIds(4, 0);
                }
                this.bodyAnim.playSequence(0);
                this.bodyAnim.setLooping(false);
                if (this.trailAnim == null) {
                    this.trailAnim = new AnimationPlayer(4, 0);
                } else {
                    this.trailAnim.setIds(4, 0);
                }
                this.trailAnim.playSequence(0);
                this.trailAnim.setLooping(false);
                this.trailAnim.seekFrame(this.trailAnim.getFrameCount() - 1);
            }
            // The body size is read from the static bounds array, so it reflects whatever
            // measureBounds last wrote; in the hurt branch the body size is left unchanged.
            if (this.bodyAnim != null) this.bodyAnim.measureBounds();
            this.bodyWidth = AnimationPlayer.bounds[4];
            this.bodyHeight = AnimationPlayer.bounds[5];
        }
    }

    /**
     * Showing a hidden sprite plays sound 0, but only while HuntingGame.state is 108.
     */
    public void setVisible(boolean visible) {
        if (this.visible && !visible) {
            this.repaintNeeded = true;
            if (this.bodyAnim != null) {
            }
        }
        if (!this.visible && visible && HuntingGame.state == 108) {
            Audio.play(0, false);
        }
        this.visible = visible;
    }

    public void setBounds(int x, int y, int w, int h) {
        this.boundX = x;
        this.boundY = y;
        this.boundWidth = w;
        this.boundHeight = h;
    }

    public int getX() {
        return FixedMath.fromFixed(this.rawX);
    }

    public int getY() {
        return FixedMath.fromFixed(this.rawY);
    }

    public int getType() {
        return this.kind;
    }

    public int getMode() {
        return this.mode;
    }

    public boolean isChildLeaving() {
        return this.child == null ? false : this.child.isLeaving();
    }

    /**
     * bodyAnim must already exist, which means start has run. revealing makes update hide the
     * sprite once the restarted body animation finishes.
     */
    public void show() {
        this.revealing = true;
        this.setVisible(true);
        this.bodyAnim.reset();
    }

    /**
     * update does nothing before start has created the trail and the body animation. The 3000 ms
     * check uses wall-clock time, so dt only advances the animation.
     */
    public void update(int dt) {
        if (this.trail != null && this.bodyAnim != null) {
            if (this.revealing && this.bodyAnim.isFinished()) {
                this.visible = false;
                this.revealing = false;
            }
            if (System.currentTimeMillis() - this.lastMoveTime > 3000L) this.step();
            // A zero velocity gives a zero budget, so a new velocity is picked again on the next
            // update.
            if (this.stepsLeftX <= 0 || this.stepsLeftY <= 0) this.pickVelocity();
            this.bodyAnim.advance(dt);
        }
    }

    public void render(int camX, int camY) {
        if (this.trail != null && this.bodyAnim != null) {
            GraphicsHelper.setColor(255);
            // With this flag set, the body loops and is always drawn, and the trail is skipped.
            if (HuntingGame.unusedFlagD) {
                this.bodyAnim.setLooping(true);
                this.bodyAnim.setPosition(this.getX(), this.getY());
                this.bodyAnim.draw();
            } else {
                // Otherwise the body is drawn only when a repaint is pending, when the sprite is
                // near the player or a marker, or when it is jumping.
                if (this.repaintNeeded || LevelScene.isNearPlayer(this.getX(), this.getY())
                        || LevelScene.isNearMarker(this.getX(), this.getY()) || this.jumping) {
                    this.bodyAnim.setPosition(this.getX(), this.getY());
                    this.bodyAnim.draw();
                }
                // An entry is drawn when it is near the player or a marker, or when it was drawn
                // last frame and the sprite is not jumping. pressed records that it was drawn, so
                // a mark stays visible until jumping or until it is shifted out of the trail.
                for (int i = 0; i < this.trailCount; i++) {
                    if (LevelScene.isNearPlayer(this.trail[i].x, this.trail[i].y)
                            || LevelScene.isNearMarker(this.trail[i].x, this.trail[i].y)
                            || this.trail[i].pressed && !this.jumping) {
                        this.trailAnim.setPosition(this.trail[i].x, this.trail[i].y);
                        this.trailAnim.draw();
                        this.trail[i].pressed = true;
                    } else {
                        this.trail[i].pressed = false;
                    }
                }
            }
        }
    }

    /**
     * The whole-unit coordinates are stored in fixed point. They only reach the trail once start
     * has allocated it.
     */
    public void setPosition(int x, int y) {
        this.rawX = FixedMath.toFixed(x);
        this.rawY = FixedMath.toFixed(y);
        this.recordTrail(x, y, false);
    }

    private void pickVelocity() {
        int oldVx = this.velocityX;
        int oldVy = this.velocityY;
        // 3000 times speedFactor, about 8/1000, gives a speed of roughly 24 units, the same on
        // both axes.
        int speedX = FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.toFixed(3000), this.speedFactor()));
        int speedY = FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.toFixed(3000), this.speedFactor()));
        // A budget scale of 40 in fixed point. For example, velocity 0.5 gives a budget of 20, and
        // with speed 24 the delta is 12, so the budget runs out after two steps.
        int timing = FixedMath.toFixed(Integer.parseInt("40"));
        if (this.bounceBack) {
            this.velocityX = -this.velocityX;
            this.velocityY = -this.velocityY;
            this.bounceBack = false;
        } else {
            this.velocityX = RandomUtil.randomInRange(FixedMath.toFixed(-1), FixedMath.toFixed(1));
            this.velocityY = RandomUtil.randomInRange(FixedMath.toFixed(-1), FixedMath.toFixed(1));
        }
        this.deltaX = FixedMath.multiplyFixed(FixedMath.toFixed(speedX), this.velocityX);
        this.deltaY = FixedMath.multiplyFixed(FixedMath.toFixed(speedY), this.velocityY);
        this.stepsLeftX = Math.abs(FixedMath.multiplyFixed(this.velocityX, timing));
        this.stepsLeftY = Math.abs(FixedMath.multiplyFixed(this.velocityY, timing));
        this.lastMoveTime = System.currentTimeMillis();
    }

    /**
     * If the animations or the trail are missing, start(0) builds them first.
     */
    private void step() {
        if (this.bodyAnim == null || this.trail == null) {
            this.start(0);
        }
        // The position before the move is what goes into the trail.
        this.recordTrail(this.getX(), this.getY(), false);
        this.stepsLeftX -= Math.abs(this.deltaX);
        this.stepsLeftY -= Math.abs(this.deltaY);
        // When a move would leave the bounds, pickVelocity negates both velocities and refills
        // both budgets before the reversed delta is applied. The Y test below therefore already
        // uses the reversed deltaY. If both axes fail, the velocity is reversed twice.
        if (FixedMath.fromFixed(this.rawX + this.deltaX) < this.boundX + this.boundWidth
                && FixedMath.fromFixed(this.rawX + this.deltaX) > this.boundX) {
            this.rawX += this.deltaX;
        } else {
            this.bounceBack = true;
            this.pickVelocity();
            this.rawX += this.deltaX;
        }
        if (FixedMath.fromFixed(this.rawY + this.deltaY) < this.boundY + this.boundHeight
                && FixedMath.fromFixed(this.rawY + this.deltaY) > this.boundY) {
            this.rawY += this.deltaY;
        } else {
            this.bounceBack = true;
            this.pickVelocity();
            this.rawY += this.deltaY;
        }
        this.lastMoveTime = System.currentTimeMillis();
        this.bodyAnim.reset();
        this.repaintNeeded = false;
        // After a step, visibility depends only on being near the player or a marker.
        this.visible = LevelScene.isNearPlayer(this.getX(), this.getY())
                || LevelScene.isNearMarker(this.getX(), this.getY());
    }

    /**
     * Fills the four slots in order, then shifts each entry down one place and writes the newest
     * at the end. For example, after positions A to E the trail holds B, C, D, E.
     */
    private void recordTrail(int x, int y, boolean hit) {
        if (this.trail != null) {
            if (this.trailCount < 4) {
                this.trail[this.trailCount].x = x;
                this.trail[this.trailCount].y = y;
                this.trail[this.trailCount].pressed = hit;
                this.trailCount++;
            } else {
                for (int i = 0; i < this.trail.length - 1; i++) {
                    this.trail[i].x = this.trail[i + 1].x;
                    this.trail[i].y = this.trail[i + 1].y;
                    this.trail[i].pressed = this.trail[i + 1].pressed;
                }
                this.trail[this.trail.length - 1].x = x;
                this.trail[this.trail.length - 1].y = y;
                this.trail[this.trail.length - 1].pressed = hit;
            }
        }
    }

    /**
     * Picks a random point in the rectangle, which also enters the trail, then chooses a velocity
     * and restarts the move timer.
     */
    public void spawnInRect(int x, int y, int w, int h) {
        this.setPosition(RandomUtil.randomInRange(x, x + w), RandomUtil.randomInRange(y, y + h));
        this.pickVelocity();
        this.lastMoveTime = System.currentTimeMillis();
    }

    public boolean isChildBusy() {
        return this.child == null ? false : this.child.isHurt();
    }

    /**
     * Creates the Target once, with the current kind and mirroring. Each call passes mode to
     * setDistance, so a setMode change reaches the child at the next getChild.
     */
    private void ensureChild() {
        if (this.child == null) this.child = new Target(this.kind, this.mirrored);
        this.child.setDistance(this.mode);
    }

    public Target getChild() {
        this.ensureChild();
        return this.child;
    }
}
