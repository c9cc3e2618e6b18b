import java.io.DataInputStream;
import java.io.IOException;

public class StreamUtil
{
	/**
	 * Reads exactly n bytes.
	 */
	public static byte[] readBytes(DataInputStream in, int n) throws IOException
	{
		byte[] bytes = new byte[n];
		// readFully throws EOFException if the stream ends before n bytes.
		in.readFully(bytes);
		return bytes;
	}

	/**
	 * Reads an int list: a count, then that many ints.
	 */
	public static int[] readInts(DataInputStream in) throws IOException
	{
		// A negative count throws NegativeArraySizeException; zero gives an empty array.
		int[] values = new int[in.readInt()];
		for (int i = 0; i < values.length; i++)
		{
			values[i] = in.readInt();
		}
		return values;
	}
}
