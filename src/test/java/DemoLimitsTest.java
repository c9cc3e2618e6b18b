/*
 * Boots once with a 2000 ms time limit and a one-game limit, then runs four tests in name order on
 * the same running MIDlet, so each test starts wherever the last one stopped. Expected pages are
 * built with DemoTest.page, which turns '|' into line breaks.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The demo's rules: the time and game limits are reached and refused; blocked items show the unavailable prompt. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoLimitsTest {
	@BeforeClass
	public static void boot() throws Exception {
		// The 2000 limit appears on the demo info page (33) as "Seconds left: 2".
		Harness.boot("Glu-Demo-Enabled: true\nGlu-Demo-URL: http://example.com/buy\nGlu-Demo-Time-Limit: 2000\nGlu-Demo-Game-Limit: 1\n");
		Harness.toMainMenu(false);
	}

	@Test
	public void a_timeLimitEndsPlayAndRefusesTheNext() throws Exception {
		DemoTest.toPlay();
		Harness.waitState(33);
		assertTrue(TextBox.text.contains("Seconds left: 2"));
		Harness.key(Harness.FIRE);
		// FIRE starts play (108); reaching 35 then depends only on the two seconds running out,
		// with no further input.
		Harness.waitState(108);
		Harness.waitState(35);
		assertEquals(DemoTest.page(0x299), TextBox.text);
		Harness.key(Harness.FIRE);
		Harness.waitState(34);
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(18);
		// Once the time is used up, a new play goes straight to the expiry page (35) instead of
		// the info page (33).
		DemoTest.toPlay();
		Harness.waitState(35);
		Harness.key(Harness.RIGHT_SOFT); // back to the day info, and on: refused again
		Harness.waitState(53);
		Harness.key(Harness.FIRE);
		Harness.waitState(35);
	}

	@Test
	public void b_gameLimitRefusesContinue() throws Exception {
		// Up to eight backs return to the main menu from wherever the previous test stopped; the
		// loop ends early once the state is 18.
		for (int i = 0; i < 8 && Harness.state() != 18; i++) {
			Harness.key(Harness.RIGHT_SOFT);
		}
		// Writing store 8, record 1 directly gives Continue a saved day to resume.
		SaveStore.saveRecord(8, 1, new byte[] { 1, 0, 0, 0, 1, 0, 0 }); // a saved campaign day
		Harness.choose(Harness.text(0x295));
		Harness.pick(0x1d7, 35);
		assertEquals(DemoTest.page(0x299), TextBox.text);
		Harness.key(Harness.RIGHT_SOFT); // back goes to the campaign menu, not to 35 again
		Harness.waitState(51);
	}

	@Test
	public void c_galleryAndShopShowTheUnavailablePrompt() throws Exception {
		for (int i = 0; i < 8 && Harness.state() != 18; i++) {
			Harness.key(Harness.RIGHT_SOFT);
		}
		Harness.pick(0x1d3, 34);
		assertEquals(DemoTest.page(0x27c), TextBox.text);
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(18);
		GameState.addCoins(5000);
		Harness.choose(Harness.text(0x183));
		Harness.choose(Harness.text(0x1f3));
		Harness.choose(Harness.text(0x17f));
		Harness.pick(0x176, 34);
		assertEquals(DemoTest.page(0x27c), TextBox.text);
	}

	@Test
	public void d_upgradeItemExitsToTheDemoUrl() throws Exception {
		for (int i = 0; i < 8 && Harness.state() != 18; i++) {
			Harness.key(Harness.RIGHT_SOFT);
		}
		// The listener is registered before the exit so it catches the URL reported during
		// destruction; the loop below polls up to 100 × 50 ms = 5 s for it.
		java.util.List<String> messages = Harness.messages();
		Harness.pick(0x1e6, 34);
		Harness.key(Harness.FIRE);
		Harness.waitDestroyed();
		for (int i = 0; i < 100 && messages.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertTrue(messages.toString(), messages.size() == 1 && messages.get(0).endsWith("http://example.com/buy"));
	}
}
