/*
 * Boots the game once with the cheats property set, then runs the tests in name order on that one
 * shared session. Test a opens the keypad from About's corner, enters the key sequence and uses
 * the hotkeys: 1 unlocks stages and adds coins, 6 sets the score and 5 sets the clock. Test b
 * starts from the state test a leaves.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** About shows the build tag, its corner opens the keypad, the key sequence enables the hotkeys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheatsTest {
	/**
	 * Key codes for the digits, matched in this order.
	 */
	static final int[] SEQUENCE = { '2', '5', '6', '4', '6', '6', '6', '7', '2' };

	@BeforeClass
	public static void boot() throws Exception {
		Harness.boot("Glu-Cheats-Enable: true\n");
		Harness.toMainMenu(false);
	}

	static void toAbout() throws Exception {
		Harness.choose(Harness.text(0x286));
		Harness.pick(0x1d2, 28);
	}

	static void keys(int... codes) throws Exception {
		for (int c : codes) {
			Harness.key(c);
		}
	}

	/**
	 * Polls up to 100 times, 50 ms apart (about five seconds), then returns the last result
	 * instead of failing.
	 */
	static boolean waitFor(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		return done.getAsBoolean();
	}

	@Test
	public void a_sequenceOnTheKeypadEnablesTheHotkeys() throws Exception {
		toAbout();
		assertTrue(TextBox.text.contains("$Name: DEER4_"));
		Harness.tap(10, 10);
		Harness.waitState(41);
		assertTrue(Keypad.active);
		keys(SEQUENCE);
		assertTrue(waitFor(() -> HuntingGame.cheatTriggered));
		Harness.key('1');
		assertTrue(waitFor(() -> HuntingGame.isStageUnlocked(0)));
		for (int i = 0; i < 5; i++) {
			assertTrue(HuntingGame.isStageUnlocked(i));
		}
		assertTrue(GameState.getCoins() >= 500000);

		// in play: pause > Help > About, then the clock and target hotkeys
		keys(Harness.RIGHT_SOFT, Harness.RIGHT_SOFT, Harness.RIGHT_SOFT);
		Harness.waitState(18);
		Harness.choose(Harness.text(0x16a));
		Harness.choose(Harness.text(0x202));
		Harness.pick(0x23d, 108);
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(31);
		toAbout();
		Harness.key('6');
		assertTrue(waitFor(() -> HuntingGame.score > 0));
		// Hotkey 6 sets the score to exactly the target for this region and stage.
		assertEquals(HuntingGame.scoreTargets[HuntingGame.getRegion()][HuntingGame.stage], HuntingGame.score);
		GameTimer.setHours(8);
		Harness.key('5');
		assertTrue(waitFor(() -> GameTimer.getHours() == 17));
		assertEquals(59, GameTimer.getMinutes());
	}

	@Test
	public void b_wrongKeyResetsTheSequence() throws Exception {
		HuntingGame.cheatTriggered = false;
		int coins = GameState.getCoins();
		// The '9' after "256" breaks the match, so the rest of the sequence that follows triggers
		// nothing and the coins stay the same.
		keys('2', '5', '6', '9', '4', '6', '6', '6', '7', '2');
		assertFalse(HuntingGame.cheatTriggered);
		assertEquals(coins, GameState.getCoins());
		keys(SEQUENCE);
		assertTrue(waitFor(() -> HuntingGame.cheatTriggered));
	}
}
