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
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static ClassLoader loader = Harness.class.getClassLoader();
	static String jadText;

	public static void boot(String jadExtra) throws Exception {
		File home = new File("target/test-home");
		deleteAll(home);
		home.mkdirs();
		System.setProperty("user.home", home.getAbsolutePath());
		File jad = File.createTempFile("deer4", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: Hunt, , DEER4\nMIDlet-Name: Hunt\nMIDlet-Vendor: Vendor\nMIDlet-Version: 1.0.0\n"
				+ "MicroEdition-Configuration: CLDC-1.1\nMicroEdition-Profile: MIDP-2.0\n" + jadExtra);
		w.close();
		jadText = jad.getPath();
		start();
	}

	private static void start() throws Exception {
		final Method main = loader.loadClass("org.microemu.app.Headless").getMethod("main", String[].class);
		final String[] args = { "--rms", "file", "--appclassloader", "system", "DEER4", "--propertiesjad", jadText };
		Thread t = new Thread(() -> {
			try {
				main.invoke(null, (Object) args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Ends the running MIDlet's loop and starts it again from scratch, keeping the record stores. */
	public static void restart() throws Exception {
		set("GameMain", "mainThread", null);
		Thread.sleep(300);
		URL[] urls = { location("GameMain"), location("org.microemu.app.Headless"), location("Harness") };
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
		while (canvas() == null || state() != s) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + s + " not reached; at " + state() + "/" + get("HuntingGame", "state"));
			}
			Thread.sleep(20);
		}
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
		Method m = loader.loadClass("MainCanvas").getDeclaredMethod(method, types);
		m.setAccessible(true);
		m.invoke(canvas(), args);
	}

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
			if (items[i].equalsIgnoreCase(text)) {
				target = i;
			}
		}
		if (target < 0) {
			throw new AssertionError(text + " is not in the menu");
		}
		for (int n = 0; n < 2 * items.length && ((Integer) get("SelectionMenu", "selectedIndex")).intValue() != target; n++) {
			key(DOWN);
		}
		key(FIRE);
	}

	/** The string of a local string id, as the game reads it. */
	public static String text(int localId) throws Exception {
		return (String) loader.loadClass("ResourceLoader").getMethod("getString", int.class).invoke(null, 570359808 + localId);
	}

	public static void tap(int x, int y) throws Exception {
		call("pointerPressed", x, y);
		Thread.sleep(150);
		call("pointerReleased", x, y);
		Thread.sleep(150);
	}

	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteAll(c);
			}
		}
		f.delete();
	}

	/** text(localId) read under the game loop's lock: the game reads strings from the same stream. */
	public static String lockedText(int localId) throws Exception {
		synchronized (get("GameMain", "midlet")) {
			return text(localId);
		}
	}
}
