/**
 * Shows one animated compass arrow that points in a direction picked at random. init loads
 * character set 9, builds the AnimationPlayer, and calls reset, which draws a delay between 2000
 * and 10000 ms, stamps the current time, picks a direction flag and plays the arrow sequence for
 * that flag's angle. All state is static and shared, so init is guarded to run only once, and
 * setPosition and draw use arrow, so they need init to have run first.
 */
public class CompassIndicator {
    private static AnimationPlayer arrow;
    /**
     * Single-bit flag; getDirectionAngle maps the values 1 through 128 to angles.
     */
    private static int direction = 0;
    private static boolean initialized = false;
    /**
     * Milliseconds, compared with the time elapsed since lastTime in update.
     */
    private static int delay = 0;
    private static long lastTime = 0L;
    private static int width;
    private static int height;

    public static void init() {
        if (!initialized) {
            SpriteDataLoader.loadCharacterSet(9, 0);
            arrow = new AnimationPlayer(9, 0);
            // reset uses arrow, so it must follow the constructor; it also starts the first
            // sequence.
            reset();
            arrow.setPosition(0, 0);
            initialized = true;
            // measureBounds fills the shared AnimationPlayer.bounds array, whose entries 4 and 5
            // are cached here as the arrow's width and height.
            arrow.measureBounds();
            width = AnimationPlayer.bounds[4];
            height = AnimationPlayer.bounds[5];
        }
    }

    public static void setPosition(int x, int y) {
        arrow.setPosition(x, y);
    }

    public static int getWidth() {
        // Stays 0 until init has run.
        return width;
    }

    public static void update(int frame) {
        if (System.currentTimeMillis() - lastTime > delay) {
        }

    }

    /**
     * Any direction value not listed, including 0, yields angle 0.
     */
    public static int getDirectionAngle() {
        int angle = 0;
        switch(direction) {
        case 1:
            angle = 0;
            break;
        case 2:
            angle = 180;
            break;
        case 4:
            angle = 45;
            break;
        case 8:
            angle = 135;
            break;
        case 16:
            angle = 225;
            break;
        case 32:
            angle = 315;
            break;
        case 64:
            angle = 270;
            break;
        case 128:
            angle = 90;
        }

        return angle;
    }

    public static void draw() {
        arrow.draw();
    }

    /**
     * Passes the mask and its bit count to FixedMath.keepRandomBit; reset passes 63, whose set
     * bits are the flags 1 through 32.
     */
    private static int randomDirectionMask(int bits) {
        return FixedMath.keepRandomBit(bits, FixedMath.bitCount(bits));
    }

    private static void reset() {
        delay = RandomUtil.randomInRange(2000, 10000);
        lastTime = System.currentTimeMillis();
        direction = randomDirectionMask(63);
        setFrameForAngle(getDirectionAngle());
    }

    /**
     * Each 45 degree band selects one sequence, e.g. flag 8 gives 135, which falls in 135..179 and
     * plays sequence 5; angles below -45 or at 360 and above change nothing.
     */
    public static void setFrameForAngle(int angle) {
        if (angle >= -45 && angle < 45) {
            arrow.playSequence(2);
        } else if (angle >= 45 && angle < 90) {
            arrow.playSequence(3);
        } else if (angle >= 90 && angle < 135) {
            arrow.playSequence(4);
        } else if (angle >= 135 && angle < 180) {
            arrow.playSequence(5);
        } else if (angle >= 180 && angle < 225) {
            arrow.playSequence(6);
        } else if (angle >= 225 && angle < 270) {
            arrow.playSequence(7);
        } else if (angle >= 270 && angle < 315) {
            arrow.playSequence(0);
        } else if (angle >= 315 && angle < 360) {
            arrow.playSequence(1);
        }

    }
}
