/**
 * Shows and scrolls a numbered list of scores. showScores and showScoresAt format every score as
 * one numbered line and pass the text to TextBox, without using names, position or size.
 * updateScroll and drawScores drive a separate list whose layout, row counts and scores come from
 * the public static fields, and both do nothing unless active is true. Each key press, or each
 * font height of pointer drag, moves scrollOffset by one row, kept between 0 and rowCount minus
 * visibleRows.
 */
public class HighScoreMenu {
    public static boolean active;
    public static int[] scores;
    public static BitmapFont font;
    public static String title;
    public static int listLeft;
    public static int listTop;
    public static int listWidth;
    public static int listHeight;
    public static int visibleRows;
    public static int scrollOffset;
    public static int rowCount;
    public static int dragStartX;
    public static int dragStartY;
    public static boolean dragging;

    public static void init() {
    }

    public static void showScores(String[] names, int[] scores, String title, BitmapFont font) {
        showScoresAt(names, scores, title, font, 0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }

    public static void showScoresAt(String[] names, int[] scores, String title, BitmapFont font, int x, int y, int w, int h) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < scores.length; i++) {
            // Example: scores {50, 20} give lines starting "1. 50 " and "2. 20 ", each ending with
            // the same resource string and a newline.
            buf.append((String.valueOf(i + 1) + ". " + String.valueOf(scores[i]) + " " + ResourceLoader.getString(570360446) + "\n"));
        }
        TextBox.show(buf.toString(), title, font);
    }

    public static void updateScroll(int dt) {
        if (!active) {
            return;
        }

        if (SoftkeyHandler.isPrevKeyFlagSet(256)) {
            scrollOffset--;
            scrollOffset = Math.max(0, scrollOffset);
        } else if (SoftkeyHandler.isPrevKeyFlagSet(128)) {
            scrollOffset++;
            scrollOffset = Math.min(scrollOffset, rowCount - visibleRows);
        }

        if (PointerInput.pressed) {
            if (SubsystemDispatcher.inRect(PointerInput.pointerX, PointerInput.pointerY, listLeft, listTop, listWidth, listHeight)) {
                dragStartX = PointerInput.pointerX;
                dragStartY = PointerInput.pointerY;
                dragging = true;
            } else {
                dragging = false;
            }
        } else if (PointerInput.dragged && dragging && (visibleRows != rowCount)) {
            int dy = PointerInput.pointerY - dragStartY;
            // A drag moves one row per font height of pointer travel; dragging down (positive dy)
            // scrolls toward the top.
            if (Math.abs(dy) > font.getHeight()) {
                if (dy > 0) {
                    scrollOffset--;
                    scrollOffset = Math.max(0, scrollOffset);
                } else {
                    scrollOffset++;
                    scrollOffset = Math.min(scrollOffset, rowCount - visibleRows);
                }
                // dy divided by its absolute value is its sign, so the start shifts one font
                // height toward the pointer: height 10, dy 25 scrolls one row and leaves 15 for
                // the next tick.
                dragStartY += (dy / Math.abs(dy)) * font.getHeight();
            }
        }
    }

    public static void drawScores() {
        if (!active) {
            return;
        }

        int yPos = listTop;
        int xPos = listWidth >> 1;
        int arrowHeight = 17;
        int itemHeight = font.getHeight();

        ClipHelper.resetClip();
        ClipHelper.clear(0x00);
        GameHud.drawMessagePanel("High scores");

        // Center the list vertically if all items fit
        if (visibleRows == rowCount) {
            // Example: listHeight 200, no title, itemHeight 10, 3 rows: content is 30 + 2 * 15 =
            // 60, so yPos moves down (200 - 60) / 2 = 70.
            yPos += (listHeight - (((title != null) ? itemHeight : 0) + 30 + ((visibleRows - 1) * (itemHeight + 5)))) >> 1;
        }

        if (scrollOffset != 0) {
            GameHud.drawMarker(xPos, yPos, arrowHeight, 6);
        }
        yPos += 15;
        // Reads scores from scrollOffset through scrollOffset + visibleRows - 1, so the array must
        // hold that many entries.
        for (int i = scrollOffset; i < scrollOffset + visibleRows; i++) {
            font.drawStringAligned((scores[i] + ""), 100, yPos, 24);
            yPos += itemHeight;
            if (i != (scrollOffset + visibleRows - 1)) // No padding after last row
            {
                yPos += 5;
            }
        }
        // The lower marker appears only when rows remain below the last visible one.
        if (visibleRows < rowCount && ((scrollOffset + visibleRows) != rowCount)) {
            GameHud.drawMarker(xPos, yPos, arrowHeight, 5);
        }
    }

}
