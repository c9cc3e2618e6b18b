public class Picker
{

	private static final int[] choices = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

	public static ScrollView pickRandom(int hunterId, int mode)
	{
		Object releaseChickenCmds = null;
		int cmdTurnip = 0;
		int cmdGrab = 0;
		int cmdTransform = 0;
		int[] tuple = null;
		int offset = 6;
		int secondArg = 0;

		switch (hunterId)
		{
		case 1:
			// Only id 1 has a choice table; any other id leaves it null and the next line fails.
			tuple = choices;
			break;
		default:
			break;
		}

		// The upper bound is exclusive, so the result is a valid index.
		int result = RandomUtil.randomInRange(0, tuple.length);
		return new ScrollView(offset, secondArg, tuple[result]);
	}
}
