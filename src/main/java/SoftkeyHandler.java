/*
 * Turns device keys and touches into bit flags and manages the two softkeys. initSoftkeys builds
 * and measures two animations and places them in the bottom corners, swapping sides when the
 * layout is reversed; every other member relies on it having run. handleTouch advances the
 * animations and moves queued flags into prevKeyFlags. A press followed by a release inside a
 * softkey area then queues a softkey action. handleKey remaps codes through keyMap, converts them
 * with mapKeyCode, and sets held flags in keyFlags and queued flags in pendingKeyFlags. Softkey
 * actions come out as 20971520 for the primary key and 10485760 for the secondary.
 */
import javax.microedition.lcdui.Command;

public class SoftkeyHandler implements Component
{
	public static AnimationPlayer primarySoftkey;
	public static AnimationPlayer secondarySoftkey;
	/**
	 * Each array holds the x, y, width and height of a softkey touch area.
	 */
	public static int[] leftSoftkeyBounds;
	public static int[] rightSoftkeyBounds;
	/**
	 * keyFlags holds the keys currently down. pendingKeyFlags gathers presses and softkey actions
	 * until handleTouch moves them into prevKeyFlags.
	 */
	public static int prevKeyFlags;
	public static int keyFlags;
	public static int pendingKeyFlags;
	public static int leftSoftkeyCode;
	public static int rightSoftkeyCode;
	public static int backKeyCode;
	public static boolean softkeyReverse;
	private static Command leftCommand;
	private static Command rightCommand;
	private static char[] leftLabel;
	private static char[] rightLabel;
	public static int fontHeight;
	public static char[] extraLabel;
	public static char[] altLabel;
	public static char[] okLabel;
	public static char[] gpsLabel;
	public static char[] huntLabel;
	public static int dialogState;
	public static int pauseKeyMask;
	public static boolean releaseAllKeys;
	public static int lockoutTicks;
	public static int leftKeyOffset = 0;
	public static int rightKeyOffset = 0;
	public static int softkeyYOffset = 0;
	private static int primaryPriority;
	private static int secondaryPriority;
	private static boolean keyMapEnabled = true;
	/**
	 * Pairs of key codes, from and to, with the source at each even index.
	 */
	public static int[] keyMap = Constants.EMPTY_INTS;
	public static int lastKey;
	/**
	 * Marks a missing label. Labels are compared with it by reference, so any other array counts
	 * as shown.
	 */
	private static final char[] emptyLabel = new char[] { ' ' };
	public static int softkeyHeight = 0;
	private static boolean leftTouchPending = false;
	private static boolean rightTouchPending = false;
	public static boolean softkeyFlag = false;

	public static int getRightSoftkeyWidth()
	{
		return rightSoftkeyBounds[2];
	}

	public static int getRightSoftkeyHeight()
	{
		return rightSoftkeyBounds[3];
	}

