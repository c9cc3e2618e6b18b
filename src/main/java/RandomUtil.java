/*
 * Shared helpers: a time-seeded generator scaled into a range, a binary search on masked values,
 * and a sleep that clears the main thread reference if Thread.sleep throws.
 */
import java.util.Random;

public class RandomUtil
{
	public static Random random = new Random(System.currentTimeMillis());

	public static int randomInRange(int min, int max)
	{
		// For max > min, gives a value from min up to max - 1; e.g. (0, 13) divides by 165191050,
		// giving 0 to 12.
		return min == max ? min : min + Math.abs(random.nextInt()) / (Integer.MAX_VALUE / (max - min) + 1);
	}

	public static int binarySearch(int[] a, int key, int mask, int toIndex)
	{
		// A negative mask compares all bits and a negative toIndex searches the whole array, which
		// must be sorted by masked value.
		if (mask < 0) mask = -1;
		if (toIndex < 0) toIndex = a.length - 1;

		int fromIndex = 0;
		key &= mask;
		while (fromIndex <= toIndex)
		{
			int mid = (fromIndex + toIndex) >> 1;
			int midValue = a[mid] & mask;
			if (key < midValue)
				toIndex = mid - 1;
			else if (key > midValue) fromIndex = mid + 1;
			else return mid; // Key found
		}
		return -1; // Key not found.
	}

	public static void sleep(long millis)
	{

		try
		{
			Thread.sleep(millis);
		}
		catch (Exception e)
		{
			GameMain.mainThread = null;
		}
	}

}
