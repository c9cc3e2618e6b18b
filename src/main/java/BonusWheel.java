/**
 * Runs one bonus round whose behaviour comes from a row of typeTable, picked with setType. Per
 * row, column 0 picks the main animation, 1 the bottom bar, 2 the round count, 3 speed, 5 lives, 6
 * delay, 7 cost, 8 reward, 9 the cool-down total, 10 and 11 string ids and 12 the special flag.
 * onTick counts rounds until finish sets done, and update then counts elapsedTicks back down on a
 * timer, moves the bottom bar in or out and turns an angle that drives a small circular offset.
 * render draws either the framed main sprite while active or only the bottom bar while inactive.
 */
public class BonusWheel
{
	/**
	 * Time of the last cool-down step in milliseconds, set by finish and by each step in update.
	 */
	private long	lastTickTime	= 0;
	private int	offsetX;
	private int	offsetY;
	private int	angle;
	private int	angleStep;
	private boolean	active;
	/**
	 * Rounds counted up by onTick and counted back down by update once done; getRemaining is based
	 * on it.
	 */
	private int	elapsedTicks	= 0;
	/**
	 * While true, onTick returns at once and update runs the cool-down countdown.
	 */
	private boolean	done;
	private final int	panelSlotA	= 7;
	private final int	panelOffsetA	= 0;
	private final int	panelSlotB	= 8;
	private final int	panelOffsetB	= 0;
    /**
     * One row per type index, read by the static getters without an instance; rows 4 and 5 name
     * animation sequences 5 and 4, so column 0 is not always the row index.
     */
    public static final int[][] typeTable = new int[][]{{0, 0, Integer.parseInt("4"), Integer.parseInt("480"), Integer.parseInt("70"), Integer.parseInt("3"), Integer.parseInt("0"), Integer.parseInt("0"), Integer.parseInt("2000"), Integer.parseInt("2000"), 570360263, 570360436, 1}, {1, 1, Integer.parseInt("1"), Integer.parseInt("550"), Integer.parseInt("70"), Integer.parseInt("5"), Integer.parseInt("20"), Integer.parseInt("1000"), Integer.parseInt("3000"), Integer.parseInt("3000"), 570360164, 570360191, 1}, {2, 2, Integer.parseInt("2"), Integer.parseInt("460"), Integer.parseInt("80"), Integer.parseInt("4"), Integer.parseInt("15"), Integer.parseInt("10000"), Integer.parseInt("400"), Integer.parseInt("3200"), 570360282, 570360173, 1}, {3, 3, Integer.parseInt("6"), Integer.parseInt("220"), Integer.parseInt("80"), Integer.parseInt("6"), Integer.parseInt("25"), Integer.parseInt("0"), Integer.parseInt("750"), Integer.parseInt("2000"), 570360314, 570360130, 0}, {5, 4, Integer.parseInt("1"), Integer.parseInt("240"), Integer.parseInt("10"), Integer.parseInt("3"), Integer.parseInt("30"), Integer.parseInt("4000"), Integer.parseInt("2000"), Integer.parseInt("2000"), 570360253, 570360242, 0}, {4, 5, Integer.parseInt("1"), Integer.parseInt("320"), Integer.parseInt("20"), Integer.parseInt("3"), Integer.parseInt("25"), Integer.parseInt("20000"), Integer.parseInt("2500"), Integer.parseInt("2500"), 570360228, 570360142, 1}};
	public boolean	slidingIn;
	public boolean	slidingOut;
	public AnimationPlayer	mainSprite;
	public AnimationPlayer	sideSprite;
	/**
	 * Static, so every instance shares these values, and the last setType or setupSideBar call
	 * decides them.
	 */
	public static int	halfWidth;
	public static int	halfHeight;
	public static int	spriteX;
	public static int	spriteY;
	public static int	spriteW;
	public static int	spriteH;
	public static int	bottomX;
	public static int	bottomY;
	public int	bottomW;
	public int	bottomH;
	public int	type;
	public Sprite	tileImage;
    private int borderSize = 0;
    /**
     * Milliseconds between cool-down steps: column 9 divided by column 2, so the whole countdown
     * lasts about column 9 milliseconds.
     */
    private int timeoutTicks;
	/**
	 * Rectangle of animation sequence 6, only measured for non-special types; render tiles the
	 * area outside it.
	 */
	public int	windowX;
	public int	windowY;
	public int	windowW;
	public int	windowH;
	
