import static org.junit.Assert.*;

import java.lang.reflect.Array;
import java.util.Arrays;

import org.junit.Test;

/** An award earned in play, a trophy and the lifetime stats are shown in the Profile after a restart. */
public class RecordsTest {
	/** Waits until the hunt is in state s, pressing OK (through any tip) if fire is set. */
	static void hunt(int s, boolean fire) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (HuntingGame.state != s) {
			if (fire) {
				Harness.key(Harness.FIRE);
			}
			Thread.sleep(20);
			assertTrue("hunt state " + s + " not reached; at " + HuntingGame.state, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	@Test
	public void recordsShowWhatWasEarned() throws Exception {
		Harness.boot("");
		Harness.toMainMenu(true);
		// a player who has read every tip, so no tip dialog takes a key press
		Arrays.fill(HintManager.flags, (byte) 1);
		Harness.toMap();
		// FIRE is pressed repeatedly to get through any screens on the way to the scene.
		hunt(109, true);
		Harness.key(Harness.FIRE);
		Harness.until("weapon raised", () -> GameScene.playing && GameState.isWaitOver());
		// one shot that hits nothing
		synchronized (GameMain.midlet) {
			assertTrue(Harness.aim(null, -1));
			Harness.key(Harness.FIRE);
		}
		// The wait accepts a hit or a miss, and the next line checks which it was.
		Harness.until("shot", () -> GameScene.getHitCount() + GameScene.getMissCount() == 1);
		assertEquals(1, GameScene.getMissCount());
		GameTimer.setHours(17);
		GameTimer.setMinutes(59);
		// FIRE is not pressed on the way to 112, so no key press passes the day-end screen before
		// it is checked.
		hunt(112, false);
		Harness.key(Harness.FIRE);
		hunt(113, true);
		// a day that leaves no wounded animal earns award 2; misses are the shots that hit nothing
		assertTrue(GameState.hasAchievement(2));
		assertEquals(1, HuntingGame.stats[5]);
		assertEquals(1, HuntingGame.stats[1]);
		Harness.key(Harness.FIRE);
		Harness.waitState(18);
		FrameInfo trophy = new FrameInfo();
		trophy.left = 0;
		trophy.bottom = 400;
		trophy.srcX = 50;
		// right is the value the Profile must show after the restart.
		trophy.right = 450;
		HuntingGame.addTrophy(trophy);

		// The restart shows that the award, the trophy and the stats were stored, not only held in
		// memory.
		Harness.restart();
		Harness.toMainMenu(true);
		Harness.pick(0x183, 54);
		Harness.pick(0x1fc, 58);
		assertEquals(7, ((Integer) Harness.get("SelectionMenu", "mode")).intValue());
		assertTrue(((boolean[]) Harness.get("GameState", "achievements"))[2]);
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(54);
		Harness.pick(0x168, 65);
		Harness.pick(0x17e, 66);
		assertTrue(((Boolean) Harness.get("ResultsScreen", "active")).booleanValue());
		Object shown = Array.get(Harness.get("ResultsScreen", "items"), 0);
		assertEquals(450, shown.getClass().getField("right").getInt(shown));
		Harness.key(Harness.RIGHT_SOFT);
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(54);
		Harness.pick(0x1cd, 74);
		String stats = (String) Harness.get("TextBox", "text");
		// The stats text holds text 0x227 followed directly by the count 1.
		assertTrue(stats, stats.indexOf(Harness.text(0x227) + 1) >= 0);
	}
}
