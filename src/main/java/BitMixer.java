public class BitMixer {
	/**
	 * Combines bits of shift with a shift amount of mask/4 and XORs the result into mask.
	 */
	public static int mixBits(int shift, int mask) {
		int bit2 = shift & 4;
		int a = bit2 | ((shift << (mask >> 2)) & 2);
		int b = (shift >> (mask >> 2)) & 1;
		int mixed = b | a;
		return mask ^ mixed;
	}
}
