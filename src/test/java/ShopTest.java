import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** Job 6: a weapon bought in the shop with the confirm is paid for, kept across a restart and offered in the picker. */
public class ShopTest {
	@Test
	public void boughtWeaponIsKeptAndOffered() throws Exception {
		Harness.boot("");
		Harness.toMainMenu(true);
		GameState.addCoins(1500);
		Harness.choose(Harness.text(0x183));
		Harness.waitState(54);
		Harness.choose(Harness.text(0x1f3));
		Harness.waitState(55);
		Harness.choose(Harness.text(0x17f));
		Harness.waitState(68);
		Harness.choose(Harness.text(0x176));
		Harness.waitState(32);
		Harness.choose(Harness.text(0x251));
		Harness.waitState(68);
		assertEquals(1500 - BonusWheel.getCost(1), GameState.getCoins());
		assertTrue(GameState.isItemOwned(1));

		Harness.restart();
		Harness.toMainMenu(true);
		assertEquals(1500 - BonusWheel.getCost(1), ((Integer) Harness.get("GameState", "coins")).intValue());
		Harness.choose(Harness.text(0x16a));
		Harness.waitState(46);
		Harness.choose(Harness.text(0x202));
		Harness.waitState(47);
		Harness.choose(Harness.text(0x23d));
		Harness.waitState(49);
		int[] offered = (int[]) ((Vector) Harness.get("ChoiceMenu", "valueSets")).elementAt(0);
		assertEquals(3, offered.length);
		assertEquals(1, offered[1]);
	}
}