	BonusWheel(int x, int y, int mode, int width, int height)
	{
		done = false;
		SpriteDataLoader.loadCharacterSet(7, 0);
		mainSprite = new AnimationPlayer(7, 0);
		// Stores half the given size; setType later places the main sprite at that centre point.
		halfWidth = width / 2;
		halfHeight = height / 2;
	}
	
	public void setType(int newType)
	{
		done = false;
		// The sequence must play before measureBounds, since AnimationPlayer.bounds holds the
		// frame last measured; indexes 0, 1, 4 and 5 of it hold x, y, width and height.
		mainSprite.playSequence(typeTable[newType][0]);
		setupSideBar(newType);
		elapsedTicks = 0;
		type = newType;
		mainSprite.setPosition(halfWidth, halfHeight);
		mainSprite.measureBounds();
		spriteX = AnimationPlayer.bounds[0];
		spriteY = AnimationPlayer.bounds[1];
		spriteW = AnimationPlayer.bounds[4];
		spriteH = AnimationPlayer.bounds[5];
		// For non-special types, sequence 6 is played only long enough to measure the window
		// rectangle, and the type's own sequence is then restored.
		if (!isSpecial())
		{
			tileImage = FontCache.getFont(33554768);
			mainSprite.playSequence(6);
			mainSprite.measureBounds();
			windowX = AnimationPlayer.bounds[0];
			windowY = AnimationPlayer.bounds[1];
			windowW = AnimationPlayer.bounds[4];
			windowH = AnimationPlayer.bounds[5];
			mainSprite.playSequence(typeTable[newType][0]);
		}
        // Example for type 0: 2000 / 4 gives 500 ms per step, so four rounds count back to zero in
        // about 2000 ms.
        timeoutTicks = typeTable[type][9] / typeTable[type][2];
		setAngleStep(10);
	}
    
    public static String getDescription(int index)
    {
        return ResourceLoader.getString(typeTable[index][10]);
    }
    
    public static String getName(int index)
    {
        return ResourceLoader.getString(typeTable[index][11]);
    }
	
	public static int getCost(int index)
	{
		return typeTable[index][7];
	}
	
	public static int getSpeedFor(int index)
	{
		return typeTable[index][3];
	}
	
	public static int getLivesFor(int index)
	{
		return typeTable[index][5];
	}
	
	public void setupSideBar(int index)
	{
		// The character set is loaded on each call, but the player is built only once and reused
		// for later types.
		SpriteDataLoader.loadCharacterSet(8, 0);
		if (sideSprite == null)
		{
			sideSprite = new AnimationPlayer(8, 0);
		}
		sideSprite.playSequence(typeTable[index][1]);
		sideSprite.measureBounds();
		bottomX = AnimationPlayer.bounds[0];
		bottomY = AnimationPlayer.bounds[1];
		bottomW = AnimationPlayer.bounds[4];
		bottomH = AnimationPlayer.bounds[5];
		// The measured x and y are replaced at once: the bar is centred across the screen with its
		// bottom on the screen's bottom edge, while the measured width and height are kept.
		bottomX = GameMain.screenWidth / 2;
		bottomY = GameMain.screenHeight - bottomH;
		sideSprite.setPosition(bottomX, bottomY);
	}
    
