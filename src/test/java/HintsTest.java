import static org.junit.Assert.*;

import org.junit.Test;

/** The map and scene tips show once in their dialog, and stay shown after a restart. */
public class HintsTest {
	static void waitTip(int textId) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// Dialog text is the tip followed by two newlines, and every tip uses title 0x152.
		String tip = Harness.text(textId) + "\n\n";
		while (!((Boolean) Harness.get("MessageDialog", "active")).booleanValue() || !tip.equals(Harness.get("MessageDialog", "text"))) {
			assertTrue("tip " + textId + " not shown", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		assertEquals(Harness.text(0x152), Harness.get("MessageDialog", "title"));
	}

	static void toMap() throws Exception {
		Harness.toMainMenu(true);
		Harness.toMap();
	}

	@Test
	public void tipsShowOnce() throws Exception {
		Harness.boot("");
		toMap();
		waitTip(0x18a);
		// The map tip is flag 0; the scene tip is flag 3, checked after the restart.
		assertTrue(HintManager.isFlagSet(0));
		Harness.key(Harness.FIRE);
		assertFalse(MessageDialog.active);
		// a tip already shown is not scheduled again
		HintManager.show(0);
		// 1.5 s gives a scheduled tip time to appear if it were scheduled.
		Thread.sleep(1500);
		assertFalse(MessageDialog.active && MessageDialog.text.startsWith(Harness.text(0x18a)));
		// OK through any other tip enters the hunting scene
		for (int i = 0; i < 60 && HuntingGame.state != 109; i++) {
			Harness.key(Harness.FIRE);
		}
		waitTip(0x1c0);
		Harness.key(Harness.FIRE);

		Harness.restart();
		toMap();
		// 2 s on the map, by which time the tip would have shown.
		Thread.sleep(2000);
		byte[] flags = (byte[]) Harness.get("HintManager", "flags");
		assertEquals(1, flags[0]);
		assertEquals(1, flags[3]);
		assertFalse(((Boolean) Harness.get("MessageDialog", "active")).booleanValue()
				&& Harness.text(0x18a).equals(((String) Harness.get("MessageDialog", "text")).trim()));
	}
}
