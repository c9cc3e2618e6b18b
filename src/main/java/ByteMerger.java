/**
 * Copies a into a same-length array, then overlays b starting at index 41.
 */
public class ByteMerger {
	private static int[] scratch = new int[3];

	public static byte[] mergeBytes(byte[] a, byte[] b) {
		byte[] result = new byte[a.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, 41, b.length);
		return result;
	}
}