    /** Fills the given area with copies of the tile image, clipping the last row and column. */
    public void drawTiled(int x, int y, int width, int height)
    {
        int tileW = 0;
        int tileH = 0;
        // Both counts round up. Example with a 32-pixel tile and width 70: 70 / 32 is 2, and the
        // remainder of 6 makes it 3 columns.
        int cols = width / tileImage.getWidth();
        int rows = height / tileImage.getHeight();
        if (width % tileImage.getWidth() > 0)
        {
            cols++;
        }
        if (height % tileImage.getHeight() > 0)
        {
            rows++;
        }
        int dx = 0;
        int dy = 0;
        int col = 0;
        while (col < cols)
        {
            // In the last column the width is the tile width minus the overhang: with the numbers
            // above, 32 - (32 * 3 - 70) = 6 pixels.
            tileW = col == cols - 1 ? tileImage.getWidth() - (tileImage.getWidth() * (col + 1) - width) : tileImage.getWidth();
            int row = 0;
            while (row < rows)
            {
                tileH = row == rows - 1 ? tileImage.getHeight() - (tileImage.getHeight() * (row + 1) - height) : tileImage.getHeight();
                tileImage.drawRegion(0, 0, tileW, tileH, 0, x + dx, y + dy, 20);
                dy += tileH;
                row++;
            }
            dx += tileW;
            // Each column restarts at the top of the area.
            dy = 0;
            col++;
        }
    }
	
	public void activate(int value)
	{
		// Clearing borderSize here leaves it zero until the next non-special render sets it again.
		active = true;
        borderSize = 0;
	}
	
	public void deactivate(int value)
	{
		active = false;
	}
	
	public int getTopY()
	{
		return spriteY;
	}
	
	public void render(int x, int y, int width, int height)
	{
		if (isActive())
		{
			// Special types fill the four strips around the sprite rectangle with colour 0: a
			// full-height left strip, the strip above, a full-height right strip and the strip
			// below.
			if (isSpecial())
			{
				GraphicsHelper.setColor(0);
				GraphicsHelper.fillRect(0, 0, spriteX, height);
				GraphicsHelper.fillRect(spriteX, 0, spriteW, spriteY);
				GraphicsHelper.fillRect(spriteX + spriteW, 0, width - (spriteX + spriteW), height);
				GraphicsHelper.fillRect(spriteX, spriteY + spriteH, spriteW, height - (spriteY + spriteH));
			}
			else
			{
				// Non-special types tile the same four strips around the window rectangle taken
				// from sequence 6 instead.
				drawTiled(0, 0, windowX, height);
				drawTiled(windowX, 0, windowW, windowY);
				drawTiled(windowX + windowW, 0, width - (windowX + windowW), height);
				drawTiled(windowX, windowY + windowH, windowW, height - (windowY + windowH));
                // The bands at top and bottom are drawn after the tiles, so they cover the tiled
                // image over that height.
                borderSize = spriteY;
				GraphicsHelper.setColor(0);
				GraphicsHelper.fillRect(0, 0, width, borderSize);
				GraphicsHelper.fillRect(0, height - borderSize, width, borderSize);
				// Selects the type's sequence again on each frame before it is drawn.
				mainSprite.playSequence(typeTable[type][0]);
			}
			mainSprite.draw();
		}
		else
		{
			// While inactive, only the bottom bar is shown.
			sideSprite.draw();
		}
	}
	
	public int getHeight()
	{
		return spriteH;
	}
	
	public int getY()
	{
		return spriteY;
	}
	
	public int getHalfWidth()
	{
		return halfWidth;
	}
	
	public int getHalfHeight()
	{
		return halfHeight;
	}
	
	public int getLives()
	{
		return typeTable[type][5];
	}
	
	public int getSpeed()
	{
		return typeTable[type][3];
	}
	
	public int getRounds()
	{
		return typeTable[type][2];
	}
	
	public void finish()
	{
		done = true;
        // Starts the cool-down clock that update counts from.
        lastTickTime = System.currentTimeMillis();
		if ((type == 0) || (type == 2) || (type == 1))
		{
			Audio.play(0, false);
		}
		else if ((type == 4) || (type == 5))
		{
			Audio.play(0, false);
		}
		else if (type == 3)
		{
			Audio.play(0, false);
		}
		// Called on every finish, whatever the type.
		HuntingGame.showHint(12);
	}
	
