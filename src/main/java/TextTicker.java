/**
 * Shows a loading-style message: show resets SubsystemDispatcher's loaded state and stores the
 * text, font and position. tick adds the elapsed time, and each time 200 is reached it resets the
 * timer and moves the dot count one step through 0 to 3, wrapping back to 0. draw clears the
 * screen only when the centered flag is set, always centers the text horizontally at textY, and
 * then draws dotFrame dots after it. Each dot is spaced by the dot width plus 2.
 */
public class TextTicker {
    public static boolean active;
    public static String text;
    public static BitmapFont font;
    public static int percent;
    public static int textY;
    public static boolean centered;
    private static int dotFrame;
    private static int frameTimer;
    private static char[] dotChars = {'.'};

    public static void init() {
    }

    public static void show(String text, BitmapFont font, int textY, boolean centered) {
        SubsystemDispatcher.resetLoaded();
        active = true;
        TextTicker.text = text;
        TextTicker.font = font;
        TextTicker.textY = textY;
        TextTicker.centered = centered;
        frameTimer = 0;
        dotFrame = 0;
    }

    public static void tick(int elapsed) {
        if (active) {
            frameTimer += elapsed;
            if (frameTimer >= 200) {
                frameTimer = 0;
                dotFrame = (dotFrame + 1) % 4;
            }

        }
    }

    public static void draw() {
        if (active) {
            if (centered) {
                ClipHelper.clear(0);
            }

            int textWidth = font.stringWidth(text);
            int dotWidth = font.charArrayWidth(dotChars);
            int textX = GameMain.screenWidth - font.stringWidth(text) >> 1;
            font.drawStringAligned(text, textX, textY, 20);
            int dotX = textX + (textWidth + 1);

            for(int dot = 0; dot < dotFrame; ++dot) {
                font.drawCharsAligned(dotChars, dotX, textY, 20);
                dotX += dotWidth + 2;
            }

        }
    }
}
