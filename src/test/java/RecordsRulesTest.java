/*
 * Feeds trophies and award counters straight into the game's static state after boot. It then
 * reads back the best-three trophy wall, the awards granted and the counters restored from
 * storage.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The records' rules: best three trophies per species in order, award thresholds, saved counters. */
public class RecordsRulesTest {
	/**
	 * Species goes in left and the score in both bottom and right; the wall's order is checked
	 * through right.
	 */
	static FrameInfo trophy(int species, int score) {
		FrameInfo t = new FrameInfo();
		t.left = species;
		t.bottom = score;
		t.right = score;
		return t;
	}

	@Test
	public void trophiesAndAwards() throws Exception {
		Harness.boot("");
		Harness.waitState(32);
		int[] scores = { 100, 300, 200, 50, 400 };
		for (int i = 0; i < scores.length; i++) {
			HuntingGame.addTrophy(trophy(1, scores[i]));
		}
		HuntingGame.init();
		FrameInfo[] wall = HuntingGame.getTrophies(1);
		assertEquals(3, wall.length);
		assertEquals(400, wall[0].right);
		assertEquals(300, wall[1].right);
		assertEquals(200, wall[2].right);
		// A species with no trophies gives null, not an empty array.
		assertNull(HuntingGame.getTrophies(2));

		Achievements.longRangeKills = 24;
		Achievements.hitStreak = 19;
		// Awards 15 and 5 stay unearned at 24 and 19, yet are earned at 300 and 21 below.
		Achievements.checkAchievements();
		assertFalse(GameState.hasAchievement(15));
		assertFalse(GameState.hasAchievement(5));
		// a counter that jumps past its threshold still earns the award
		Achievements.longRangeKills = 300;
		Achievements.hitStreak = 21;
		Achievements.counters[3] = 51;
		Achievements.counters[0] = 101;
		Achievements.checkAchievements();
		assertTrue(GameState.hasAchievement(15));
		assertTrue(GameState.hasAchievement(5));
		assertTrue(GameState.hasAchievement(13));
		assertTrue(GameState.hasAchievement(12));
		Achievements.save();
		// Zeroing first shows that load restores 300 from the saved store.
		Achievements.longRangeKills = 0;
		Achievements.load();
		assertEquals(300, Achievements.longRangeKills);
		assertEquals(101, Achievements.counters[0]);
	}
}
