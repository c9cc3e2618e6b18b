import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

/** A demo play is counted and kept across a restart, then refused; Upgrade exits to Glu-Demo-URL. */
public class DemoTest {
	static final String URL = "http://example.com/buy";

	/** Main menu > the demo's campaign > New > first region > day info, to the demo info (33) or expiry (35). */
	static void toPlay() throws Exception {
		Harness.choose(Harness.text(0x295));
		Harness.choose(Harness.text(0x219));
		Harness.pick(0x23d, 53);
		Harness.key(Harness.FIRE);
	}

	static void toMainMenu() throws Exception {
		Harness.toMainMenu(false);
	}

	static String page(int id) throws Exception {
		// Page strings use '|' for line breaks, and TextBox.text holds '\n' in their place.
		return Harness.text(id).replace('|', '\n');
	}

	@Test
	public void playIsCountedAndKeptThenUpgradeExitsToTheDemoUrl() throws Exception {
		Harness.boot("Glu-Demo-Enabled: true\nGlu-Demo-URL: " + URL + "\nGlu-Demo-Play-Limit: 1\n");
		Harness.toMainMenu(false);
		// In demo mode the first main-menu item is the Upgrade string, stored in lower case.
		assertEquals(Harness.text(0x1e6).toLowerCase(), SelectionMenu.items[0]);
		toPlay();
		Harness.waitState(33);
		assertTrue(TextBox.text.contains("Plays left: 1"));
		Harness.key(Harness.FIRE);
		Harness.waitState(108);
		// After one play with a limit of 1, the count in store 2 is 0 before the restart.
		assertEquals(0, SaveStore.loadRecord(2, 1)[0]);

		// The restart keeps the record stores, so the spent play is read back and the next play is
		// refused.
		Harness.restart();
		Harness.toMainMenu(false);
		toPlay();
		Harness.waitState(35);
		// After a restart the game's classes belong to a new loader, so fields are read through
		// Harness.get.
		assertEquals(page(0x289), Harness.get("TextBox", "text"));
		List<String> messages = Harness.messages();
		Harness.key(Harness.FIRE);
		Harness.waitState(34);
		assertEquals(page(0x288), Harness.get("TextBox", "text"));
		Harness.key(Harness.FIRE);
		Harness.waitDestroyed();
		for (int i = 0; i < 100 && messages.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertTrue(messages.toString(), messages.size() == 1 && messages.get(0).endsWith(URL));
	}
}
