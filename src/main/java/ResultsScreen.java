/**
 * Shows a browsable list of result entries. init lays out the screen from the measured height of
 * slot 0, and enter takes the entries and picks an animation slot for each. update turns drags,
 * taps and key flags into selection moves, and draw shows the selected slot, five text lines and,
 * with more than one entry, two side markers. All state is static and shared, and enter must run
 * before update or draw because both read items and slots.
 */
public class ResultsScreen implements Component, Panel {
	public static boolean active;
	private static int selectedIndex;
	public static int centerX;
	public static int centerY;
	public static int textX;
	public static int textY;
	private static int arrowOffset = 70;
	public static int lineHeight;
	public static BitmapFont font;
	public static boolean scrolled;
	public static int dragStartX;
	public static boolean dragActive;
	public static boolean showHint;
	public static boolean visible = true;
	public static int baseSpacing;
	private static final int[] slotOrder = { 2, 0, 1, 3, 4 };
	private static AnimationPlayer[] slotCache;
	public static AnimationPlayer[] slots;
	private static FrameInfo[] items;
	public static AnimationPlayer lastSlot = null;
	private static String detailLine;
	private static String titleLine;
	public static int baseY = 0;
	public static int lineSpacing = 0;

	/**
	 * Slots are built lazily and cached per index. slotOrder maps the index to a sequence, so slot
	 * 0 plays sequence 2, and the index must be below five. lastSlot changes only when a slot is
	 * newly built.
	 */
	private static AnimationPlayer getSlot(int slot) {
		if (slotCache == null) {
			SpriteDataLoader.loadCharacterSet(0, 0);
			slotCache = new AnimationPlayer[slotOrder.length];
		}
		if (slotCache[slot] == null) {
			lastSlot = new AnimationPlayer(0, 0);
			lastSlot.playSequence(slotOrder[slot]);
			lastSlot.setPosition(centerX, centerY);
			slotCache[slot] = lastSlot;
		}
		return slotCache[slot];
	}

	/**
	 * Reads the selected entry, so items must already be set. The detail format depends on whether
	 * left is 0, and both formats show srcY.
	 */
	private static void refreshLabels() {
		titleLine = StringUtils.formatArgs(ResourceLoader.getString(570360192),
				new String[] { String.valueOf(items[selectedIndex].top) });
		if (items[selectedIndex].left == 0) {
			detailLine = StringUtils.formatArgs(ResourceLoader.getString(570360442),
					new String[] { String.valueOf(items[selectedIndex].srcY) });
		} else {
			detailLine = StringUtils.formatArgs(ResourceLoader.getString(570360404),
					new String[] { String.valueOf(items[selectedIndex].srcY) });
		}
	}

	public static void enter(FrameInfo[] newItems, boolean showHint) {
		SubsystemDispatcher.resetLoaded();
		active = true;
		ResultsScreen.showHint = showHint;
		// An entry that is visible with left 2 uses slot 4 (sequence 4) instead of slot 2
		// (sequence 1).
		slots = new AnimationPlayer[newItems.length];
		for (int i = 0; i < slots.length; i++) {
			int left = newItems[i].left;
			if (newItems[i].visible && left == 2) {
				left = 4;
			}
			slots[i] = getSlot(left);
		}
		selectedIndex = 0;
		items = newItems;
		scrolled = false;
		// This must come after items is assigned, because refreshLabels reads
		// items[selectedIndex].
		refreshLabels();
	}