	public void onTick()
	{
        // Rounds stop counting once finished, until update's countdown clears done again.
        if (done)
        {
            return;
        }
		elapsedTicks++;
		// Equality means the round that reaches column 2 finishes the wheel. For type 1, with one
		// round, the first tick finishes it.
		if (elapsedTicks == getRounds())
		{
			finish();
		}
		// The sound plays on every counted tick, including the one that finished.
		if ((type == 0) || (type == 2) || (type == 1))
		{
			Audio.play(184549751, false);
		}
		else if ((type == 4) || (type == 5))
		{
			Audio.play(0, false);
		}
		else if (type == 3)
		{
			Audio.play(184549700, false);
		}
	}
	
	public boolean isSpecial()
	{
		return typeTable[type][12] == 1;
	}
	
	public void update(int delta)
	{
		// Moves the bar down 20 pixels per call until it is past the bottom edge.
		if (slidingIn)
		{
			bottomY += 20;
			sideSprite.setPosition(bottomX, bottomY);
			if (bottomY > GameMain.screenHeight)
			{
				slidingIn = false;
			}
		}
		// Moves the bar up 20 pixels per call and clamps it at screenHeight - bottomH, its resting
		// place from setupSideBar.
		if (slidingOut)
		{
			bottomY -= 20;
			if (bottomY < GameMain.screenHeight - bottomH)
			{
				bottomY = GameMain.screenHeight - bottomH;
				slidingOut = false;
			}
			sideSprite.setPosition(bottomX, bottomY);
		}
		if (RandomUtil.randomInRange(0, 1) == 0)
		{
			angle += angleStep;
		}
		else
		{
			angle += angleStep;
		}
		// Wraps the angle: anything above 360 restarts at 10, anything below 0 becomes 360.
		if (angle < 0)
		{
			angle = 360;
		}
		else if (angle > 360)
		{
			angle = 10;
		}
		// A radius of 3 in fixed point times the cosine and sine of the angle, so the offset
		// traces a small circle as the angle advances.
		offsetX = FixedMath.multiplyFixed(FixedMath.toFixed(3), TrigMath.cos(angle));
		offsetY = FixedMath.multiplyFixed(FixedMath.toFixed(3), TrigMath.sin(angle));
        // One countdown step for each timeoutTicks milliseconds that pass; at zero, done is
        // cleared and onTick can count again.
        if ((done) && ((System.currentTimeMillis() - lastTickTime) > timeoutTicks))
        {
            elapsedTicks--;
            lastTickTime = System.currentTimeMillis();
            if (elapsedTicks == 0)
            {
                done = false;
            }
        }
	}
	
	public void slideIn()
	{
		slidingIn = true;
	}
	
	public boolean isSlideInDone()
	{
		return !slidingIn;
	}
	
	public boolean isShown()
	{
		return !slidingOut;
	}
	
	/**
	 * Starts the bar just below the screen, so the upward slide in update brings it into view.
	 */
	public void show()
	{
		bottomY = GameMain.screenHeight;
		slidingOut = true;
	}
	
	public int getReward()
	{
		return typeTable[type][8];
	}
	
	public int getDelay()
	{
		return typeTable[type][6];
	}
	
	public int getType()
	{
		return type;
	}
	
	public void setAngleStep(int step)
	{
		angleStep = step;
	}
	
	public int getRemaining()
	{
		// Example for type 0: four rounds after one tick leaves 3.
		return getRounds() - elapsedTicks;
	}
	
	public boolean isDone()
	{
		return done;
	}
	
	public int getOffsetX()
	{
		return offsetX;
	}
	
	public int getOffsetY()
	{
		// offsetY is kept in fixed point and converted back to an integer here.
		return FixedMath.fromFixed(offsetY);
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	public static int getDelayOf(int index)
	{
		return typeTable[index][6];
	}
}
