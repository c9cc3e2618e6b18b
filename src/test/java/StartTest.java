import static org.junit.Assert.*;

import org.junit.Test;

/** Launch, the sound prompt, logo, loading and splash, to the main menu with its items. */
public class StartTest {
	@Test
	public void bootsToMainMenu() throws Exception {
		Harness.boot("");
		Harness.toMainMenu(true);
		assertTrue(Audio.soundEnabled);
		assertEquals(7, SelectionMenu.items.length);
		// Menu labels are lower-cased, so the text is compared in lower case.
		assertEquals(Harness.text(0x1d3).toLowerCase(), SelectionMenu.items[2]);
	}
}
