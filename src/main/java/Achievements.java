import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * This class stores the achievement counters and flags and checks which
 * achievements have been reached.
 */
public class Achievements
{
	public static int longRangeKills = 0;
	public static int hitStreak = 0;
	public static int headshotsToday = 0;
	/** flags */
	public static boolean flawlessRun = true, noWoundedLeft = true, noRetry = true;
	public static int lifetimeScore = 0;

	public static int[] counters;

	public static boolean[] unlockedFlags;

	public static boolean[] completedFlags;

	/**
	 * Six counters, eight unlock flags and four completion flags; save and load use these same
	 * lengths.
	 */
	static
	{
		counters = new int[6];
		unlockedFlags = new boolean[8];
		completedFlags = new boolean[4];
	}

	public static void checkAchievements()
	{
		if (headshotsToday >= 5)
		{
			GameState.markAchievement(1);
		}

		if (counters[0] + counters[2] + counters[1] >= 100)
		{
			GameState.markAchievement(12);
		}

		if (counters[3] >= 50)
		{
			GameState.markAchievement(13);
		}

		if (counters[5] + counters[4] > 50)
		{
			GameState.markAchievement(14);
		}

		if (longRangeKills >= 25)
		{
			GameState.markAchievement(15);
		}

		if (hitStreak >= 20)
		{
			GameState.markAchievement(5);
		}

		// check if all counters have reached at least 10
		boolean unlocked = true;
		// Every counter must be at least 10.
		for (int i = 0; i < counters.length; i++)
		{
			if (counters[i] < 10)
				unlocked = false;
		}

		if (unlocked)
		{
			GameState.markAchievement(9);
		}

		// check if all completed flags are set
		unlocked = true;
		for (int i = 0; i < completedFlags.length; i++)
		{
			if (!completedFlags[i])
				unlocked = false;
		}

		if (unlocked)
			GameState.markAchievement(6);
	}

	public static void save()
	{
		// write current state
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// headshotsToday is not saved, so it keeps its current value across a save and load.
		writeInt(bos, longRangeKills);
		bos.write(flawlessRun ? 1 : 0);
		bos.write(noRetry ? 1 : 0);
		bos.write(noWoundedLeft ? 1 : 0);
		writeInt(bos, lifetimeScore);
		writeInt(bos, hitStreak);

		for (int i = 0; i < counters.length; i++)
			writeInt(bos, counters[i]);

		for (int i = 0; i < unlockedFlags.length; i++)
			bos.write(unlockedFlags[i] ? 1 : 0);

		for (int i = 0; i < completedFlags.length; i++)
			bos.write(completedFlags[i] ? 1 : 0);

		// store the record
		SaveStore.saveRecord(17, 1, bos.toByteArray());

		// close stream
		try
		{
			bos.close();
		}
		catch (Exception e)
		{}
	}

	private static void writeInt(ByteArrayOutputStream bos, int value)
	{
		for (int shift = 24; shift >= 0; shift -= 8)
			bos.write(value >> shift);
	}

	private static int readInt(ByteArrayInputStream bis)
	{
		int value = 0;
		for (int i = 0; i < 4; i++)
			value = (value << 8) | bis.read();
		return value;
	}

	public static void reset()
	{
		SaveStore.deleteData(17);
		clearState();
	}

	private static void clearState()
	{
		longRangeKills = 0;

		for (int i = 0; i < counters.length; i++)
			counters[i] = 0;

		for (int i = 0; i < unlockedFlags.length; i++)
			unlockedFlags[i] = false;

		for (int i = 0; i < completedFlags.length; i++)
			completedFlags[i] = false;

		flawlessRun = true;
		noWoundedLeft = true;
		noRetry = true;

		longRangeKills = 0;
		hitStreak = 0;
		lifetimeScore = 0;
	}

	/**
	 * Load the achievement state from persistent storage...
	 */
	public static void load()
	{
		// read current state from storage if present
		byte[] recStoreBytes = SaveStore.loadRecord(17, 1);

		if (recStoreBytes == null)
		{
			// reset values to default
			clearState();
		}
		else
		{
			// copy saved values
			ByteArrayInputStream bis = new ByteArrayInputStream(recStoreBytes);

			// Fields must be read in the same order save writes them. A short record makes read
			// return -1, which ends up in the counters.
			longRangeKills = readInt(bis);
			flawlessRun = bis.read() == 1;
			noRetry = bis.read() == 1;
			noWoundedLeft = bis.read() == 1;
			lifetimeScore = readInt(bis);
			hitStreak = readInt(bis);

			for (int i = 0; i < counters.length; i++)
				counters[i] = readInt(bis);

			for (int i = 0; i < unlockedFlags.length; i++)
				unlockedFlags[i] = bis.read() == 1;

			for (int i = 0; i < completedFlags.length; i++)
				completedFlags[i] = bis.read() == 1;

			// close input stream
			try
			{
				bis.close();
			}
			catch (Exception e)
			{}
		}
	}

}
