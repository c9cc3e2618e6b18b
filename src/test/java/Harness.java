import java.io.File;
import java.io.FileWriter;
import org.microemu.app.Headless;

/**
 * Boots the MIDlet DEER4 headless in MicroEmulator inside the test's JVM (one JVM per test
 * class) and drives it through MainCanvas as a user does.
 */
public class Harness {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public static void boot(String jadExtra) throws Exception {
		File jad = File.createTempFile("deer4", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: Hunt, , DEER4\nMIDlet-Name: Hunt\nMIDlet-Vendor: Vendor\nMIDlet-Version: 1.0.0\n"
				+ "MicroEdition-Configuration: CLDC-1.1\nMicroEdition-Profile: MIDP-2.0\n" + jadExtra);
		w.close();
		final String[] args = { "--appclassloader", "system", "DEER4", "--propertiesjad", jad.getPath() };
		Thread t = new Thread(() -> Headless.main(args));
		t.setDaemon(true);
		t.start();
	}

	/** Waits until GameFlow.state is s, failing after a timeout. */
	public static void waitState(int s) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (GameFlow.state != s) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + s + " not reached; at " + GameFlow.state + "/" + HuntingGame.state);
			}
			Thread.sleep(20);
		}
		Thread.sleep(200);
	}

	public static void key(int code) throws Exception {
		GameMain.canvas.keyPressed(code);
		Thread.sleep(150);
		GameMain.canvas.keyReleased(code);
		Thread.sleep(150);
	}

	public static void tap(int x, int y) throws Exception {
		GameMain.canvas.pointerPressed(x, y);
		Thread.sleep(150);
		GameMain.canvas.pointerReleased(x, y);
		Thread.sleep(150);
	}
}
