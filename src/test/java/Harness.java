import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Boots the MIDlet DEER4 headless in MicroEmulator inside the test's JVM (one JVM per test
 * class, record stores in files under target/) and drives it through MainCanvas as a user does.
 * The first boot runs the test's own classes, so a test reads the game's statics directly; a
 * restart loads the game and the emulator afresh in a new class loader, read by get().
 */
public class Harness {
	/**
	 * These codes go straight to MainCanvas.keyPressed, and a Glu-Key-Trans pair can map another
	 * code onto one of them.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/**
	 * All reflective calls go through this loader; restart() replaces it so that get and set reach
	 * the running game.
	 */
	static ClassLoader loader = Harness.class.getClassLoader();
	static String jadText;

	public static void boot(String jadExtra) throws Exception {
		// Each boot wipes the home directory that user.home points to, so the file record stores
		// start empty; restart() skips this step and keeps them.
		File home = new File("target/test-home");
		deleteAll(home);
		home.mkdirs();
		System.setProperty("user.home", home.getAbsolutePath());
		File jad = File.createTempFile("deer4", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		// jadExtra appends the Glu-* settings under test, each line ending in '\n'.
		w.write("MIDlet-1: Hunt, , DEER4\nMIDlet-Name: Hunt\nMIDlet-Vendor: Vendor\nMIDlet-Version: 1.0.0\n"
				+ "MicroEdition-Configuration: CLDC-1.1\nMicroEdition-Profile: MIDP-2.0\n" + jadExtra);
		w.close();
		jadText = jad.getPath();
		start();
	}

	private static void start() throws Exception {
		final Method main = loader.loadClass("org.microemu.app.Headless").getMethod("main", String[].class);
		// "--rms file" keeps records as files under user.home, and the system loader runs DEER4 on
		// the test's own classes.
		final String[] args = { "--rms", "file", "--appclassloader", "system", "DEER4", "--propertiesjad", jadText };
		Thread t = new Thread(() -> {
			try {
				main.invoke(null, (Object) args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// As a daemon thread, the emulator does not keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
	}

	/** Ends the running MIDlet's loop and starts it again from scratch, keeping the record stores. */
	public static void restart() throws Exception {
		set("GameMain", "mainThread", null);
		// 300 ms lets the old loop stop before a new one starts.
		Thread.sleep(300);
		URL[] urls = { location("GameMain"), location("org.microemu.app.Headless"), location("Harness") };
		// The parent is the system loader's parent, so the game, the emulator and Harness all load
		// afresh with new statics.
		loader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
		start();
	}

	private static URL location(String cls) throws Exception {
		return Class.forName(cls).getProtectionDomain().getCodeSource().getLocation();
	}

	public static Object get(String cls, String name) throws Exception {
		return field(cls, name).get(null);
	}

	public static void set(String cls, String name, Object value) throws Exception {
		field(cls, name).set(null, value);
	}

	private static Field field(String cls, String name) throws Exception {
		Field f = loader.loadClass(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	public static int state() throws Exception {
		return ((Integer) get("GameFlow", "state")).intValue();
	}

	/** Waits until GameFlow.state is s, failing after a timeout. */
	public static void waitState(int s) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// Until the canvas exists the state is not trusted.
		while (canvas() == null || state() != s) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + s + " not reached; at " + state() + "/" + get("HuntingGame", "state"));
			}
			Thread.sleep(20);
		}
		// The pause lets the frame that set the state end before the test acts.
		Thread.sleep(200);
	}

	private static Object canvas() throws Exception {
		return get("GameMain", "canvas");
	}

	private static void call(String method, int... xy) throws Exception {
		Class<?>[] types = new Class<?>[xy.length];
		Object[] args = new Object[xy.length];
		for (int i = 0; i < xy.length; i++) {
			types[i] = int.class;
			args[i] = xy[i];
		}
		// getDeclaredMethod requires the handler to be declared in MainCanvas itself.
		Method m = loader.loadClass("MainCanvas").getDeclaredMethod(method, types);
		m.setAccessible(true);
		m.invoke(canvas(), args);
	}

	/**
	 * The 150 ms after the press and after the release gives the loop frames to see both.
	 */
	public static void key(int code) throws Exception {
		call("keyPressed", code);
		Thread.sleep(150);
		call("keyReleased", code);
		Thread.sleep(150);
	}

	/** Moves the open menu's selection to the item that reads text (any case) and picks it. */
	public static void choose(String text) throws Exception {
		String[] items = (String[]) get("SelectionMenu", "items");
		int target = -1;
		for (int i = 0; i < items.length; i++) {
			// If the text appears twice, the last matching item is chosen.
			if (items[i].equalsIgnoreCase(text)) {
				target = i;
			}
		}
		if (target < 0) {
			throw new AssertionError(text + " is not in the menu");
		}
		// At most twice the item count of downward moves, enough to wrap around once.
		for (int n = 0; n < 2 * items.length && ((Integer) get("SelectionMenu", "selectedIndex")).intValue() != target; n++) {
			key(DOWN);
		}
		key(FIRE);
	}

	/** Waits for the boot's sound prompt, answers it (Yes or No) and waits for the main menu. */
	public static void toMainMenu(boolean sound) throws Exception {
		waitState(32);
		choose(text(sound ? 0x251 : 0x1ae));
		waitState(18);
	}

	/** Picks the menu item that reads the string of localId and waits for state s. */
	public static void pick(int localId, int s) throws Exception {
		choose(text(localId));
		waitState(s);
	}

	/** From the main menu: quick hunt, the first stage and region, to the GPS map (108). */
	public static void toMap() throws Exception {
		pick(0x16a, 46);
		pick(0x202, 47);
		pick(0x23d, 108);
	}

	/** The string of a local string id, as the game reads it (under the game loop's lock: the game reads strings from the same stream). */
	public static String text(int localId) throws Exception {
		synchronized (get("GameMain", "midlet")) {
			// The game's string ids are this base plus the local id.
			return (String) loader.loadClass("ResourceLoader").getMethod("getString", int.class).invoke(null, 570359808 + localId);
		}
	}

	public static void tap(int x, int y) throws Exception {
		call("pointerPressed", x, y);
		Thread.sleep(150);
		call("pointerReleased", x, y);
		Thread.sleep(150);
	}

	private static void deleteAll(File f) {
		// listFiles returns null for a file or a missing path, which ends the recursion.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteAll(c);
			}
		}
		f.delete();
	}

	/** Waits until HuntingGame.state is s, closing any tip dialog on the way with FIRE. */
	public static void waitHunt(int s) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (((Integer) get("HuntingGame", "state")).intValue() != s) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("hunting state " + s + " not reached; at " + state() + "/" + get("HuntingGame", "state"));
			}
			if (((Boolean) get("MessageDialog", "active")).booleanValue()) {
				key(FIRE);
			}
			Thread.sleep(20);
		}
		Thread.sleep(200);
	}

	/** Presses FIRE until GameFlow.state (below 100) or HuntingGame.state (from 100) is s. */
	public static void fireUntil(int s) throws Exception {
		// At most 20 presses, about 500 ms each (150 + 150 + 200 ms), so roughly 10 s.
		String cls = s < 100 ? "GameFlow" : "HuntingGame";
		for (int n = 0; ((Integer) get(cls, "state")).intValue() != s; n++) {
			if (n == 20) {
				throw new AssertionError("state " + s + " not reached; at " + state() + "/" + get("HuntingGame", "state"));
			}
			key(FIRE);
			Thread.sleep(200);
		}
		Thread.sleep(200);
	}

	/** Waits until the condition holds (and the frame that made it so has ended), failing after a timeout. */
	public static void until(String what, java.util.concurrent.Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!c.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(what + " not reached; at " + state() + "/" + get("HuntingGame", "state"));
			}
			Thread.sleep(20);
		}
		Thread.sleep(200);
	}

	/**
	 * Call with the game loop held (synchronized on GameMain.midlet): turns the scene's view until
	 * the crosshair at the screen centre lies on the given zone of the target (0 head, 3 chest, 1
	 * vital, -1 any part) and the target is the first sprite a shot there meets.
	 */
	public static boolean aim(Target t, int zone) throws Exception {
		Field fs = GameScene.class.getDeclaredField("sprites");
		fs.setAccessible(true);
		// The sprites are scanned from last to first, and the last one hit is taken as the one a
		// shot meets first.
		AbstractLayer[] sprites = (AbstractLayer[]) fs.get(null);
		Method hitsZone = Target.class.getDeclaredMethod("hitsZone", int.class, int.class, int.class);
		hitsZone.setAccessible(true);
		// The crosshair is the screen centre, and rows within 300 px of the current scroll are
		// searched.
		int cx = BonusWheel.halfWidth, cy = BonusWheel.halfHeight, y0 = GameScene.scrollY;
		for (int sy = y0 - 300; sy < y0 + 300; sy++) {
			// the view wraps only beyond half its width past either end of the world
			for (int sx = -GameScene.viewWidth / 2; sx <= GameScene.worldWidth + GameScene.viewWidth / 2; sx++) {
				GameScene.scrollX = sx;
				GameScene.scrollY = sy;
				// clampScroll can move scrollY back, so a row counts only if it was kept.
				GameScene.clampScroll();
				AbstractLayer first = null;
				for (int i = sprites.length - 1; i >= 0 && first == null; i--) {
					if (sprites[i].hitTest(cx, cy, 1, 1)) {
						first = sprites[i];
					}
				}
				if (GameScene.scrollY == sy && first == t && (zone < 0 || (Boolean) hitsZone.invoke(t, cx, cy, zone))) {
					return true;
				}
			}
		}
		// On failure the view stays at the last position tried.
		return false;
	}

	/** Collects the texts MicroEmulator reports from now on; a platformRequest reports its URL. */
	public static java.util.List<String> messages() throws Exception {
		// A Vector, because the emulator thread adds entries while the test reads them.
		final java.util.List<String> seen = new java.util.Vector<String>();
		Class<?> type = loader.loadClass("org.microemu.app.ui.MessageListener");
		Object listener = java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[] { type }, (p, m, a) -> {
			if (m.getName().equals("showMessage")) {
				seen.add(String.valueOf(a[2]));
			}
			return null;
		});
		// The listener is registered on the current loader's Message, so after a restart this must
		// be called anew.
		loader.loadClass("org.microemu.app.ui.Message").getMethod("addListener", type).invoke(null, listener);
		return seen;
	}

	/** Waits until the MIDlet has called notifyDestroyed, failing after a timeout. */
	public static void waitDestroyed() throws Exception {
		Field f = loader.loadClass("javax.microedition.midlet.MIDlet").getDeclaredField("destroyed");
		f.setAccessible(true);
		long end = System.currentTimeMillis() + 20000;
		while (!f.getBoolean(get("GameMain", "midlet"))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("MIDlet not destroyed; at " + state());
			}
			Thread.sleep(20);
		}
	}
}
