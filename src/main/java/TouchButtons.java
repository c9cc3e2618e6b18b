/**
 * Lays out and hit-tests nine on-screen touch buttons, each an AnimationPlayer sprite paired with
 * a region of x, y, width and height. init must run before drawButton, isButtonPressed or
 * getButtonWidth, because it creates the sprites and sizes each region from its sprite's measured
 * bounds. Every hit test reads the static PointerInput state. dragDirection tracks a horizontal
 * swipe across calls through the shared lastX, touchHeld and dragging fields. anyTouched becomes
 * true on the first button hit and nothing here sets it back to false.
 */
public class TouchButtons implements Component, Panel
{

	private static AnimationPlayer[] sprites = new AnimationPlayer[9];
	public static int[][] regions = new int[9][];

	private static boolean[] pressedFlags = new boolean[9];

	public static boolean dragging;
	public static boolean touchHeld;

	// initial coords of the drag gesture
	private static int lastX;
	private static int lastY;

	public static boolean anyTouched = false;

	public static int[] layoutButton(int frame, AnimationPlayer sprite)
	{
		// Width and height are read from the shared AnimationPlayer.bounds slots 4 and 5 straight
		// after measuring, so they belong to this sprite. x and y are left at 0 for the caller to
		// set.
		sprite.playSequence(frame);
		sprite.measureBounds();
		int[] region = new int[4];
		region[2] = AnimationPlayer.bounds[4];
		region[3] = AnimationPlayer.bounds[5];
		return region;
	}

	public static void init()
	{
		for (int i = 0; i < 9; i++)
		{
			sprites[i] = new AnimationPlayer(20, 0);
		}

		regions[0] = layoutButton(3, sprites[0]);
		regions[0][0] = 0;
		// Button 0 sits at the bottom left, just above the footer.
		regions[0][1] = GameMain.screenHeight - regions[0][3] - GameHud.getFooterHeight(false);

		regions[1] = layoutButton(2, sprites[1]);
		regions[1][0] = 0;
		// Button 1 is two button-0 heights above button 0; e.g. a height of 40 at y 240 gives y
		// 160.
		regions[1][1] = regions[0][1] - (regions[0][3] << 1);

		regions[2] = layoutButton(1, sprites[2]);
		regions[2][0] = GameMain.screenWidth - regions[2][2];
		// This uses button 0's height, so button 2 gets the same y as button 0 on the right edge.
		regions[2][1] = GameMain.screenHeight - regions[0][3] - GameHud.getFooterHeight(false);

		regions[8] = layoutButton(1, sprites[8]);
		// Button 8 is inset from the right edge by the side border width.
		regions[8][0] = GameMain.screenWidth - regions[8][2] - GameHud.getSideBorderWidth();
		regions[8][1] = GameMain.screenHeight - regions[8][3] - GameHud.getFooterHeight(false);

		regions[3] = layoutButton(5, sprites[3]);
		regions[3][0] = GameMain.screenWidth - regions[3][2];
		// Button 3 sits one and a half button-0 heights above button 2; e.g. a height of 40 at y
		// 240 gives y 180.
		regions[3][1] = regions[2][1] - regions[0][3] - (regions[0][3] >> 1);

		regions[4] = layoutButton(4, sprites[4]);
		regions[4][0] = 0;
		regions[4][1] = GameMain.screenHeight - regions[4][3] - GameHud.getFooterHeight(false);

		regions[5] = layoutButton(6, sprites[5]);
		regions[5][0] = GameMain.halfScreenWidth - regions[5][2] / 2;
		regions[5][1] = GameMain.screenHeight - regions[5][3] - GameHud.getFooterHeight(false);

		regions[6] = layoutButton(7, sprites[6]);
		regions[6][0] = GameHud.getSideBorderWidth();
		regions[6][1] = GameMain.screenHeight - regions[6][3] - GameHud.getFooterHeight(false);

		regions[7] = layoutButton(8, sprites[7]);
		regions[7][0] = (GameMain.screenWidth >> 1) - (regions[7][2] >> 1);
		// Button 7 is centred like button 5 but raised by gpsCameraOffset.
		regions[7][1] = GameMain.screenHeight - regions[7][3] - GameHud.getFooterHeight(false) - GameMain.gpsCameraOffset;
	}

