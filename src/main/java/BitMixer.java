public class BitMixer {
	/**
	 * Combines bits of transform with a shift amount of spriteTransform/4 and XORs the result into
	 * spriteTransform.
	 */
	public static int mixBits(int transform, int spriteTransform) {
		int bit2 = transform & 4;
		int a = bit2 | ((transform << (spriteTransform >> 2)) & 2);
		int b = (transform >> (spriteTransform >> 2)) & 1;
		int mixed = b | a;
		return spriteTransform ^ mixed;
	}
}
