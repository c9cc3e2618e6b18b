import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: launch, the sound prompt, logo, loading and splash, to the main menu. */
public class StartTest {
	@Test
	public void bootsToMainMenu() throws Exception {
		Harness.boot("");
		Harness.waitState(32);
		Harness.key(Harness.DOWN);
		Harness.key(Harness.FIRE);
		Harness.waitState(18);
		assertTrue(Audio.soundEnabled);
		assertTrue(GameFlow.mainMenuItems.length >= 6);
	}
}
