import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Key translation, reversed softkeys, own key codes, double buffer and the idle pause, from the JAD. */
public class DeviceTest {
	@Test
	public void deviceSettingsFromTheJad() throws Exception {
		// The pair "48 -5" maps key 48 onto FIRE, and the idle threshold of 1000 ms is what the
		// 1500 ms stall below exceeds.
		Harness.boot("Glu-Key-Trans: 48 -5\nGlu-Softkey-Reverse: true\nGlu-Left-Key-Code: 49\nGlu-Right-Key-Code: 51\n"
				+ "Glu-Back-Key-Code: 55\nGlu-Use-Double-Buffer: true\nGlu-Idle-Threshold: 1000\n");
		Harness.waitState(32);
		Harness.key(48); // '0' is translated to fire and picks No
		Harness.waitState(18);
		Harness.key(49); // the left softkey code, reversed, is back: exit asks to confirm
		Harness.waitState(32);
		Harness.key(55); // the back key code declines
		Harness.waitState(18);
		Harness.pick(0x286, 25);
		Harness.key(Harness.DOWN);
		Harness.key(51); // the right softkey code, reversed, selects Controls
		Harness.waitState(27);
		assertTrue(TextBox.text.indexOf("Right Softkey") < TextBox.text.indexOf("Left Softkey"));

		// With double buffering the buffer is screen-sized, and its middle row must hold some
		// painted pixel from the page.
		Image buffer = GraphicsHelper.buffer;
		assertEquals(GameMain.screenWidth, buffer.getWidth());
		assertEquals(GameMain.screenHeight, buffer.getHeight());
		int[] row = new int[buffer.getWidth()];
		buffer.getRGB(row, 0, row.length, 0, GameMain.screenHeight / 2, row.length, 1);
		int painted = 0;
		for (int i = 0; i < row.length; i++) {
			// Alpha is masked off, so only a non-black RGB value counts as painted.
			painted |= row[i] & 0xFFFFFF;
		}
		assertTrue(painted != 0);

		// Two back presses leave Controls and then Help for the main menu.
		Harness.key(55);
		Harness.key(55);
		Harness.waitState(18);
		Harness.choose(Harness.text(0x16a));
		Harness.choose(Harness.text(0x202));
		Harness.pick(0x23d, 108);
		// Holding the midlet lock blocks the game loop for the whole sleep.
		synchronized (GameMain.midlet) {
			Thread.sleep(1500); // a stall: the next frame comes after a gap over the threshold
		}
		// The gap over the threshold pauses the game (31).
		Harness.waitState(31);
	}
}
