/*
 * Loads game resources by integer id. Ids with bit 0x20000000 are entries inside aggregate files.
 * Their table of contents comes from loadTableOfContents, and the shared currentStream is read
 * forward only: it skips ahead to each entry's offset and reopens the file when an earlier entry
 * is needed. Other ids open a classpath file and may inflate it with ZLibInputStream. Ids whose
 * bits 0x1f000000 equal 0x06000000 are looked up in indexTable, which init fills, so init must run
 * first. openStreamRaw leaves resourceSize and decodedBuffer set for the caller to read straight
 * away, as loadBytes does.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import net.rim.device.api.compress.ZLibInputStream;

public class ResourceLoader
{
	/**
	 * Set to -1 by every openStreamRaw call; loadBytes reads exactly this many bytes only when it
	 * is zero or more.
	 */
	public static int resourceSize;
	public static boolean useStringIds;
	public static boolean loadingFlag;
	public static int loadIndex;
	public static int loadCount;
	public static boolean loadPaused;
	/**
	 * currentFileIndex is the aggregate file whose table is loaded, and currentFilePos is how far
	 * currentStream has read into it, counted from the start of the file; openStreamRaw compares
	 * entry offsets with it.
	 */
	public static int currentFileIndex;
	public static int currentFilePos;
	public static int[] resourceIds;
	public static int[] resourceOffsets;
	public static DataInputStream currentStream;
	/**
	 * Holds the bytes of the last aggregate entry opened; it is null after a plain classpath
	 * resource is opened, which tells loadBytes to read the stream instead.
	 */
	public static byte[] decodedBuffer;
	private static byte[] readBuffer = new byte[128];
	public static Hashtable cache = new Hashtable();
	public static String[] resourceNames;
	public static String[] resourceValues;
	public static int[] resourceFlags;
	/**
	 * Ids whose type bits equal 0x06000000 are replaced by indexTable[id & 0x7FFF].
	 */
	public static int[] indexTable;
	public static int currentIndex;

	/**
	 * Reads the table length and its ints, then an unsigned-byte count of name, value and flags
	 * triples.
	 */
	public static void init()
	{
		try
		{
			prepare();
			DataInputStream istream = openStreamRaw(538181938);
			indexTable = new int[istream.readInt()];
			for (int i = 0; i < indexTable.length; ++i)
			{
				indexTable[i] = istream.readInt();
			}

			int count = istream.readUnsignedByte();
			resourceNames = new String[count];
			resourceValues = new String[count];
			resourceFlags = new int[count];
			for (int i = 0; i < count; ++i)
			{
				resourceNames[i] = istream.readUTF();
				resourceValues[i] = istream.readUTF();
				resourceFlags[i] = istream.readInt();
			}

			closeStream(istream);
		}
		catch (IOException e)
		{
			reportError(e, "Cannot read INIT_DATA", 538181938);
		}
	}

	/**
	 * The scan starts at the last name and stops at a match or at index 0, so index 0 is chosen
	 * when no other name matches.
	 */
	public static void selectByName(String name)
	{
		if ("multi".equals(name))
		{
			currentIndex = -1;
		}
		else
		{
			currentIndex = resourceNames.length;

			while (--currentIndex > 0 && !resourceNames[currentIndex].equals(name))
			{
			}
		}

		reset();
	}

	/**
	 * After the cache check, the result comes from whatever state openStreamRaw left:
	 * decodedBuffer for an aggregate entry, otherwise the stream itself. Gives null if the stream
	 * can't be opened or reading fails.
	 */
	public static byte[] loadBytes(int resourceId)
	{
		if ((resourceId & 0x1f000000) == 100663296)
		{
			resourceId = indexTable[resourceId & 32767];
		}

		Object cached = getCached(resourceId);
		if (cached instanceof byte[])
		{
			return (byte[]) cached;
		}
		else
		{
			byte[] result = null;
			DataInputStream stream = openStreamRaw(resourceId);
			if (stream != null)
			{
				try
				{
					// The aggregate path has already read the whole entry, so the wrapping stream
					// only needs closing.
					if (decodedBuffer != null)
					{
						result = decodedBuffer;
						closeStream(stream);
					}
					else if (resourceSize >= 0)
					{
						result = StreamUtil.readBytes(stream, resourceSize);
					}
					else
					{
						// Length unknown: copy in 128-byte chunks until end of stream.
						ByteArrayOutputStream bos = new ByteArrayOutputStream();

						int readCount;
						while ((readCount = stream.read(readBuffer)) != -1)
						{
							bos.write(readBuffer, 0, readCount);
						}

						result = bos.toByteArray();
						bos.close();
						closeStream(stream);
					}

					putCached(resourceId, result);
				}
				catch (IOException e)
				{
					reportError(e, "Cannot get resource", resourceId);
				}
			}

			return result;
		}
	}

	public static DataInputStream openStream(int resourceId)
	{
		if ((resourceId & 0x1f000000) == 100663296)
		{
			resourceId = indexTable[resourceId & 32767];
		}

		return openStreamRaw(resourceId);
	}

	/**
	 * Resets resourceSize and decodedBuffer first, so callers never see values left over from a
	 * previous resource. An IOException gives null; an OutOfMemoryError is passed on.
	 */
	private static DataInputStream openStreamRaw(int resourceId)
	{
		resourceSize = -1;
		decodedBuffer = null;

		try
		{
			DataInputStream result;
			if ((resourceId & 0x20000000) != 0)
			{
				// Bits 16 to 23 name the aggregate file and bits 0 to 14 the entry; for 0x20030005
				// that is file 3, entry 5. File 255 means the file named by the low 15 bits of the
				// selected set's flags.
				int fileIndex = (resourceId & 16711680) >>> 16;
				int localId = resourceId & 32767;
				if (fileIndex == 255)
				{
					fileIndex = resourceFlags[currentIndex] & 32767;
				}

				if (fileIndex != currentFileIndex)
				{
					loadTableOfContents(fileIndex);
				}

				int idx;
				// Searches from the end of the table for an entry with the same low 15 bits.
				for (idx = resourceIds.length; --idx >= 0; )
				{
					if ((resourceIds[idx] & 32767) == localId)
					{
						break;
					}
				}

				int startOffset = resourceOffsets[idx];
				// resourceOffsets has one slot more than there are entries, so the last entry also
				// has an end; offsets 20 and 50 give a length of 30.
				int length = resourceOffsets[idx + 1] - startOffset;
				// The stream only moves forward, so an earlier entry needs the table reloaded,
				// which reopens the file just after its header.
				if (startOffset < currentFilePos)
				{
					loadTableOfContents(fileIndex);
				}

				int skipLen;
				// skip may skip fewer bytes than asked, so it is repeated until the gap is closed.
				for (skipLen = startOffset - currentFilePos; skipLen > 0; skipLen -= (int) currentStream.skip(skipLen))
				{
				}

				if (length == 0)
				{
					// An empty entry becomes a single zero byte, which getString turns into an
					// empty string.
					decodedBuffer = new byte[1];
				}
				else
				{
					decodedBuffer = StreamUtil.readBytes(currentStream, length);
				}

				result = new DataInputStream(new ByteArrayInputStream(decodedBuffer));
				// The stream now sits at the start of the next entry.
				currentFilePos = resourceOffsets[idx + 1];
			}
			else
			{
				// Plain resources are classpath files named by the lowercase hex of the low 15
				// bits; id 26 opens /1a.
				String resName = "/" + Integer.toHexString(resourceId & 32767);
				InputStream stream = ResourceLoader.class.getResourceAsStream(resName);
				// Listed ids have 8 bytes skipped before the rest is inflated.
				if (isCompressed(resourceId & 32767))
				{
					stream.skip(8L);
					stream = new ZLibInputStream(stream);
				}

				if (stream == null)
				{
					return null;
				}

				result = new DataInputStream(stream);
			}

			return result;
		}
		catch (IOException e)
		{
			return null;
		}
		catch (OutOfMemoryError error)
		{
			throw error;
		}
	}

	public static void closeStream(DataInputStream stream) throws IOException
	{
		stream.close();
	}

	/**
	 * Reads an aggregate header and leaves currentStream just past it. The header holds flags and
	 * a count, then a base id under flag 0x8000 (ids then run base, base+1, and so on). Otherwise
	 * each entry stores its own id. Each entry's offset takes 2 bytes, or 4 under flag 0x4000, and
	 * the header ends with a 4-byte end offset.
	 */
	public static void loadTableOfContents(int resourceId)
	{
		try
		{
			if (currentStream != null)
			{
				currentStream.close();
			}

			currentFileIndex = resourceId & 32767;
			// An id with only its low 15 bits set opens as a plain classpath file.
			currentStream = openStream(currentFileIndex);
			int flags = currentStream.readUnsignedShort();
			boolean hasRemap = (flags & 0x8000) != 0;
			boolean isCompressed = (flags & 16384) != 0;
			int aggregateCount = currentStream.readUnsignedShort();
			resourceIds = new int[aggregateCount];
			resourceOffsets = new int[aggregateCount + 1];
			// Header bytes before ids: 4 for flags and count, 2 per 2-byte offset and 4 for the
			// end offset. For 3 plain entries that is 4+6+4, and reading the ids below then brings
			// it to 20.
			currentFilePos = 4 + aggregateCount * 2 + 4;
			if (isCompressed)
			{
				currentFilePos += aggregateCount * 2;
			}

			int baseId = 0;
			if (hasRemap)
			{
				baseId = currentStream.readUnsignedShort();
				currentFilePos += 2;
			}

			for (int idx = 0; idx < aggregateCount; ++idx)
			{
				if (hasRemap)
				{
					resourceIds[idx] = baseId + idx;
				}
				else
				{
					resourceIds[idx] = currentStream.readUnsignedShort();
					currentFilePos += 2;
				}

				// Tags each id with its file index and the aggregate bit, so the ids loadKeyset
				// returns open as aggregate entries.
				resourceIds[idx] = resourceIds[idx] | (currentFileIndex << 16) | 0x20000000;
				if (isCompressed)
				{
					resourceOffsets[idx] = currentStream.readInt();
				}
				else
				{
					resourceOffsets[idx] = currentStream.readUnsignedShort();
				}
			}

			resourceOffsets[aggregateCount] = currentStream.readInt();
		}
		catch (IOException e)
		{
			reportError(e, "Aggregate TOC seems corrupt", resourceId);
		}
	}

	/**
	 * Ids 0 and 32767 give null. With useStringIds set, an aggregate id of file 255 returns its
	 * own decimal value. Otherwise the bytes are decoded as UTF-8 and cached; any failure is
	 * reported and gives null.
	 */
	public static String getString(int resourceId)
	{
		if (useStringIds && (resourceId & 0x20000000) != 0 && ((resourceId & 16711680) >>> 16) == 255)
		{
			return String.valueOf(resourceId);
		}
		else if (resourceId != 0 && resourceId != 32767)
		{
			try
			{
				byte[] data = loadBytes(resourceId);

				String s;
				if (data.length == 1 && data[0] == 0)
				{
					s = "";
				}
				else
				{
					s = new String(data, "UTF-8");
				}

				putCached(resourceId, s);
				return s;
			}
			catch (Exception e)
			{
				reportError(e, "Cannot read String", resourceId);
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Type 0x05000000 reads an int list from the resource; if that fails, the id comes back alone.
	 * Type 0x08000000 returns the tagged ids from that file's table.
	 */
	public static int[] loadKeyset(int resourceId)
	{
		if ((resourceId & 0x1f000000) == 83886080)
		{
			try
			{
				DataInputStream stream = openStream(resourceId);
				int[] keys = StreamUtil.readInts(stream);
				closeStream(stream);
				return keys;
			}
			catch (Exception e)
			{
				reportError(e, "Cannot load keyset", resourceId);
			}
		}

		if ((resourceId & 0x1f000000) == 134217728)
		{
			loadTableOfContents(resourceId);
			int[] ids = new int[resourceIds.length];
			// Copied because resourceIds is replaced on the next table load.
			System.arraycopy(resourceIds, 0, ids, 0, resourceIds.length);
			return ids;
		}
		else
		{
			return new int[] { resourceId };
		}
	}

	/**
	 * Keeps progress in loadIndex and loadCount. loadPaused blocks each item in 100 ms sleeps, and
	 * the thread yields at items 0, 5, 10 and so on.
	 */
	public static byte[][] loadAll(int[] resourceIds)
	{
		byte[][] results = new byte[resourceIds.length][];
		loadCount = resourceIds.length;

		for (loadIndex = 0; loadIndex < resourceIds.length; ++loadIndex)
		{
			while (loadPaused)
			{
				RandomUtil.sleep(100L);
			}

			results[loadIndex] = loadBytes(resourceIds[loadIndex]);
			if (loadIndex % 5 == 0)
			{
				Thread.yield();
			}
		}

		return results;
	}

	public static void preload(int[] resourceIds)
	{
	}

	public static void selectResource(int resourceId)
	{
	}

	public static void reset()
	{
	}

	private static Object getCached(int resourceId)
	{
		return null;
	}

	private static void putCached(int resourceId, Object value)
	{
	}

	private static void prepare()
	{
	}

	// looks the base-36 id up in a separator-delimited list
	private static boolean isCompressed(int localId)
	{
		int id = localId & 32767;
		char separator = "|a4|9f|fi|at|cx|9i|ce|90|c9|8j|gb|f7|dw|hn|bw|h6|98|bm|d5|ij|74|75|76|77|78|iq|ir|is|it|iu|iv|iw|ix|iy|iz|j0|j1|j2|j3|j4|j5|j6|j7|j8|j9|ja|jb|jc|jd|je|jf|jg|b|d|h|f|g|i|j|7|3|1|2|8|4|6|k|"
				.charAt(0);
		// Wrapping the base-36 id in separators stops short ids from matching inside longer ones:
		// id 11 becomes b and is searched as |b|.
		return "|a4|9f|fi|at|cx|9i|ce|90|c9|8j|gb|f7|dw|hn|bw|h6|98|bm|d5|ij|74|75|76|77|78|iq|ir|is|it|iu|iv|iw|ix|iy|iz|j0|j1|j2|j3|j4|j5|j6|j7|j8|j9|ja|jb|jc|jd|je|jf|jg|b|d|h|f|g|i|j|7|3|1|2|8|4|6|k|"
				.indexOf(separator + Integer.toString(id, 36) + separator) >= 0;
	}

	private static void reportError(Exception error, String message, int resourceId)
	{
	}

	// Resource file patches: a patch reference loads its file and writes the patch over it.
	public static byte[] applyPatch(byte[] data, byte[] patch)
	{
		// Without a patch the data is returned unchanged.
		if (patch == null) return data;
		return ByteMerger.mergeBytes(data, patch);
	}

	public static byte[] loadResource(int index)
	{
		byte[] data = null;
		// references with a patch entry are loaded and patched, everything else is loaded directly
		final int PATCH_MASK = 0x1f000000;
		// For index 0x06000004 the type matches and there are no file bits, so indexTable[4] is
		// loaded and patched with indexTable[6].
		if ((index & PATCH_MASK) == 0x06000000)
		{
			int firstIndex = index & 0x7fff;
			if ((index & 0xff0000) == 0) // if not a subpatch
				data = loadPatched(indexTable[firstIndex], indexTable[firstIndex + 2]);
			else data = loadBytes(index);
		}
		else data = loadBytes(index);
		
		return data;
	}
	
	/**
	 * Loads a file and applies a patch
	 *
	 */
	public static byte[] loadPatched(int fileRef, int subPatchRef)
	{
		// The file reference goes through loadResource, so it may itself be a patch reference.
		return applyPatch(loadResource(fileRef), loadBytes(subPatchRef));
	}
}