	public static void initSoftkeys(boolean reverse)
	{
		SpriteDataLoader.init();
		SpriteDataLoader.loadCharacterSet(12, 0);
		// Values come from app properties and default to 0; a non-numeric value makes parseInt
		// throw.
		leftKeyOffset = Integer.parseInt(GameMain.getProperty("Glu-Left-Key-Offset", "0"));
		rightKeyOffset = Integer.parseInt(GameMain.getProperty("Glu-Right-Key-Offset", "0"));
		softkeyYOffset = Integer.parseInt(GameMain.getProperty("Glu-Softkey-YOffset", "0"));
		SpriteDataLoader.loadCharacterSet(20, 0);
		primarySoftkey = new AnimationPlayer(12, 0);
		primarySoftkey.playSequenceLoop(1, true);
		secondarySoftkey = new AnimationPlayer(20, 0);
		secondarySoftkey.playSequenceLoop(0, true);
		softkeyReverse = reverse;
		// The priorities decide which action fireCommand queues, so reversing them swaps the two
		// sides.
		if (softkeyReverse)
		{
			primaryPriority = 2;
			secondaryPriority = 1;
		}
		else
		{
			primaryPriority = 1;
			secondaryPriority = 2;
		}

		fontHeight = GameFlow.menuFont.getHeight();
		secondarySoftkey.measureBounds();
		GameHud.debugLog("softkeyReverse: " + softkeyReverse);
		leftSoftkeyBounds = new int[4];
		rightSoftkeyBounds = new int[4];
		// bounds[4] and bounds[5] of a measured animation are used as width and height; in reverse
		// layout the secondary animation sits on the left.
		if (softkeyReverse)
		{
			leftSoftkeyBounds[2] = secondarySoftkey.bounds[4];
			leftSoftkeyBounds[3] = secondarySoftkey.bounds[5];
			primarySoftkey.measureBounds();
			rightSoftkeyBounds[2] = primarySoftkey.bounds[4];
			rightSoftkeyBounds[3] = primarySoftkey.bounds[5];
		}
		else
		{
			primarySoftkey.measureBounds();
			leftSoftkeyBounds[2] = primarySoftkey.bounds[4];
			leftSoftkeyBounds[3] = primarySoftkey.bounds[5];
			secondarySoftkey.measureBounds();
			rightSoftkeyBounds[2] = secondarySoftkey.bounds[4];
			rightSoftkeyBounds[3] = secondarySoftkey.bounds[5];
		}

		// The areas hug the bottom corners: on a 240x320 screen, a 40x20 right key gives x 200 and
		// y 300.
		leftSoftkeyBounds[0] = 0;
		leftSoftkeyBounds[1] = GameMain.screenHeight - leftSoftkeyBounds[3];
		rightSoftkeyBounds[0] = GameMain.screenWidth - rightSoftkeyBounds[2];
		rightSoftkeyBounds[1] = GameMain.screenHeight - rightSoftkeyBounds[3];
		if (softkeyReverse)
		{
			secondarySoftkey.setPosition(leftSoftkeyBounds[0] + leftKeyOffset, leftSoftkeyBounds[1] - softkeyHeight - softkeyYOffset);
			primarySoftkey.setPosition(rightSoftkeyBounds[0] - rightKeyOffset, rightSoftkeyBounds[1] - softkeyHeight - softkeyYOffset);
		}
		else
		{
			primarySoftkey.setPosition(leftSoftkeyBounds[0] + leftKeyOffset, leftSoftkeyBounds[1] - softkeyHeight - softkeyYOffset);
			secondarySoftkey.setPosition(rightSoftkeyBounds[0] - rightKeyOffset, rightSoftkeyBounds[1] - softkeyHeight - softkeyYOffset);
		}

		// Applied after the animations are placed, so only the stored area moves, 2 pixels up and
		// left (198 and 298 in the example above).
		rightSoftkeyBounds[0] -= 2;
		rightSoftkeyBounds[1] -= 2;
		okLabel = "OK".toCharArray();
		gpsLabel = "GPS".toCharArray();
		huntLabel = "Hunt".toCharArray();
		// Type 1 is Command.SCREEN; only the priority is read back, in fireCommand.
		leftCommand = new Command("+", 1, primaryPriority);
		rightCommand = new Command("-", 1, secondaryPriority);
	}

	/**
	 * Because pendingKeyFlags is moved into prevKeyFlags here, isPrevKeyFlagSet reports what was
	 * queued since the previous call. A press in an active softkey area is swallowed and
	 * remembered, and the later release decides whether the action fires.
	 */
	public static void handleTouch(int delta)
	{
		if (primarySoftkey != null)
		{
			primarySoftkey.advance(delta);
		}

		if (secondarySoftkey != null)
		{
			secondarySoftkey.advance(delta);
		}

		prevKeyFlags = pendingKeyFlags;
		pendingKeyFlags = 0;
		if (PointerInput.pressed)
		{
			boolean hasLeft = false;
			boolean hasRight = false;
			boolean leftActive;
			boolean rightActive;
			if (secondarySoftkey != null)
			{
				leftActive = leftLabel != emptyLabel;
				rightActive = rightLabel != emptyLabel;
			}
			else
			{
				leftActive = leftLabel != emptyLabel;
				rightActive = rightLabel != emptyLabel;
			}

			// In reverse layout each label belongs to the opposite screen side.
			if (softkeyReverse)
			{
				boolean swap = leftActive;
				leftActive = rightActive;
				rightActive = swap;
			}

			int rightW = getRightSoftkeyWidth();
			int rightH = getRightSoftkeyHeight();
			int leftW = leftSoftkeyBounds[2];
			int leftH = leftSoftkeyBounds[3];
			// Left area: x up to the key width and y in the bottom band, so a 20-high key on a
			// 320-high screen with no y offset needs y of 300 or more. Clearing pressed hides the
			// touch from other handlers.
			if (leftActive && PointerInput.pointerX <= leftW && PointerInput.pointerY >= GameMain.screenHeight - leftH - softkeyYOffset)
			{
				leftTouchPending = true;
				PointerInput.pressed = false;
			}

			// Measured from the right edge and also allowing for rightKeyOffset.
			if (rightActive && PointerInput.pointerX >= GameMain.screenWidth - rightW - rightKeyOffset && PointerInput.pointerY >= GameMain.screenHeight - rightH - softkeyYOffset)
			{
				rightTouchPending = true;
				GameHud.debugLog("rightSoftkeyTouched0");
				PointerInput.pressed = false;
			}
		}

		if (PointerInput.released)
		{
			int touchTarget = 0;
			int rightW = getRightSoftkeyWidth();
			int rightH = getRightSoftkeyHeight();
			int leftW = leftSoftkeyBounds[2];
			int leftH = leftSoftkeyBounds[3];
			// Only one side resolves per release; if both are pending, the left goes first and the
			// right waits for a later release.
			if (leftTouchPending)
			{
				// Any release ends the press; the key fires only if the release is inside the area.
				leftTouchPending = false;
				if (PointerInput.pointerX <= leftW && PointerInput.pointerY >= GameMain.screenHeight - leftH - softkeyYOffset)
				{
					// Gives the same values fireCommand queues for these sides.
					touchTarget = softkeyReverse ? 10485760 : 20971520;
				}
			}
			else if (rightTouchPending)
			{
				GameHud.debugLog("rightSoftkeyTouched1");
				rightTouchPending = false;
				if (PointerInput.pointerX >= GameMain.screenWidth - rightW - rightKeyOffset && PointerInput.pointerY >= GameMain.screenHeight - rightH - softkeyYOffset)
				{
					touchTarget = softkeyReverse ? 20971520 : 10485760;
					GameHud.debugLog("rightSoftkeyTouched2");
				}
			}

			if (touchTarget != 0)
			{
				addPendingKey(touchTarget);
				GameHud.debugLog("rightSoftkeyTouched3");
			}
		}
	}

