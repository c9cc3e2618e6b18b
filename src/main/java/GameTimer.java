/**
 * Keeps one global clock and draws it as two zero-padded numbers in a 78-pixel status bar. The
 * clock either counts hours and minutes up or counts an hours-and-seconds value down. update
 * advances it by a delta in the same units as period and stores the pair to show in displayLeft
 * and displayRight, which formatTime and draw read. setPeriod must be called with a positive value
 * before update, since update divides by period.
 */
public class GameTimer implements Component {
    private static int hours = 0;
    private static int minutes = 0;
    private static int originX = 0;
    private static int originY = 0;
    private static int displayLeft = 0;
    private static int displayRight = 0;
    private static int countdownSeconds = 0;
    private static boolean countingDown = false;
    private static BitmapFont font;
    private static int elapsed = 0;
    private static int period;

    public GameTimer() {

    }

    public static void init() {
        font = GameFlow.captionFont;
        displayLeft = 0;
        displayRight = 0;
    }

    public static int getX() {
        return originX;
    }

    public static int getY() {
        return originY;
    }

    public static void setCountingDown(boolean countingDown) {
        GameTimer.countingDown = countingDown;
    }

    public static void setHours(int hours) {
        GameTimer.hours = hours;
    }

    public static void setMinutes(int minutes) {
        GameTimer.minutes = minutes;
    }

    public static void setSeconds(int seconds) {
        GameTimer.countdownSeconds = seconds;
    }

    public static int getHeight() {
        return 37;
    }

    public static int getWidth() {
        return 78;
    }

    public static void setOrigin(int originX, int originY) {
        GameTimer.originX = originX;
        GameTimer.originY = originY;
    }

    public static String formatTime() {
        // Values under 10 get a leading zero, so 5 and 7 give "05:07".
        String hoursText = displayLeft < 10 ? new StringBuffer().append("0").append(displayLeft).toString() : String.valueOf(displayLeft);
        String minutesText = displayRight < 10 ? new StringBuffer().append("0").append(displayRight).toString() : String.valueOf(displayRight);
        return new StringBuffer().append(hoursText).append(":").append(minutesText).toString();
    }

    public static void draw() {
        if (HuntingGame.state == 109) {
            // In game state 109 the bar is shifted right by GameMain.nokiaGOffset. The text sits
            // at the bar's middle, 39 of its 78 pixels.
            GameHud.drawStatusBar(originX + GameMain.nokiaGOffset, originY, 78);
            font.drawStringAligned(formatTime(), originX + 39 + GameMain.nokiaGOffset, originY + 18, 3);
        } else {
            GameHud.drawStatusBar(originX, originY, 78);
            font.drawStringAligned(formatTime(), originX + 39, originY + 18, 3);
        }
    }

    public static void setPeriod(int period) {
        GameTimer.period = period;
        // Resetting elapsed drops any partial period left over from before.
        elapsed = 0;
    }

    public static void update(int delta) {
        elapsed += delta;
        if (countingDown) {
            // Each whole period removes one second and the remainder carries over. With period
            // 1000 and elapsed 2500, two seconds go and 500 remains.
            if (elapsed >= period) {
                countdownSeconds -= elapsed / period;
                elapsed %= period;
            }
            // Below zero, one hour is borrowed and the seconds restart at 59. With no hours left,
            // the display is pinned at 00:00 and countdownSeconds stays negative.
            if (countdownSeconds < 0) {
                if (hours == 0) {
                    displayLeft = 0;
                    displayRight = 0;
                    return;
                }
                hours--;
                countdownSeconds = 59;
            }
            // In the last hour, under 9 seconds, the right number becomes (period - elapsed) /
            // 100. With period 1000 and elapsed 300 it shows 7.
            if (hours == 0 && countdownSeconds < 9) {
                displayLeft = countdownSeconds;
                displayRight = (period - elapsed) / 100;
            } else {
                displayLeft = hours;
                displayRight = countdownSeconds;
            }
        } else {
            if (elapsed >= period) {
                minutes += elapsed / period;
                elapsed %= period;
            }
            // Whole periods add minutes and every 60 minutes roll into hours, so 125 minutes
            // become 2 hours and 5 minutes.
            if (minutes >= 60) {
                hours += minutes / 60;
                minutes %= 60;
            }
            displayLeft = hours;
            displayRight = minutes;
        }
    }

    public static int getHours() {
        return hours;
    }

    public static int getMinutes() {
        return minutes;
    }

    public static int getLeft() {
        return displayLeft;
    }

    public static int getRight() {
        return displayRight;
    }
}
