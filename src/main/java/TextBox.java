/**
 * Shows one scrollable, word-wrapped text panel at a time, with all state static. showAt stores
 * the text and box, derives the inner text rectangle from GameHud border sizes, wraps the text and
 * works out how many lines fit, reserving space for scroll arrows when not all do. update scrolls
 * by soft keys or pointer drags and turns a plain tap into a pending key, and render draws the
 * panel, the visible slice of lines and the arrows.
 */
public class TextBox implements Component {
    public static boolean visible;
    public static String text;
    public static String title;
    public static String footer;
    public static BitmapFont font;
    public static int fontHeight;
    public static int x;
    public static int y;
    public static int width;
    public static int height;
    public static int textX;
    public static int textY;
    public static int textWidth;
    public static int textAreaHeight;
    public static int visibleLines;
    /**
     * First line shown; update keeps it between 0 and lineCount - visibleLines.
     */
    public static int scrollOffset;
    public static int lineCount;
    /**
     * From wrapText: lines[0] holds the characters, lines[1] each line's start and lines[2] each
     * line's length, all stored as chars.
     */
    public static char[][] lines;
    public static int dragStartX;
    public static int dragStartY;
    public static boolean dragging;
    public static boolean pressed;
    public static boolean scrolled;
    private static int arrowOffset;

    public static void init() {
        font = GameFlow.menuFont;
        fontHeight = font.getHeight();
    }

    public static void show(String text, String title, BitmapFont font) {
        showAt(text, title, null, font, 0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }

    public static void show(String text, String title, String footer, BitmapFont font) {
        showAt(text, title, footer, font, 0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }

    public static void showAt(String text, String title, String footer, BitmapFont font, int x, int y, int width, int height) {
        SubsystemDispatcher.resetLoaded();
        visible = true;
        TextBox.text = text;
        TextBox.title = title;
        TextBox.footer = footer;
        TextBox.font = font;
        fontHeight = font.getHeight();
        TextBox.x = x;
        TextBox.y = y;
        TextBox.width = width;
        TextBox.height = height;
        int titleBarHeight = title == null ? 0 : GameHud.getTitleBarHeight();
        textX = TextBox.x + GameHud.getSideBorderWidth() + 5;
        textY = TextBox.y + GameHud.getSideBorderWidthAlt() + titleBarHeight + 5;
        // Both side borders plus 5 pixels of padding on each side.
        textWidth = TextBox.width - GameHud.getSideBorderWidth() * 2 - 10;
        textAreaHeight = TextBox.height - GameHud.getSideBorderWidthAlt() - GameHud.getFooterHeight(false) - titleBarHeight - 10;
        lines = TextBox.font.wrapText(text, textWidth);
        lineCount = lines[1].length;
        int availableHeight = textAreaHeight;
        // Example: a 200-pixel area with a 16-pixel font fits 12 lines; with 20 lines that is too
        // few, so 30 pixels come off and 170/16 gives 10.
        visibleLines = availableHeight / TextBox.font.getHeight();
        visibleLines = Math.min(visibleLines, lineCount);
        if (visibleLines < lineCount) {
            // leave room for the scroll arrows
            availableHeight -= 30;
            visibleLines = availableHeight / TextBox.font.getHeight();
            visibleLines = Math.min(visibleLines, lineCount);
        }

        scrollOffset = 0;
        pressed = false;
        scrolled = false;
        // Shifts the lower arrow vertically in render; a missing property gives 0.
        arrowOffset = Integer.parseInt(GameMain.getProperty("Glu-Textbox-bottom-arrow-offset", "0"));
    }

    public static void update(int frame) {
        if (visible) {
            // Flags 256 and 128 scroll two lines up or down per update.
            if (SoftkeyHandler.isPrevKeyFlagSet(256)) {
                scrollOffset -= 2;
                scrollOffset = Math.max(0, scrollOffset);
            } else if (SoftkeyHandler.isPrevKeyFlagSet(128)) {
                scrollOffset += 2;
                scrollOffset = Math.min(scrollOffset, lineCount - visibleLines);
            }

            int deltaY;
            // A press outside the box still sets pressed, but only a press inside arms dragging.
            if (PointerInput.pressed) {
                pressed = true;
                if (SubsystemDispatcher.inRect(PointerInput.pointerX, PointerInput.pointerY, x, y, width, height)) {
                    dragStartX = PointerInput.pointerX;
                    dragStartY = PointerInput.pointerY;
                    dragging = true;
                } else {
                    dragging = false;
                }
            } else if (PointerInput.dragged && dragging && visibleLines != lineCount) {
                deltaY = PointerInput.pointerY - dragStartY;
                // Each step past one font height scrolls one line and moves dragStartY by one font
                // height, so with a 16-pixel font a 40-pixel downward drag scrolls back twice over
                // two updates and leaves 8 pixels pending.
                if (Math.abs(deltaY) > font.getHeight()) {
                    scrolled = true;
                    if (deltaY > 0) {
                        --scrollOffset;
                        scrollOffset = Math.max(0, scrollOffset);
                    } else {
                        ++scrollOffset;
                        scrollOffset = Math.min(scrollOffset, lineCount - visibleLines);
                    }

                    dragStartY += deltaY / Math.abs(deltaY) * font.getHeight();
                }
            }

            if (PointerInput.released) {
                // a tap without scrolling confirms the text box
                if (pressed && !scrolled && SoftkeyHandler.pendingKeyFlags == 0) {
                    SoftkeyHandler.addPendingKey(16);
                }

                pressed = false;
                scrolled = false;
            }

        }
    }

    public static void render() {
        if (visible) {
            GameHud.drawTitledPanel(x, y, width, height, title, footer);
            GameHud.drawHeaderStrip(x, y, width, height);
            int centerX = textX + (textWidth >> 1);
            int lineY = textY;
            // The upper arrow shows once the text is scrolled, with anchor 17, TOP|HCENTER.
            if (scrollOffset != 0) {
                GameHud.drawMarkers(centerX, lineY, 17, 6);
            }

            if (visibleLines < lineCount) {
                // Half of the 30 pixels reserved in showAt sits above the text.
                lineY += 15;
            }

            char[] chars = lines[0];
            char[] starts = lines[1];
            char[] lengths = lines[2];

            for(int line = scrollOffset; line < scrollOffset + visibleLines; ++line) {
                // Lines are centred on centerX and clipped to the text rectangle.
                font.drawCharsClipped(chars, starts[line], lengths[line], centerX, lineY, textX, textY, textWidth, textAreaHeight, 17);
                lineY += fontHeight;
            }

            // The lower arrow shows while lines remain below the last visible one; anchor 33 is
            // BOTTOM|HCENTER.
            if (visibleLines < lineCount && scrollOffset + visibleLines != lineCount) {
                GameHud.drawMarkers(centerX, lineY + (15 + arrowOffset), 33, 5);
            }

        }
    }

    public static void reset() {
        // Rebuilds the layout from the stored values, which also puts scrollOffset back to 0.
        showAt(text, title, footer, font, x, y, width, height);
    }
}
