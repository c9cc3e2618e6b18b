/**
 * A single, fully static text box that shows one message at a time. open lays out the box and text
 * area from a rectangle, wraps the text into lines and works out how many fit. draw paints the
 * visible window of lines starting at scrollOffset, with up and down markers when lines are
 * hidden. handleInput scrolls by keys or vertical drags and closes on a tap that did not scroll,
 * and update also closes on three key flags. A new open replaces every field, so any dialog
 * already showing is overwritten.
 */
public class MessageDialog implements Component, Panel
{
	public static boolean active;

	public static String text;
	public static String title;
	public static BitmapFont font;

	public static int lineHeight;

	public static int boxX;
	public static int boxY;
	public static int boxWidth;
	public static int boxHeight;

	public static int textX;
	public static int textY;
	public static int textWidth;
	public static int textAreaHeight;

	public static int visibleLines;
	public static int scrollOffset;
	public static int lineCount;

	/**
	 * The text split into lines. [0] = the whole text, [1] = indices, [2] =
	 * lengths.
	 */
	public static char[][] lines;

	/** used to track drag movement */
	public static int dragStartX;
	/** used to track drag movement */
	public static int dragStartY;
	public static boolean dragging;

	public static boolean touched;
	public static boolean scrolled;

	/**
	 * Used to display stuff like hints.
	 */
	public static void show(String text, String title, BitmapFont font)
	{
		// Leaves a 20 px margin on the left and right, 40 px at the top and 58 px at the bottom;
		// e.g. a 240x320 canvas gives a 200x222 box at (20, 40).
		open(text, title, font, 20, 40, GameMain.canvas.getWidth() - 40, GameMain.canvas.getHeight() - 40 - 58);
	}

	public static void paint()
	{
		draw();
	}

	public static boolean isActive()
	{
		return active;
	}

	public static void update(int deltaTime)
	{
		handleInput(deltaTime);
		
		// handleInput runs first, so a key scroll in this frame still applies before any of these
		// flags close the dialog.
		if( SoftkeyHandler.isPrevKeyFlagSet(16) ||
			SoftkeyHandler.isPrevKeyFlagSet(4194304)  ||
			SoftkeyHandler.isPrevKeyFlagSet(2097152)
		)
			active = false;
	}

	public static void init()
	{
		font = GameFlow.menuFont;
		lineHeight = font.getHeight();
	}

	public static void open(String text, String title, BitmapFont font, int x, int y, int width, int height)
	{
		SubsystemDispatcher.resetLoaded();
		active = true;
		MessageDialog.text = text;
		MessageDialog.title = title;
		MessageDialog.font = font;
		lineHeight = font.getHeight();
		boxX = x;
		boxY = y;
		boxWidth = width;
		boxHeight = height;
		// Space for a title bar is reserved only when a title is given; both textY and
		// textAreaHeight depend on it.
		final int titleBarHeight = title == null ? 0 : GameHud.getTitleBarHeight();
		textX = boxX + 5;
		textY = boxY + titleBarHeight + 5;
		textWidth = boxWidth - 10;
		// The 10 px covers the 5 px padding above and below, matching the 5 px insets of textX and
		// textY.
		textAreaHeight = boxHeight - GameHud.getFooterHeight(false) - titleBarHeight - 10;
		lines = MessageDialog.font.wrapText(text, textWidth);
		// The number of wrapped lines is the length of the index row.
		lineCount = lines[1].length;
		int h = textAreaHeight;
		visibleLines = h / MessageDialog.font.getHeight();
		visibleLines = Math.min(visibleLines, lineCount);
		// When not all lines fit, 30 px is kept for the markers and the fit is recomputed; e.g. a
		// 160 px area with a 16 px font fits 10 lines, but with 14 lines it drops to 130 / 16 = 8.
		if (visibleLines < lineCount)
		{
			// subtract space for the arrows
			h -= 30;
			visibleLines = h / MessageDialog.font.getHeight();
			visibleLines = Math.min(visibleLines, lineCount);
		}
		// The tap flags are cleared, so a release without a new press in this dialog does not
		// close it.
		scrollOffset = 0;
		touched = false;
		scrolled = false;
	}

	public static void handleInput(int deltaTime)
	{
		if (!active) return;
		// handle scrolling...
		if (SoftkeyHandler.isPrevKeyFlagSet(256))
		{
			scrollOffset--;
			scrollOffset = Math.max(0, scrollOffset);
		}
		else if (SoftkeyHandler.isPrevKeyFlagSet(128))
		{
			scrollOffset++;
			// The upper clamp keeps the last window ending on the last line.
			scrollOffset = Math.min(scrollOffset, lineCount-visibleLines);
		}
			
		if (PointerInput.pressed)
		{
			// Any press arms tap-to-close, but only a press inside the box starts a drag.
			touched = true;
			// if we pressed within the text box, we might scroll
			if (SubsystemDispatcher.inRect(PointerInput.pointerX, PointerInput.pointerY, boxX, boxY, boxWidth, boxHeight))
			{
				dragStartX = PointerInput.pointerX;
				dragStartY = PointerInput.pointerY;
				dragging = true;
			}
			else dragging = false;
		}
		else if (PointerInput.dragged)
		{
			// Dragging scrolls only while some lines are hidden.
			if (dragging && visibleLines != lineCount)
			{
				// scroll one line per font height dragged
				int dy = PointerInput.pointerY - dragStartY;
				if (Math.abs(dy) > font.getHeight())
				{
					scrolled = true;
					if (dy > 0)
					{
						scrollOffset--;
						scrollOffset = Math.max(0, scrollOffset);
					}
					else
					{
						scrollOffset++;
						scrollOffset = Math.min(scrollOffset, lineCount-visibleLines);
					}
					// dy / |dy| is +1 or -1, so the anchor moves one font height per step; e.g.
					// with a 16 px font, a 20 px drag down scrolls up one line and leaves 4 px
					// toward the next step.
					dragStartY += dy / Math.abs(dy) * font.getHeight();
				}
			}
		}
		// if we got touched and released again without scrolling, then we close the dialog
		if (PointerInput.released)
		{
			// The dialog closes only if it saw the press and no scroll step happened since then;
			// both flags are cleared on every release.
			if (touched && !scrolled)
			{
				active = false;
			}
			touched = false;
			scrolled = false;
		}
	}

	public static void draw()
	{
		if (!active) return;
		GameHud.drawCompactDialog(boxX, boxY, boxWidth, boxHeight,  true, title, ResourceLoader.getString(570360163));
		// text
		int x = textX + (textWidth >> 1);
		int y = textY;
		// The top marker appears only after scrolling past the first line, and hidden lines push
		// the text down 15 px, half of the 30 px reserved in open.
		if (scrollOffset != 0)
			GameHud.drawMarkers(x, y, 17, 6);
		if (visibleLines < lineCount)
			y += 15;
		final char[] a = lines[0];
		final char[] indices = lines[1];
		final char[] lengths = lines[2];
		for (int i = scrollOffset; i < scrollOffset + visibleLines; i++)
		{
			font.drawCharsClipped(a, indices[i], lengths[i], x, y, textX, textY, textWidth, textAreaHeight, 17);
			y += lineHeight;
		}
		// The bottom marker shows only while lines remain below the window.
		if (visibleLines < lineCount && scrollOffset + visibleLines != lineCount)
			GameHud.drawMarkers(x, y + (15 + GameMain.textboxArrowOffset), 33, 5);
	}
}
