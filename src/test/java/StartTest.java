import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: launch, the sound prompt, logo, loading and splash, to the main menu with its items. */
public class StartTest {
	@Test
	public void bootsToMainMenu() throws Exception {
		Harness.boot("");
		Harness.waitState(32);
		Harness.choose(Harness.text(0x251));
		Harness.waitState(18);
		assertTrue(Audio.soundEnabled);
		assertEquals(7, SelectionMenu.items.length);
		assertEquals(Harness.text(0x1d3).toLowerCase(), SelectionMenu.items[2]);
	}
}
