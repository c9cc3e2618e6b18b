/**
 * For kind 1, builds a ScrollView with archetype 6, character 0 and a random sequence from 0 to
 * 12.
 */
public class Picker
{

	private static final int[] choices = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

	public static ScrollView pickRandom(int kind, int variant)
	{
		int[] sequences = null;
		int archetype = 6;
		int character = 0;

		switch (kind)
		{
		case 1:
			sequences = choices;
			break;
		default:
			break;
		}

		int result = RandomUtil.randomInRange(0, sequences.length);
		return new ScrollView(archetype, character, sequences[result]);
	}
}
