import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

/** Pause in play, by the softkey or the canvas being hidden, and by the app's pauseApp. */
public class PauseTest {
	/**
	 * Polls every 20 ms and fails after 20 s, naming the state it reached.
	 */
	static void hunt(int s) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (HuntingGame.state != s) {
			assertTrue("hunt state " + s + " not reached; at " + HuntingGame.state, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * getDeclaredMethod finds only methods that MainCanvas itself declares, and setAccessible lets
	 * a protected canvas callback be called as the platform would call it.
	 */
	static void notify(String name) throws Exception {
		Method m = MainCanvas.class.getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(GameMain.canvas);
	}

	@Test
	public void pauseInPlay() throws Exception {
		Harness.boot("");
		Harness.toMainMenu(true);
		// every tip counts as seen, so no tip dialog takes the input
		for (int i = 0; i < HintManager.flags.length; i++) {
			HintManager.flags[i] = 1;
		}
		Harness.toMap();
		// hiding the canvas pauses; resume comes back to the map with the day clock where it was
		notify("hideNotify");
		Harness.waitState(31);
		// The clock is taken as minutes since midnight, for example 6:30 gives 390, to compare
		// after the resume.
		int minutes = GameTimer.getHours() * 60 + GameTimer.getMinutes();
		notify("showNotify");
		Harness.pick(0x157, 23);
		assertEquals(1, SelectionMenu.items.length);
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(31);
		Harness.pick(0x286, 25);
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(31);
		assertEquals(minutes, GameTimer.getHours() * 60 + GameTimer.getMinutes());
		Harness.pick(0x1d8, 108);
		// the pause softkey, and the map's pause button; quit asks, then goes to the main menu
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(31);
		Harness.pick(0x1d8, 108);
		int[] button = TouchButtons.regions[8];
		// Region 8 is read as x, y, width, height, and its centre is tapped.
		Harness.tap(button[0] + button[2] / 2, button[1] + button[3] / 2);
		Harness.waitState(31);
		Harness.choose(Harness.text(0x232));
		Harness.toMainMenu(true);

		// the app's pauseApp stops the loop, startApp runs it again
		GameMain.midlet.pauseApp();
		// While the app is paused, DOWN must not move the selection.
		Harness.key(Harness.DOWN);
		assertEquals(0, SelectionMenu.getSelectedIndex());
		// startApp is protected in MIDlet, so it is invoked by reflection.
		Method start = DEER4.class.getDeclaredMethod("startApp");
		start.setAccessible(true);
		start.invoke(GameMain.midlet);
		Harness.key(Harness.DOWN);
		assertEquals(1, SelectionMenu.getSelectedIndex());

		// resuming the day summary (Back key) shows it again without paying the day's coins twice
		Harness.toMap();
		// At 17:59 the clock reaches 18:00, the day's end, within the wait.
		GameTimer.setHours(17);
		GameTimer.setMinutes(59);
		hunt(112);
		// The score is set just before the summary pays it, so the coins below expect a start of
		// zero.
		HuntingGame.score = 500;
		Harness.key(Harness.FIRE);
		hunt(113);
		assertEquals(500, GameState.getCoins());
		String summary = TextBox.text;
		Harness.key(8);
		Harness.waitState(31);
		Harness.pick(0x286, 25);
		Harness.pick(0x255, 26);
		Harness.key(Harness.RIGHT_SOFT);
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(31);
		Harness.pick(0x1d8, 113);
		assertEquals(500, GameState.getCoins());
		assertEquals(summary, TextBox.text);
		assertTrue(TextBox.visible);
	}
}