	/**
	 * Returns whether the key was taken as a known or handled key.
	 */
	public static boolean handleKey(int keyCode, boolean pressed)
	{
		// Key code -7 is refused while either state machine is in one of the listed states.
		if (keyCode == -7 && (GameFlow.state == 118 || GameFlow.state == 119 || HuntingGame.state == 112 || HuntingGame.state == 117 || GameFlow.state == 111 || GameFlow.state == 113 || GameFlow.state == 116 || (GameFlow.state == 53 && HuntingGame.previousState == 113) || (GameFlow.state == 53 && HuntingGame.previousState == 118)))
		{
			return false;
		}
		else
		{
			if (keyMapEnabled && keyMap != null)
			{
				// Pairs are checked in order without stopping, so the map {1,2,2,3} turns 1 into
				// 3.
				for (int i = 0; i < keyMap.length; i += 2)
				{
					if (keyMap[i] == keyCode)
					{
						keyCode = keyMap[i + 1];
					}
				}
			}

			lastKey = keyCode;
			int gameKey = mapKeyCode(keyCode);
			if (pressed)
			{
				logKey("keyPressed", keyCode);
				// Softkey codes are used up here and set no held flag.
				if (handleSoftkeyKey(keyCode))
				{
					return true;
				}

				if (keyCode == 51 && GameFlow.state == 109 && GameScene.playing)
				{
					addPendingKey(20971520);
				}

				// Back acts as the secondary action only while the right label is shown; otherwise
				// it falls through as an ordinary key.
				if (keyCode == backKeyCode && rightLabel != emptyLabel)
				{
					addPendingKey(10485760);
					return true;
				}

				setKeyFlag(gameKey);
				addPendingKey(gameKey);
			}
			else
			{
				logKey("keyReleased", keyCode);
				// A release clears every held flag, not only this key's.
				clearKeyFlags(gameKey);
			}

			// 33554432 marks a code with no mapping.
			return gameKey != 33554432;
		}
	}

	private static void logKey(String event, int keyCode)
	{
	}

	/**
	 * Number keys, '#' and '*' arrive as their character codes and get their own bits. Some also
	 * carry a direction bit: '2' gives 262400 = 262144 | 256, the same 256 as UP.
	 */
	public static int mapKeyCode(int keyCode)
	{
		if (48 == keyCode)
		{
			return 1048576;
		}
		else if (49 == keyCode)
		{
			return 524288;
		}
		else if (50 == keyCode)
		{
			return 262400;
		}
		else if (51 == keyCode)
		{
			return 131072;
		}
		else if (52 == keyCode)
		{
			return 65600;
		}
		else if (53 == keyCode)
		{
			return 16810000;
		}
		else if (54 == keyCode)
		{
			return 16416;
		}
		else if (55 == keyCode)
		{
			return 8192;
		}
		else if (56 == keyCode)
		{
			return 4224;
		}
		else if (57 == keyCode)
		{
			return 2048;
		}
		else if (35 == keyCode)
		{
			return 1024;
		}
		else if (42 == keyCode)
		{
			return 512;
		}
		else
		{
			int gameAction = 0;

			try
			{
				// getGameAction may throw for a code with no meaning; the action then stays 0 and
				// maps to 33554432.
				gameAction = GameMain.canvas.getGameAction(keyCode);
			}
			catch (Exception e)
			{
			}

			// Standard Canvas actions: UP gives 256, LEFT 64, RIGHT 32, DOWN 128 and FIRE
			// 16777232, while GAME_A to GAME_D give 8, 4, 2 and 1.
			switch (gameAction)
			{
			case 1:
				return 256;
			case 2:
				return 64;
			case 3:
			case 4:
			case 7:
			default:
				return 33554432;
			case 5:
				return 32;
			case 6:
				return 128;
			case 8:
				return 16777232;
			case 9:
				return 8;
			case 10:
				return 4;
			case 11:
				return 2;
			case 12:
				return 1;
			}
		}
	}

