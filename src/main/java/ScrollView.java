/**
 * Layer holding one looping animated sprite. place puts the sprite at random inside a rectangle
 * and scales it by how far down its zone it lands, so setZone must come first. fillRegion picks
 * the horizontal scroll with wrap-around, and drawRegion draws the sprite shifted by that scroll.
 * setPosition caches the measured bounds that getX, getY, getWidth, getRight and getCount report.
 */
public class ScrollView extends AbstractLayer {
	private AnimationPlayer sprite;
	private int scrollX;
	private int scrollY;
	private int screenX;
	private int screenY;
	private boolean active;
	private int scaleIndex;
	private int originX;
	private int originY;
	private int width;
	private int height;
	private int zoneX;
	private int zoneY;
	private int zoneWidth;
	private int zoneHeight;
	private boolean forward;
	private static int zoomSteps = 3;
	private static int[] scaleLevels = new int[] { 29, 44, 66, 100 };
	private static final int defaultScale = scaleLevels[0];

	ScrollView(int archetype, int character, int sequence) {
		// Only the first three scale levels go to the loader; the level 100 is left out of that
		// list.
		int[] sizes = new int[scaleLevels.length - 1];
		System.arraycopy(scaleLevels, 0, sizes, 0, sizes.length);
		SpriteDataLoader.loadArchetypeCharacter(archetype, character, sizes);
		sprite = new AnimationPlayer(archetype, character);
		sprite.playSequence(sequence);
		sprite.setLooping(true);
		forward = true;
	}

	private int computeScale(int y) {
		// The zone is split into three bands. With zone top 100 and height 90 the bands are 30
		// high, so y 165 is band 2, raised to 3 (scale 100) when forward. When not forward, band 3
		// is lowered to 2. A zone height under 3 makes the band size zero, and the division
		// throws.
		int step = zoneHeight / zoomSteps;
		int index = (y - zoneY) / step;
		if (forward) {
			if (index < scaleLevels.length - 1) {
				index++;
			}
		} else if (index >= scaleLevels.length - 1) {
			index = scaleLevels.length - 2;
		}
		return index;
	}

	/**
	 * The argument is ignored. Each call steps one scale level up and marks the direction forward,
	 * while setY steps down and marks it backward.
	 */
	public void setX(int i) {
		forward = true;
		setScale(scaleIndex + 1);
	}

	public void setY(int i) {
		forward = false;
		setScale(scaleIndex - 1);
	}

	public int getX() {
		return originX;
	}

	public int getY() {
		return originY;
	}

	public int getScreenX() {
		return screenX;
	}

	public int getScreenY() {
		return screenY;
	}

	public int getWidth() {
		return width;
	}

	public boolean onEvent(int event) {
		if (sprite == null) {
			return false;
		}
		sprite.advance(event);
		return false;
	}

	public void setPosition(int screenX, int screenY) {
		this.screenX = screenX;
		this.screenY = screenY;
		sprite.setPosition(screenX, screenY);
		// Bounds are measured at the current scale. place sets the new scale after this, so the
		// cached size comes from the previous scale.
		sprite.measureBounds();
		originX = sprite.bounds[0];
		originY = sprite.bounds[1];
		width = sprite.bounds[4];
		height = sprite.bounds[5];
	}

	private void setScale(int scaleIndex) {
		this.scaleIndex = scaleIndex;
		sprite.setScale(scaleLevels[scaleIndex]);
	}

	public void place(int x, int y, int w, int h, int extra) {
		int posX = RandomUtil.randomInRange(x, x + w);
		int posY = RandomUtil.randomInRange(y, y + h);
		setPosition(posX, posY);
		setScale(computeScale(posY));
	}

	public void drawRegion(int x, int y, int w, int h, int extra) {
		sprite.drawAt(-scrollX, -scrollY);
	}

	public boolean hitTest(int x, int y, int w, int h) {
		return false;
	}

	public boolean hitTestWithMargin(int x, int y, int w, int h, int margin) {
		return false;
	}

	public void moveTo(int x, int y) {
	}

	/**
	 * With limit 1000, dx -50 and a sprite starting right of dx + w give scrollX 950. When dx lies
	 * past the sprite's right end, limit is subtracted from dx instead.
	 */
	public void fillRegion(int dx, int dy, int w, int h, int limit) {
		int x = getX();
		int width = getWidth();
		scrollX = dx;
		if (dx < 0) {
			if (x > dx + w) {
				scrollX = limit - Math.abs(dx);
			}
		} else if (dx + w > x + width && dx > x + width) {
			scrollX = dx - limit;
		} else if (x + width > limit && Math.abs(dx) < x + width - limit) {
			scrollX = limit + dx;
		}
		scrollY = dy;
	}

	public void setZone(int zoneX, int zoneY, int zoneWidth, int zoneHeight) {
		this.zoneX = zoneX;
		this.zoneY = zoneY;
		this.zoneWidth = zoneWidth;
		this.zoneHeight = zoneHeight;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getRight() {
		return originX + width;
	}

	public int getCount() {
		return originY + height;
	}

	public boolean isVisible() {
		// The sprite is visible when the span from x to x + width, shifted by scrollX, overlaps 0
		// to the screen width.
		return getRight() - scrollX > 0 && getX() - scrollX < GameMain.screenWidth;
	}
}
