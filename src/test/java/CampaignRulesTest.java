import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules the campaign rests on, through one campaign in region 0: a missed target, the stage
 * advance, the overwrite prompt, a day quit and continued, the branch choice and the region won.
 * Each day is ended at 18:00 with its score set, as the game's cheats do.
 */
public class CampaignRulesTest {
	/** Plays the day from the map to the summary 113 with the given score, then on to next. */
	private static void endDay(int score, int next) throws Exception {
		Harness.waitHunt(108);
		HuntingGame.score = score;
		// 17:59 lets the day end at 18:00 within a game minute.
		GameTimer.setHours(17);
		GameTimer.setMinutes(59);
		Harness.waitHunt(112);
		Harness.fireUntil(113);
		Harness.fireUntil(next);
	}

	private static void openSafari() throws Exception {
		Harness.choose(Harness.text(0x1ea).toLowerCase());
		Harness.waitState(51);
	}

	@Test
	public void campaignRules() throws Exception {
		Harness.boot("");
		Harness.toMainMenu(false);
		openSafari();
		Harness.pick(0x219, 47);
		Harness.pick(0x23d, 53);

		// target missed: the retry prompt, nothing saved; Yes plays the same day again
		Harness.key(Harness.FIRE);
		// One point short of the target leads to the retry prompt 119.
		endDay(HuntingGame.getScoreTarget() - 1, 119);
		assertFalse(HuntingGame.hasSavedProgress());
		Harness.pick(0x251, 53);
		assertEquals(1, HuntingGame.round);

		// target met on the stage's last day: the next stage in order, unlocked and saved
		HuntingGame.round = 2;
		Harness.key(Harness.FIRE);
		endDay(HuntingGame.getScoreTarget(), 53);
		assertEquals(1, HuntingGame.stageIndex);
		assertEquals(0, HuntingGame.stage);
		assertEquals(1, HuntingGame.round);
		assertEquals(1, SaveStore.loadRecord(11, 1)[0]);
		assertArrayEquals(new byte[] { 1, 1 }, new byte[] { SaveStore.loadRecord(8, 1)[0], SaveStore.loadRecord(8, 1)[1] });

		// target met on the last day before the branch: the choice 117 saves no round past the
		// limit; the stage picked is played and the other one follows it
		Harness.key(Harness.FIRE);
		Harness.waitHunt(108);
		HuntingGame.round = 2;
		endDay(HuntingGame.getScoreTarget(), 117);
		// The branch choice never saves a round above the limit.
		assertTrue(SaveStore.loadRecord(8, 1)[0] <= HuntingGame.getRoundLimit());
		Harness.choose(Harness.text(0x1a1));
		Harness.waitHunt(108);
		assertEquals(3, HuntingGame.stage);
		byte[] save = SaveStore.loadRecord(8, 1);
		assertArrayEquals(new byte[] { 1, 2, 0, 3, 4 }, new byte[] { save[0], save[1], save[2], save[5], save[6] });
		assertTrue(HuntingGame.isStageUnlocked(3) && HuntingGame.isStageUnlocked(4));

		// a day quit with a score; New asks before overwriting (No keeps the save); Continue
		// loads the branch order saved (here the other pick's) and starts the day from 0
		HuntingGame.score = 120;
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(31);
		Harness.choose(Harness.text(0x232));
		Harness.toMainMenu(true);
		openSafari();
		Harness.pick(0x219, 52);
		Harness.pick(0x1ae, 51);
		// Swapping the saved branch order shows Continue loads the save, not the pick: stage 4
		// comes next.
		save[5] = 4;
		save[6] = 3;
		SaveStore.saveRecord(8, 1, save);
		Harness.pick(0x1d7, 53);
		assertEquals(4, HuntingGame.stage);
		Harness.key(Harness.FIRE);
		Harness.waitHunt(108);
		// The 120 scored before quitting is not carried into the continued day.
		assertEquals(0, HuntingGame.score);

		// the last day of the last stage: campaign won, the region award, the next regions
		// unlocked, the save gone
		HuntingGame.stageIndex = 4;
		HuntingGame.stage = 1;
		HuntingGame.round = 2;
		endDay(HuntingGame.getScoreTarget(), 116);
		assertTrue(GameState.hasAchievement(19));
		assertTrue(TextBox.text.indexOf(GameFlow.getInfoTitle(19)) >= 0);
		assertArrayEquals(new byte[] { 0, 1, 1, 0 }, SaveStore.loadRecord(12, 1));
		assertFalse(HuntingGame.hasSavedProgress());
		Harness.key(Harness.FIRE);
		Harness.waitState(18);

		// New after backing out of a Continue is a new campaign (set up in 114), not a resume
		SaveStore.saveRecord(8, 1, save);
		Achievements.flawlessRun = false;
		openSafari();
		Harness.pick(0x1d7, 53);
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(51);
		Harness.pick(0x219, 52);
		Harness.pick(0x251, 47);
		assertFalse(HuntingGame.hasSavedProgress());
		// With no save, the third item is the 0x266 text.
		assertEquals(Harness.text(0x266), SelectionMenu.items[2]);
		Harness.pick(0x23d, 53);
		Harness.key(Harness.FIRE);
		Harness.waitHunt(108);
		assertTrue(Achievements.flawlessRun);
	}
}