	/**
	 * Side 1 uses leftCommand and leftLabel and side -1 the right pair, and reverse layout swaps
	 * which code maps to which side. Both softkey codes return true even when the label is empty
	 * and nothing fires.
	 */
	protected static boolean handleSoftkeyKey(int keyCode)
	{
		int leftType = 0;
		int rightType = -1;
		int leftKeyA = 1;
		int leftKeyB = 0;
		int leftCodeSide = 1;
		int rightCodeSide = -1;
		if (softkeyReverse)
		{
			leftCodeSide = -1;
			rightCodeSide = 1;
		}

		int side;
		if (keyCode == leftSoftkeyCode)
		{
			side = leftCodeSide;
		}
		else if (keyCode == rightSoftkeyCode)
		{
			side = rightCodeSide;
		}
		else
		{
			if (keyCode == Integer.MIN_VALUE)
			{
				Audio.setEnabled(true);
				return true;
			}

			if (keyCode == Integer.MIN_VALUE)
			{
				Audio.setEnabled(false);
				return true;
			}

			return false;
		}

		Command cmd = leftCommand;
		char[] text = leftLabel;
		if (side == -1)
		{
			cmd = rightCommand;
			text = rightLabel;
		}

		if (text != emptyLabel)
		{
			fireCommand(cmd);
		}

		return true;
	}

	public static boolean isKeyFlagSet(int flag)
	{
		return (keyFlags & flag) != 0;
	}

	public static boolean isPrevKeyFlagSet(int flag)
	{
		return (prevKeyFlags & flag) != 0;
	}

	public static void addPendingKey(int flag)
	{
		pendingKeyFlags |= flag;
	}

	/**
	 * 4194304 and 2097152 are never stored as held, though addPendingKey can still queue them.
	 */
	public static void setKeyFlag(int flag)
	{
		if (flag != 4194304 && flag != 2097152)
		{
			keyFlags |= flag;
		}
	}

	public static void clearKeyFlags(int flag)
	{
		keyFlags = 0;
	}

	/**
	 * leftCommand always carries primaryPriority, so it queues 20971520 and rightCommand queues
	 * 10485760 in either layout.
	 */
	public static void fireCommand(Command cmd)
	{
		if (cmd != null)
		{
			int priority = cmd.getPriority();
			if (priority == primaryPriority)
			{
				addPendingKey(20971520);
			}
			else if (priority == secondaryPriority)
			{
				addPendingKey(10485760);
			}
		}
	}

	public static void clearHook(int value)
	{
	}

	/**
	 * Draws only when softkeyHeight is positive. Without a secondary animation, each shown label
	 * gets a black box 2 pixels wider than its text on the bottom edge. The white text is anchored
	 * TOP|LEFT (20) at leftKeyOffset, or TOP|RIGHT (24) at the right edge minus rightKeyOffset.
	 */
	public static void drawSoftkeys()
	{
		if (softkeyHeight > 0)
		{
			ClipHelper.resetClip();
			if (secondarySoftkey != null)
			{
				if (rightLabel != emptyLabel)
				{
				}
			}
			else
			{
				// Reverse layout draws the right label on the left and the left label on the
				// right.
				char[] label = softkeyReverse ? rightLabel : leftLabel;
				int labelWidth = GameFlow.menuFont.charArrayWidth(label) + 2;
				if (label != emptyLabel)
				{
					GraphicsHelper.setColor(0);
					GraphicsHelper.fillRect(0, GameMain.screenHeight - softkeyHeight - softkeyYOffset, labelWidth, softkeyHeight + softkeyYOffset);
					GraphicsHelper.setColor(16777215);
					GameFlow.menuFont.drawCharsAligned(label, leftKeyOffset, GameMain.screenHeight - softkeyHeight - softkeyYOffset, 20);
				}

				label = softkeyReverse ? leftLabel : rightLabel;
				labelWidth = GameFlow.menuFont.charArrayWidth(label) + 2;
				if (label != emptyLabel)
				{
					GraphicsHelper.setColor(0);
					GraphicsHelper.fillRect(GameMain.screenWidth - labelWidth, GameMain.screenHeight - softkeyHeight - softkeyYOffset, GameMain.screenWidth, softkeyHeight + softkeyYOffset);
					GraphicsHelper.setColor(16777215);
					GameFlow.menuFont.drawCharsAligned(label, GameMain.screenWidth - rightKeyOffset, GameMain.screenHeight - softkeyHeight - softkeyYOffset, 24);
				}
			}
		}
	}
}
