/**
 * Fixed-point helpers with 10 fractional bits, so 1024 stands for 1. Conversions shift the
 * magnitude and restore the sign, truncating toward zero: -1536 becomes -1, not the -2 a plain
 * shift gives. Products widen to long first: 2048 times 1536 is 3145728, shifted to 3072. The bit
 * helpers count, test, clear and thin set bits.
 */
public class FixedMath {
	public static int fromFixed(int x) {
		int negative = 0;
		if (x < 0) {
			negative = 1;
			x = -x;
		}
		int result = x >> 10;
		if (negative != 0) {
			result = -result;
		}
		return result;
	}

	public static int toUnsignedByte(int s) {
		return s < 0 ? s + 256 : s;
	}

	public static int toFixed(int x) {
		int negative = 0;
		if (x < 0) {
			negative = 1;
			x = -x;
		}
		int result = x << 10;
		if (negative != 0) {
			result = -result;
		}
		return result;
	}

	public static int multiplyFixed(int a, int b) {
		return (int) (((long) a * (long) b) >> 10);
	}

	public static final int divideFixed(int a, int b) {
		return (int) ((((long) a) << 10) / b);
	}

	static int multiplyFixedSafe(int a, int b) {
		return (int) (((long) a * (long) b) >> 10);
	}

	public static int bitCount(int x) {
		int count = 0;
		for (int i = 0; i < 32; i++) {
			if (isBitSet(x, i)) {
				count++;
			}
		}
		return count;
	}

	public static boolean isBitSet(int x, int bit) {
		return (x & (1 << bit)) > 0;
	}

	/**
	 * Counts down from count over each set bit and clears every bit whose countdown value differs
	 * from the random target, so count must equal the number of set bits.
	 */
	public static int keepRandomBit(int x, int count) {
		if (count == 1) {
			return x;
		}
		int target = RandomUtil.randomInRange(0, count);
		for (int i = 0; i < 31; i++) {
			if (isBitSet(x, i)) {
				int remaining = count - 1;
				count = remaining;
				if (target != remaining) {
					x = clearBit(x, i);
				}
			}
		}
		return x;
	}

	public static int clearBit(int x, int bit) {
		return x & (~(1 << bit));
	}

	public static int scale102(int x) {
		return x * 102;
	}
}
