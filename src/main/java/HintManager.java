/**
 * This class is responsible for displaying 'tips' to the player. The hints are
 * presented as predefined text strings. The hint manager stores the tips flags.
 *
 */
public class HintManager implements Panel
{
	/** string ids of the tips */
	private static int[] messageIds = { 570360202, 570360127, 570360317, 570360256, 570360265, 570360305, 570360206, 570360229, 570360320, 570360330, 570360185 };

	/** the flags array */
	public static byte[] flags = new byte[HintManager.messageIds.length];

	/** time left until the tip is shown */
	private static int remainingMs;
	/** the id of the tip to be shown */
	private static int pendingIndex;

	public static void cancelPending()
	{
		// Has no effect when nothing is pending.
		if (pendingIndex != -1)
		{
			pendingIndex = -1;
			remainingMs = 0;
		}
	}

	public static void init()
	{
		pendingIndex = -1;
		load();
	}

	public static void load()
	{
		if (SaveStore.hasData(16))
		{
			// Replaces the array with the stored record. The stored record length is not checked
			// against the number of tips.
			flags = SaveStore.loadRecord(16, 1);
		}
	}

	public static void save()
	{
		SaveStore.saveRecord(16, 1, flags);
	}

	public static void setFlag(int id, byte value)
	{
		flags[id] = value;
		save();
	}

	public static void reset()
	{
		for (int i = 0; i < flags.length; i++)
			flags[i] = 0;
		// Clears the tips in memory and deletes the stored record, so they come back after a
		// restart too.
		SaveStore.deleteData(16);
	}

	public static boolean isFlagSet(int id)
	{
		return flags[id] > 0;
	}

	public static void show(int tipIndex)
	{
		schedule(tipIndex, 1000); // show pending tip
	}

	public static void schedule(int tipIndex, int delayMs)
	{
		// Only one tip can be pending at a time. A tip is not scheduled while a dialog is open,
		// when it has already been shown, or in mode 1.
		if (!MessageDialog.isActive() && remainingMs <= 0 && pendingIndex <= -1 && flags[tipIndex] <= 0 && HuntingGame.getMode() != 1)
		{
			pendingIndex = tipIndex;
			remainingMs = delayMs;
		}
	}

	public static int tick(int deltaTime)
	{
		if (remainingMs > 0 && pendingIndex > -1)
		{
			remainingMs -= deltaTime;
			if (remainingMs <= 0)
			{
				// The tip is marked and saved before it is shown, so it appears only once even if
				// the dialog is dismissed.
				setFlag(pendingIndex, (byte) 1);
				MessageDialog.show(ResourceLoader.getString(messageIds[pendingIndex]) + "\n\n", ResourceLoader.getString(570360146), GameFlow.menuFont);
				pendingIndex = -1;
			}
		}
		// Always returns 0.
		return 0;
	}
}
