import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** The shop's rules: an unaffordable Buy is refused, skills stop at level 5, an Info page buys nothing. */
public class ShopRulesTest {
	@Test
	public void buyAndUpgradeRules() throws Exception {
		Harness.boot("");
		Harness.toMainMenu(true);
		Harness.pick(0x183, 54);
		Harness.pick(0x1f3, 55);
		Harness.pick(0x17f, 68);
		// no coins: Buy is shown marked, and picking it buys nothing
		assertEquals("\u2022 " + Harness.text(0x176) + " \u2022", SelectionMenu.items[0]);
		Harness.key(Harness.FIRE);
		assertEquals(68, Harness.state());
		assertFalse(GameState.isItemOwned(1));
		assertEquals(0, GameState.getCoins());

		Harness.key(Harness.RIGHT_SOFT);
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(54);
		Harness.pick(0x169, 57);
		// 50000 covers all five levels: 800 + 2500 + 6000 + 12000 + 24000 = 45300, leaving 4700.
		GameState.addCoins(50000);
		Harness.pick(0x18d, 72);
		for (int level = 1; level <= 5; level++) {
			// Each Upgrade goes through the confirm in state 32 and back to the page in state 72.
			Harness.pick(0x238, 32);
			Harness.pick(0x251, 72);
			assertEquals(level, GameState.getLevel(0));
		}
		assertEquals(50000 - 800 - 2500 - 6000 - 12000 - 24000, GameState.getCoins());
		// at the cap the page offers no Upgrade, and a further upgrade neither raises nor charges
		assertFalse(Arrays.asList(SelectionMenu.items).contains(Harness.text(0x238)));
		// Called directly, so the cap is checked in GameState and not only in the menu.
		GameState.upgrade(0);
		assertEquals(5, GameState.getLevel(0));
		assertEquals(4700, GameState.getCoins());

		// OK on a skill's Info page is no purchase
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(57);
		Harness.pick(0x277, 72);
		Harness.pick(0x154, 73);
		Harness.key(Harness.FIRE);
		Harness.waitState(73);
		// Neither the skill's level nor the coins change.
		assertEquals(0, GameState.getLevel(1));
		assertEquals(4700, GameState.getCoins());
	}
}
