/**
 * Integer trigonometry in degrees using lookup tables, with sine and arcsine values scaled by
 * 1024. sin folds an angle into 0..90 and reads the lazily built sine table, cos shifts by 90,
 * asin clamps its input and reads a coarser arcsine table, and acos derives from asin. sqrt finds
 * an integer square root by Newton iteration.
 */
public class TrigMath {
    public static byte[] SIN_TABLE;
    public static int[] ASIN_TABLE;
    private static final long[] scratchA = new long[2];
    private static final long[] scratchB = new long[2];
    private static final long[] scratchC = new long[2];

    // sine of 0..90 degrees, stored as unsigned bytes scaled to 256
    public static void initSinTable() {
        SIN_TABLE = new byte[]{0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102, -99, -95, -92, -89, -85, -82, -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42, -39, -37, -35, -33, -30, -28, -26, -24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9, -8, -7, -6, -5, -4, -4, -3, -2, -2, -1, -1, -1, -1, -1, -1};
    }

    // arcsine in degrees for inputs 0..1024 sampled in 50 steps
    private static void initAsinTable() {
        ASIN_TABLE = new int[]{0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 21, 22, 23, 24, 26, 27, 28, 30, 31, 32, 34, 35, 36, 38, 39, 41, 42, 44, 46, 47, 49, 51, 53, 55, 57, 59, 61, 64, 66, 70, 73, 78, 90};
    }

    public static final int clamp(int value) {
        // Keeps asin's input inside the table's domain of -1024..1024.
        return value < -1024 ? -1024 : (value > 1024 ? 1024 : value);
    }

    // angle in degrees, result in fixed point where 1024 is 1.0
    public static final int sin(int angle) {
        // Example: sin(-210) sets negative, 210 folds to 150 with mirrored set, then to 30; table
        // entry 30 is negated twice, so the result is positive, matching the true value.
        boolean mirrored = false;
        boolean negative = false;
        if (angle < 0) {
            angle = -angle;
            negative = true;
        }

        while(angle >= 360) {
            angle -= 360;
        }

        if (angle > 180) {
            angle = 360 - angle;
            mirrored = true;
        }

        if (angle > 90 && angle <= 180) {
            angle = 180 - angle;
        }

        int index = angle * 90 / 90;
        int value;
        if (index < 90) {
            if (SIN_TABLE == null) {
                initSinTable();
            }

            // Angles 0 to 89 read the table; exactly 90 takes the constant 256 in the else branch.
            value = unsignedByte(SIN_TABLE[index]);
        } else {
            value = 256;
        }

        if (mirrored) {
            value *= -1;
        }

        if (negative) {
            value *= -1;
        }

        // Shifting by 2 turns the 256 scale into the 1024 scale.
        return value << 2;
    }

    public static final int cos(int angle) {
        return sin(angle + 90);
    }

    // input in fixed point where 1024 is 1.0, result in degrees
    public static final int asin(int value) {
        boolean negative = false;
        value = clamp(value);
        if (value < 0) {
            value *= -1;
            negative = true;
        }

        if (ASIN_TABLE == null) {
            initAsinTable();
        }

        // Maps 0..1024 onto indexes 0..50 of the 51-entry table, e.g. 512 gives 25600 >> 10 = 25.
        value = value * (ASIN_TABLE.length - 1) >> 10;
        int angle = ASIN_TABLE[value];
        if (negative) {
            angle *= -1;
        }

        return angle;
    }

    public static final int acos(int value) {
        // Relies on acos x = 90 - asin x, so results run from 0 to 180 degrees.
        return 90 - asin(value);
    }

    public static final int sqrt(int value) {
        if (value < 0) {
            // Negative input returns 65535 instead of a root.
            return 65535;
        } else if (value == 0) {
            return 0;
        } else {
            int scaled = value << 2;
            int seed = 1;

            int guess;
            int next;
            // Newton iteration on four times the input, halved at the end
            for(guess = scaled; guess > (next = (guess + scaled / guess) / 2); guess = next) {
            }

            // Example: value 10 gives 40, then guesses 20, 11, 7, 6, 6; the loop stops once the
            // guess no longer drops, and 6 >>> 1 returns 3.
            return next >>> 1;
        }
    }

    public static final int unsignedByte(byte value) {
        // Reads a signed byte as 0..255, e.g. -1 becomes 255.
        int result = value;
        if (result < 0) {
            result += 256;
        }

        return result;
    }
}
