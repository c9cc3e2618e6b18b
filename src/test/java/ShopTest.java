import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** A weapon bought in the shop with the confirm is paid for, kept across a restart and offered in the picker. */
public class ShopTest {
	@Test
	public void boughtWeaponIsKeptAndOffered() throws Exception {
		Harness.boot("");
		Harness.toMainMenu(true);
		GameState.addCoins(1500);
		Harness.pick(0x183, 54);
		Harness.pick(0x1f3, 55);
		Harness.pick(0x17f, 68);
		Harness.pick(0x176, 32);
		Harness.pick(0x251, 68);
		// The price comes from BonusWheel.getCost(1), so the check follows the data.
		assertEquals(1500 - BonusWheel.getCost(1), GameState.getCoins());
		assertTrue(GameState.isItemOwned(1));

		Harness.restart();
		Harness.toMainMenu(true);
		// The balance is read after the restart to show that it was stored.
		assertEquals(1500 - BonusWheel.getCost(1), ((Integer) Harness.get("GameState", "coins")).intValue());
		Harness.pick(0x16a, 46);
		Harness.pick(0x202, 47);
		Harness.pick(0x23d, 49);
		int[] offered = (int[]) ((Vector) Harness.get("ChoiceMenu", "valueSets")).elementAt(0);
		// Three weapons are offered, and the bought item 1 is the second of them.
		assertEquals(3, offered.length);
		assertEquals(1, offered[1]);
	}
}
