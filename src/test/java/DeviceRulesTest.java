import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The device settings' rules: a forced orientation halts the game while the screen is the other way; an odd Glu-Key-Trans is ignored. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceRulesTest {
	@BeforeClass
	public static void boot() throws Exception {
		// Glu-Key-Trans has three numbers, an odd count, so key 48 must stay unmapped.
		Harness.boot("Glu-Force-Orientation: landscape\nGlu-Key-Trans: 48 -5 50\nGlu-Use-Double-Buffer: true\n");
	}

	@Test
	public void a_wrongOrientationShowsTheMessageAndHalts() throws Exception {
		// Waits up to 10 s (200 × 50 ms) for the orientation message.
		for (int i = 0; i < 200 && !GameMain.screenDrawn; i++) {
			Thread.sleep(50);
		}
		// The emulated screen is portrait while landscape is forced.
		assertTrue(GameMain.isPortrait());
		assertTrue(GameMain.screenDrawn);
		int halted = Harness.state();
		Harness.key(Harness.FIRE);
		// 500 ms is ample time for a key to act, yet the halted state must not move.
		Thread.sleep(500);
		assertEquals(halted, Harness.state());
		// a size change while the screen is the other way keeps the buffer at the canvas size,
		// so the message painted through it covers the whole screen
		GameMain.layoutScreen(GameMain.canvas.getWidth(), GameMain.canvas.getHeight());
		assertEquals(GameMain.canvas.getWidth(), GraphicsHelper.buffer.getWidth());
		assertEquals(GameMain.canvas.getHeight(), GraphicsHelper.buffer.getHeight());
		GameMain.orientation = "portrait"; // the screen now matches the forced orientation
		// Once the orientation matches, play resumes on the prompt (32) and the message flag
		// clears.
		Harness.waitState(32);
		assertFalse(GameMain.screenDrawn);
	}

	@Test
	public void b_oddKeyTransCountIsIgnored() throws Exception {
		Harness.waitState(32);
		Harness.key(48);
		Thread.sleep(300);
		assertEquals(32, Harness.state());
		Harness.key(Harness.FIRE);
		Harness.waitState(18);
	}
}