	public static void draw() {
		if (!active) {
			return;
		}
		ClipHelper.pushClip();
		ClipHelper.resetClip();
		if (showHint) {
			GameHud.drawDualMessage(ResourceLoader.getString(570360168),
					ResourceLoader.getString(570360163));
		} else {
			GameHud.drawMessagePanel(ResourceLoader.getString(570360168));
		}
		GameHud.drawHeaderStrip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
		slots[selectedIndex].draw();
		int y = textY;
		font.drawStringAligned(titleLine, textX, y, 17);
		y += lineHeight;
		font.drawStringAligned(detailLine, textX, y, 17);
		y += lineHeight;
		String line = (new StringBuffer()).append(ResourceLoader.getString(570360260)).append(String.valueOf(items[selectedIndex].srcX)).toString();
		font.drawStringAligned(line, textX, y, 17);
		y += lineHeight;
		line = (new StringBuffer()).append(ResourceLoader.getString(570360246)).append(String.valueOf(items[selectedIndex].bottom)).toString();
		font.drawStringAligned(line, textX, y, 17);
		y += lineHeight;
		line = (new StringBuffer()).append(ResourceLoader.getString(570360331)).append(String.valueOf(items[selectedIndex].right)).toString();
		font.drawStringAligned(line, textX, y, 17);
		y += lineHeight;
		if (slots.length > 1) {
			GameHud.drawMarker(centerX - arrowOffset, centerY, 10, 2);
			GameHud.drawMarker(centerX + arrowOffset, centerY, 6, 0);
		}
		ClipHelper.popClip();
	}

	public static void update(int delta) {
		if (!active) {
			return;
		}
		// A drag counts once per gesture. After more than 2 pixels it queues key 64 for a
		// rightward drag or 32 for a leftward one, and sets scrolled, which blocks further drag
		// keys until release.
		if (PointerInput.pressed) {
			dragActive = true;
			dragStartX = PointerInput.pointerX;
		} else if (PointerInput.dragged && dragActive && !scrolled) {
			int dragDelta = PointerInput.pointerX - dragStartX;
			if (Math.abs(dragDelta) > 2) {
				if (dragDelta > 0) {
					SoftkeyHandler.addPendingKey(64);
				} else {
					SoftkeyHandler.addPendingKey(32);
				}
				dragStartX += dragDelta;
				scrolled = true;
			}
		}
		// A release with no drag and no pending keys, in the lower half of the screen, queues key
		// 16; scrolled is then cleared for the next gesture.
		if (PointerInput.released) {
			if (!scrolled && SoftkeyHandler.pendingKeyFlags == 0
					&& PointerInput.pointerY > GameMain.screenHeight / 2) {
				SoftkeyHandler.addPendingKey(16);
			}
			scrolled = false;
		}
		// Key 32 steps forward and key 64 steps back, both wrapping. With three entries, stepping
		// back from 0 gives 2.
		if (SoftkeyHandler.isPrevKeyFlagSet(32)) {
			selectedIndex++;
			if (selectedIndex >= slots.length) {
				selectedIndex = 0;
			}
			refreshLabels();
		}
		if (SoftkeyHandler.isPrevKeyFlagSet(64)) {
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = slots.length - 1;
			}
			refreshLabels();
		}
	}

	/**
	 * Measures slot 0 first, since its height in bounds[5] sets the vertical
	 * layout.
	 */
	public static void init() {
		font = GameFlow.menuFont;
		lineHeight = font.getHeight();
		lineSpacing = GameHud.getTitleBarHeight();
		getSlot(0).measureBounds();
		// Example: with slot height 20, side border 4, title bar 16 and line height 12, baseY is 4
		// + 16 + 5 + 40 = 65 and textY is 65 + 20 + 3 = 88.
		baseY = GameHud.getSideBorderWidthAlt() + lineSpacing+ 5
				+ (lastSlot.bounds[5] << 1);
		baseY += 0;
		centerX = GameMain.screenWidth / 2;
		centerY = baseY;
		textX = GameMain.halfScreenWidth;
		textY = baseY + lastSlot.bounds[5]
				+ (lineHeight >> 2);
		textY += 0;
		baseSpacing = lastSlot.bounds[5];
		// getSlot(0) may have positioned the slot while centerX and centerY were still unset, so
		// its position is set again now that they are known.
		getSlot(0).setPosition(centerX, centerY);
	}
}
