import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the gallery rests on: its countdown, the top-ten table, its summary after a pause. */
public class GalleryRulesTest {
	@BeforeClass
	public static void boot() throws Exception {
		Harness.boot("");
		Harness.toMainMenu(true);
	}

	/** The round starts at 1:59 (minutes are kept in the hours field) and ends 120 s later. */
	@Test
	public void countdownLastsOneMinuteFiftyNine() throws Exception {
		// Holding the game loop stops frames from moving the timer between these calls.
		synchronized (GameMain.midlet) {
			HuntingGame.setMode(1);
			HuntingGame.startGame();
			GameScene.transitioning = false;
			assertEquals(1, GameTimer.getHours());
			// The round lasts 120 s but reads a second less: 1 s in it reads 01:58, 60 s in it
			// reads 00:59, at 119 s it is not yet zero, and at 120 s it is.
			GameTimer.setPeriod(1000);
			GameTimer.update(1000);
			assertEquals("01:58", GameTimer.formatTime());
			GameTimer.update(58000);
			GameTimer.update(1000);
			assertEquals("00:59", GameTimer.formatTime());
			GameTimer.update(59000);
			assertFalse(GameTimer.getLeft() == 0 && GameTimer.getRight() == 0);
			GameTimer.update(1000);
			assertTrue(GameTimer.getLeft() == 0 && GameTimer.getRight() == 0);
		}
	}

	/** A score goes in above the first lower one; the table keeps ten, in order, in store 13. */
	@Test
	public void topTenInsertsInOrder() throws Exception {
		// The score methods are private, so they are reached by reflection on the first boot's
		// classes.
		Method reset = HuntingGame.class.getDeclaredMethod("resetScores");
		Method add = HuntingGame.class.getDeclaredMethod("addScore", int.class);
		Method load = HuntingGame.class.getDeclaredMethod("loadScores");
		reset.setAccessible(true);
		add.setAccessible(true);
		load.setAccessible(true);
		reset.invoke(null);
		// The result is true only for a new top score: 300 on an empty table, then 500; 400 and 0
		// rank lower.
		assertEquals(true, add.invoke(null, 300));
		assertEquals(true, add.invoke(null, 500));
		assertEquals(false, add.invoke(null, 400));
		assertEquals(false, add.invoke(null, 0));
		for (int s = 10; s <= 90; s += 10) {
			add.invoke(null, s);
		}
		// With the table full, a second 10 ranks below the tenth entry and is dropped.
		add.invoke(null, 10);
		// Reloading from the store shows that the order was saved.
		load.invoke(null);
		assertArrayEquals(new int[] { 500, 400, 300, 90, 80, 70, 60, 50, 40, 30 }, HuntingGame.getScores());
	}

	/** An animal that walked out of the area comes back in from beyond the edge it now walks from, at any height. */
	@Test
	public void walkerRespawnsOutsideTheArea() throws Exception {
		Target t = new Target(0, false);
		t.init(0, true);
		t.setArea(0, 0, 1000, 200);
		for (int i = 0; i < 300; i++) {
			// The first spawn places the animal and the walk takes it out, then the second spawn
			// must put it beyond the edge it walks from.
			t.spawn(0, 0, 1000, 200, 0);
			for (int n = 0; n < 300 && !t.isFinished(); n++) {
				// Pose 1 walks right and any other pose walks left, 10 px a step; 300 steps cover
				// 3000 px, more than the 1000-wide area.
				t.setPosition(t.getPosX() + (t.getPose() == 1 ? 10 : -10), t.getPosY());
			}
			assertTrue(t.isFinished());
			t.spawn(0, 0, 1000, 200, 0);
			assertTrue(t.getPose() == 1 ? t.getX() < 0 : t.getRight() > 1000);
		}
	}

	/** Back from the pause menu's Help, the gallery summary shows its score, not the help text. */
	@Test
	public void summaryComesBackAfterHelp() throws Exception {
		Harness.pick(0x1d3, 48);
		Harness.choose(Harness.text(0x258));
		// Waits for the round with 1 in the left field, then cuts the clock to one second.
		Harness.until("gallery", () -> HuntingGame.state == 109 && GameTimer.getLeft() == 1);
		GameTimer.setHours(0);
		GameTimer.setSeconds(1);
		Harness.waitState(111);
		String summary = TextBox.text;
		Harness.key(8); // the back key (Glu-Back-Key-Code, 8 by default) pauses
		Harness.waitState(31);
		// Opens Help and its first page, then goes back twice to the pause menu (31).
		Harness.pick(0x286, 25);
		Harness.pick(0x255, 26);
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(25);
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(31);
		// Resuming must bring back the summary (111), not the help text.
		Harness.pick(0x1d8, 111);
		assertEquals(summary, TextBox.text);
		Harness.key(Harness.FIRE);
		Harness.waitState(18);
	}
}
