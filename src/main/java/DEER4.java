/*
 * MIDlet entry point that routes the platform lifecycle into GameMain. The constructor registers
 * itself, grabs the Display, loads configuration and the main canvas, then reads settings.
 * startApp re-shows the last screen and resumes play only when that screen is the main canvas.
 * startGameThread passes a task through shared GameMain fields to a new thread whose run executes
 * it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class DEER4 extends MIDlet implements Runnable {
	public static String platformRequestType;
	private static boolean initialized = false;
	public static MainCanvas mainDisplayable;
	private static Displayable currentDisplayable;
	public static Display display;
	public static boolean soundEnabled = false;
	public static boolean stopAllSounds = false;

	private static void loadSettings() {
		platformRequestType = GameMain.getProperty("Glu-PlatformRequest-Type", "");
		soundEnabled = StringUtils.parseBoolean(GameMain.getProperty("Glu-Sound-CPET", "0"));
		stopAllSounds = StringUtils.parseBoolean(GameMain.getProperty("Glu-Sound-Stop-All-Sounds", "0"));
		// Overrides the parsed property, so sound stays enabled whatever the setting says.
		soundEnabled = true;
	}

	public DEER4() {
		GameMain.midlet = this;
		display = Display.getDisplay(this);
		GameMain.loadConfig(true);
		currentDisplayable = mainDisplayable = GameMain.initDevice();
		loadSettings();
	}

	public void destroyApp(boolean unconditional) {
		Audio.stopAll();
		GameMain.mainThread = null;
	}

	public void pauseApp() {
		GameMain.pause(true);
	}

	public void setCurrent(Displayable d) {
		if (d != null) {
			currentDisplayable = d;
			if (display.getCurrent() != d) {
				display.setCurrent(d);
			}
		}
	}

	public void startApp() {
		setCurrent(currentDisplayable);
		if (currentDisplayable == mainDisplayable) {
			GameMain.resume();
		}
	}

	/**
	 * Stores the index and arguments in shared GameMain fields before starting the thread, whose
	 * run then calls GameMain.runPendingTask.
	 */
	public static void startGameThread(int threadIndex, Object[] args) {
		GameMain.pendingTask = threadIndex;
		GameMain.taskArgs = args;
		GameMain.taskThreads[threadIndex] = new Thread(GameMain.midlet);
		GameMain.taskThreads[threadIndex].start();
	}

	public void run() {
		GameMain.runPendingTask();
	}
}