	public static boolean isPressed(int rectX, int rectY, int rectW, int rectH)
	{
		int pX = PointerInput.pointerX;
		int pY = PointerInput.pointerY;

		// isPressed and isReleased test only the pointer event of the current frame.
		return PointerInput.pressed && isPointInRect(pX, pY, rectX, rectY, rectW, rectH);
	}

	public static boolean isReleased(int rectX, int rectY, int rectW, int rectH)
	{
		int pX = PointerInput.pointerX;
		int pY = PointerInput.pointerY;

		return PointerInput.released && isPointInRect(pX, pY, rectX, rectY, rectW, rectH);
	}

	public static int dragDirection(int rectX, int rectY, int rectW, int rectH)
	{
		// A press records the anchor. During a drag inside the rect, a horizontal move of more
		// than 10 px returns -1 for rightward and 1 for leftward. dragging then blocks further
		// results until release, so each swipe reports once. For example, a press at x 100 and a
		// drag to x 115 give -1. Otherwise the result is 0.
		final int threshold = 10;
		int direction = 0;
		int x = PointerInput.pointerX;
		int y = PointerInput.pointerY;
		if (PointerInput.pressed)
		{
			lastX = x;
			lastY = y;
			touchHeld = true;
		}
		else if (PointerInput.dragged && !dragging && touchHeld)
		{
			if (isPointInRect(x, y, rectX, rectY, rectW, rectH))
			{
				int dx = x - lastX;
				if (Math.abs(dx) > threshold)
				{
					direction = dx > 0 ? -1 : 1;
					lastX += dx;
					dragging = true;
				}
			}
		}
		if (PointerInput.released)
		{
			touchHeld = false;
			dragging = false;
		}
		return direction;
	}

	public static boolean isButtonPressed(int controlIndex)
	{
		int insertIndex = 0;
		if (PointerInput.released) isPointInRegion(PointerInput.pointerX, PointerInput.pointerY, regions[controlIndex]);

		boolean hit = false;
		// The result can be true only on a press event inside the region, and pressedFlags holds
		// the last press result for each button.
		if (PointerInput.pressed)
		{
			hit = isPointInRegion(PointerInput.pointerX, PointerInput.pointerY, regions[controlIndex]);
			if (hit) pressedFlags[controlIndex] = true;
			else pressedFlags[controlIndex] = false;
			if (!anyTouched && hit) anyTouched = true;
		}
		return hit && pressedFlags[controlIndex];
	}

	public static void drawButton(int index)
	{
		sprites[index].drawAt(regions[index][0], regions[index][1]);
		if (index == 3)
		{
			GameFlow.hudFont.drawStringAligned(ResourceLoader.getString(570360291), regions[index][0] + regions[index][2] / 2, regions[index][1] + regions[index][3] / 2, 3);
		}
		else if (index == 5)
		{
			GameFlow.hudFont.drawStringAligned(ResourceLoader.getString(570360382), regions[index][0] + regions[index][2] / 2, regions[index][1] + regions[index][3] / 2, 3);
		}
	}

	public static boolean isPointInRegion(int x, int y, int[] region)
	{
		// Bounds are exclusive on all sides, so a pointer exactly on a region's edge is not a hit.
		return x > region[0] && x < region[0] + region[2] && y > region[1] && y < region[1] + region[3];
	}

	public static boolean isPointInRect(int x, int y, int rX, int rY, int w, int h)
	{
		return x > rX && x < rX + w && y > rY && y < rY + h;
	}

	public static int getButtonWidth(int index)
	{
		return regions[index][2];
	}
}
