import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A new campaign, one day played to its summary with the target met, the progress saved,
 * the MIDlet restarted, and Continue resuming at the saved day and stage.
 */
public class CampaignTest {
	@Test
	public void dayIsSavedAndContinuedAfterRestart() throws Exception {
		Harness.boot("");
		Harness.toMainMenu(false);
		Harness.choose(Harness.text(0x1ea).toLowerCase());
		Harness.waitState(51);
		assertArrayEquals(new String[] { Harness.text(0x219) }, SelectionMenu.items);
		Harness.pick(0x219, 47);
		Harness.pick(0x23d, 53);
		Harness.key(Harness.FIRE);
		Harness.waitHunt(108);
		assertEquals(1, HuntingGame.round);
		// the day's kills, as the game's cheat 6 scores them, and the clock a minute before 18:00
		HuntingGame.score = HuntingGame.getScoreTarget();
		GameTimer.setHours(17);
		GameTimer.setMinutes(59);
		Harness.waitHunt(112);
		Harness.fireUntil(113);
		Harness.fireUntil(53);
		// One met day moves the title on to day 2.
		assertEquals(Harness.text(0x1ef) + " 2", TextBox.title);

		// The restart leaves only stored data; afterwards the fields are read by class and field
		// name.
		Harness.restart();
		Harness.toMainMenu(false);
		Harness.choose(Harness.text(0x1ea).toLowerCase());
		Harness.waitState(51);
		Harness.pick(0x1d7, 53);
		assertEquals(Harness.text(0x1ef) + " 2", Harness.get("TextBox", "title"));
		assertEquals(2, Harness.get("HuntingGame", "round"));
		assertEquals(0, Harness.get("HuntingGame", "stageIndex"));
		assertEquals(2, Harness.get("HuntingGame", "stage"));
		Harness.key(Harness.FIRE);
		Harness.waitHunt(108);
		// Region 0 once the continued day is running.
		assertEquals(0, Harness.get("HuntingGame", "region"));
	}
}
