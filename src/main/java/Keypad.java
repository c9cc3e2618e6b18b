/**
 * This class is responsible for updating keypad panel state and display.
 */
public class Keypad implements Panel
{

	/** controls if the panel is active */
	public static boolean active = false;

	// 1 2 3
	// 4 5 6
	// 7 8 9
	// * 0 #
	private static final String[][] keyLabels =
	{
	{ "1", "2", "3" },
	{ "4", "5", "6" },
	{ "7", "8", "9" },
	{ "*", "0", "#" } };

	/** font used for drawing the keys */
	private static BitmapFont font = null;

	/** key size and grid size */
	private static int keyWidth = 90;
	private static int keyHeight = 70;
	private static int rows = 4;
	private static int cols = 3;

	/** screen centered dimensions */
	private static int padWidth = 270;
	/**
	 * The height is 280, which is 4 rows of 70, and the width is 270, which is 3 columns of 90;
	 * the key arithmetic relies on these matching.
	 */
	private static int padHeight = 280;
	private static int originX = 0;
	private static int originY = 0;

	/** currently pressed key row and col values */
	private static int pressedRow = -1;
	private static int pressedCol = -1;

	public static void init()
	{
	}

	/**
	 * Called to draw the keypad.
	 */
	public static void draw()
	{
		if (!active) return;
		// draw black background to cover UI
		GraphicsHelper.setColor(0);
		GraphicsHelper.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);

		for (int iRow = 0; iRow < rows; iRow++)
		{
			// Centres each label in its cell vertically and horizontally.
			int verticalAlign = (keyHeight - font.getHeight()) >> 1;
			int yPos = (iRow * keyHeight) + originY + verticalAlign;

			for (int iCol = 0; iCol < cols; iCol++)
			{
				// get key code label
				String label = keyLabels[iRow][iCol];

				// calculate position for key...
				int horizontalAlign = (keyWidth - font.stringWidth(label)) >> 1;
				int xPos = (iCol * keyWidth) + originX + horizontalAlign;

				// if key is pressed, add pressing offset
				if (pressedRow == iRow && pressedCol == iCol)
				{
					// The pressed key is drawn 3 pixels down and to the right.
					font.drawStringAligned(label, xPos + 3, yPos + 3, 20);
				}
				else
				{
					font.drawStringAligned(label, xPos, yPos, 20);
				}

			}
		}
	}

	private static void handlePress(int x, int y)
	{
		// handle pressing the proper key...
		if (!SubsystemDispatcher.inRect(x, y, originX, originY, padWidth, padHeight)) return;

		// This simplifies to (x - originX) / keyWidth, the column under the pointer.
		pressedCol = (padWidth - (originX + padWidth - x)) / keyWidth;
		pressedRow = (padHeight - (originY + padHeight - y)) / keyHeight;
	}

	private static void handleRelease(int x, int y)
	{
		// A release outside the pad keeps the pressed highlight.
		if (!SubsystemDispatcher.inRect(x, y, originX, originY, padWidth, padHeight)) return;

		// handle pressing the proper key...
		int col = (padWidth - (originX + padWidth - x)) / keyWidth;
		int row = (padHeight - (originY + padHeight - y)) / keyHeight;
		pressedCol = -1;
		pressedRow = -1;
		// Guards against the bottom or right border pixel of the pad giving an index one past the
		// grid.
		if (keyLabels.length > row && keyLabels[row].length > col)
		{
			switch (keyLabels[row][col].charAt(0))
			{
			case '0':
				SoftkeyHandler.addPendingKey(1048576);
				break;

			case '1':
				SoftkeyHandler.addPendingKey(524288);
				break;

			case '2':
				SoftkeyHandler.addPendingKey(262144);
				break;

			case '3':
				SoftkeyHandler.addPendingKey(131072);
				break;

			case '4':
				SoftkeyHandler.addPendingKey(65536);
				break;

			case '5':
				SoftkeyHandler.addPendingKey(32768);
				break;

			case '6':
				SoftkeyHandler.addPendingKey(16384);
				break;

			case '7':
				SoftkeyHandler.addPendingKey(8192);
				break;

			case '8':
				SoftkeyHandler.addPendingKey(4096);
				break;

			case '9':
				SoftkeyHandler.addPendingKey(2048);
				break;

			case '*':
				SoftkeyHandler.addPendingKey(10);
				break;

			case '#':
				// Instead of a key code, # switches the game state.
				GameFlow.enterState(18);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Handles pointer input for the keypad.
	 */
	public static void handleInput(int deltaTime)
	{
		if (!active) return;
		
		// The release is handled before the press, so a release and a new press in the same frame
		// both take effect.
		if (PointerInput.released)
		{
			handleRelease(PointerInput.pointerX, PointerInput.pointerY);
		}
		if (PointerInput.pressed)
		{
			handlePress(PointerInput.pointerX, PointerInput.pointerY);
		}
	}

	/**
	 * Called to launch the panel with the given font.
	 */
	public static void show(BitmapFont typeface)
	{
		SubsystemDispatcher.resetLoaded();
		// Without a font the pad stays hidden, but the loaded state has already been reset.
		if (typeface == null) return;
		originX = (GameMain.screenWidth - padWidth) >> 1;
		// Centred in the space above the right softkey.
		originY = (GameMain.screenHeight - padHeight - SoftkeyHandler.getRightSoftkeyHeight()) >> 1;
		font = typeface;
		active = true;
	}
}
