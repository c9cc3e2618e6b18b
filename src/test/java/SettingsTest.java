import static org.junit.Assert.*;

import org.junit.Test;

/** The sound toggle is saved and loaded at the next start; Reset data clears every store it names. */
public class SettingsTest {
	@Test
	public void soundSavedAndResetClears() throws Exception {
		Harness.boot("");
		Harness.toMainMenu(true);
		// progress to clear: coins, a weapon, a trophy, stats, an award and its counters, a tip
		GameState.addCoins(700);
		GameState.unlockItem(1);
		FrameInfo trophy = new FrameInfo();
		HuntingGame.addTrophy(trophy);
		HuntingGame.saveStats();
		GameState.markAchievement(3);
		Achievements.longRangeKills = 5;
		Achievements.save();
		HintManager.setFlag(0, (byte) 1);
		// Every store that the steps above write must hold data before the reset and none after
		// it.
		int[] stores = { 4, 5, 7, 14, 16, 17, 18 };
		for (int i = 0; i < stores.length; i++) {
			assertTrue("store " + stores[i], SaveStore.hasData(stores[i]));
		}

		Harness.pick(0x157, 23);
		// A sound item's label is the sound text, a space, then its state text.
		String sound = Harness.text(0x189) + " ";
		Harness.choose(sound + Harness.text(0x1a3));
		assertFalse(Audio.soundEnabled);
		// After it is chosen, item 0's label changes to the other state text.
		assertEquals(sound + Harness.text(0x271), SelectionMenu.items[0]);
		Harness.choose(sound + Harness.text(0x271));
		assertTrue(Audio.soundEnabled);
		Harness.pick(0x22c, 32);
		Harness.pick(0x251, 23);
		for (int i = 0; i < stores.length; i++) {
			assertFalse("store " + stores[i], SaveStore.hasData(stores[i]));
		}
		assertEquals(0, GameState.getCoins());
		assertFalse(GameState.isItemOwned(1));
		assertNull(HuntingGame.getTrophies(0));
		assertFalse(GameState.hasAchievement(3));
		assertEquals(0, Achievements.longRangeKills);
		assertFalse(HintManager.isFlagSet(0));
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(18);

		// the sound setting (on) is read from store 0 before the start-up question
		Harness.restart();
		// The setting is checked at state 32, before anything answers the start-up question, so it
		// can only come from store 0.
		Harness.waitState(32);
		assertTrue(((Boolean) Harness.get("Audio", "soundEnabled")).booleanValue());
	}
}
