/*
 * Links the game to the device: it reads application properties into settings, stores the sound
 * setting in a 512-byte record and sizes the screen, holding to a forced orientation when one is
 * set. The loop in run waits at least 10 ms per frame, updates GameFlow while holding the midlet
 * lock, paints (through a back buffer if enabled), then sleeps out the rest of minDelay. pause,
 * resume and system events start or stop that loop by changing mainThread, which the loop compares
 * with runningThread on each pass. Background jobs are chosen by pendingTask and run through
 * runPendingTask, and taskDepth tells the loop when one is in progress.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.device.api.system.GlobalEventListener;
import net.rim.device.api.ui.UiApplication;

public class GameMain implements GlobalEventListener
{
	public static final boolean[]	demoFlags			= new boolean[3];
	public static MainCanvas			canvas;
	public static DEER4			midlet;
	public static int				idleThreshold		= 0;
	public static int				minDelay				= 0;
	/**
	 * One slot per task code; runPendingTask clears the slot for pendingTask when it ends.
	 */
	public static Thread[]			taskThreads			= new Thread[19];
	public static int				pendingTask;
	public static Object[]			taskArgs;
	/**
	 * Set on each loop pass that paints, and cleared by paintFrame once a frame has been drawn.
	 */
	public static boolean			repaintPending		= true;
	public static boolean			paused				= true;
	public static boolean			pauseRequested		= false;
	public static boolean			focusLost			= false;
	public static int				screenHeight;
	public static int				screenWidth;
	public static int				clearColor			= 0;
	public static int				halfScreenHeight;
	public static int				halfScreenWidth;
	public static boolean			skipFrame			= false;
	public static boolean			doubleBuffer;
	public static boolean			touchKeyboard;
	public static String			orientation;
	/**
	 * Last canvas size that matched the forced orientation; zero until one has been seen.
	 */
	public static int				lastHeight			= 0;
	public static int				lastWidth				= 0;
	public static String[]			controlLabels		= {"4/6", "2/8", "OK/5", "1", "Left Softkey", "Right Softkey"};
	public static String[]			controlLabelsSwapped	= {"4/6", "2/8", "OK/5", "1", "Right Softkey", "Left Softkey"};
	public static String			exitUrl			= null;
	private static long				lastTickMillis;
	private static long				deltaMillis;
	private static long				accumulatedMillis;
	private static boolean			loopStopped;
	/**
	 * Count of runPendingTask calls in progress; while it is non-zero, run sleeps a fixed 100 ms
	 * per frame.
	 */
	public static int				taskDepth			= 0;
	public static Thread				mainThread;
	public static Thread				runningThread;
	public static String				platformName;
	public static String			wapType;
	public static String			upsellUrl;
	public static char[]			charBuffer			= new char[10];
	public static int				nokiaGOffset;
	public static boolean			useSkyLayer			= false;
	public static boolean			cheatsEnabled;
	public static boolean			initialized			= true;
	public static boolean			ignoreNotify		= false;
	public static int				canvasVariance;
	public static boolean			needsRedraw			= true;
	private static long lastSleep = 0L;
	public static boolean			debugLogging		= false;
	public static int	frameCount	= 0;
	public static boolean quitting = false;
	public static GameMain			instance;
	public static int				listXOffset;
	public static boolean			skillScreenThin;
	public static int				textboxArrowOffset;
	public static int				gpsCameraOffset;
	public static int				menuLangYOffset;
	public static boolean			screenDrawn			= false;
	public static String			version;
	
	GameMain()
	{
		
	}
	
	public static MainCanvas initDevice()
	{
		log("initDevice()");
		canvas = new MainCanvas();
		instance = new GameMain();
		// The orientation must be read before layoutScreen, which checks it.
		orientation = getProperty("Glu-Force-Orientation", null);
		canvasVariance = Integer.parseInt(getProperty("Glu-Canvas-Variance", "0"));
		layoutScreen((canvas.getWidth()), (canvas.getHeight()));
		return canvas;
	}
	
	public static void collectGarbage()
	{
		System.gc();
	}
	
	public static void runPendingTask()
	{
		// taskDepth and the slot are reset in finally, so they are undone even when the task
		// throws; exceptions are otherwise dropped.
		taskDepth++;
		try
		{
			switch (pendingTask)
			{
				case 0:
                    GameFlow.loadStartupResources();
					break;
				case 3:
					midlet.notifyDestroyed();
					break;
				case 2:
					// Opens the URL in taskArgs[0], waits 100 ms, then exits the application.
					midlet.platformRequest((String)taskArgs[0]);
					RandomUtil.sleep(100);
					midlet.notifyDestroyed();
					break;
				case 4:
					HuntingGame.enterStage(false);
					break;
				case 15:
					GameScene.prepare();
					break;
				case 16:
					HuntingGame.enterStage(true);
					break;
				case 18:
					// Steps the scene until it stops transitioning; each step holds the midlet
					// lock so it cannot run alongside a frame update in run.
					while (GameScene.transitioning)
					{
						synchronized (midlet)
						{
							GameScene.step(GameScene.nextScreen, GameScene.nextMode, GameScene.nextTrackId, GameScene.nextWidth);
						}
					}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			taskDepth--;
			taskThreads[pendingTask] = null;
		}
	}
	
	public static void loadConfig(boolean demoOnly)
	{
		// The demo-only call reads the demo flag alone and skips all other settings.
		if (demoOnly)
		{
			demoFlags[2] = StringUtils.parseBoolean(getProperty("Glu-Demo-Enabled", null));
            return;
		}
		useSkyLayer = StringUtils.parseBoolean(getProperty("Glu-Use-Sky-Layer", null));
		version = getProperty("MIDlet-Version", "1.0.0");
		ResourceLoader.selectByName(getProperty("Glu-Locale", null));
		// Default key codes are -6, -7 and 8 when the properties are absent.
		SoftkeyHandler.leftSoftkeyCode = Integer.parseInt(getProperty("Glu-Left-Key-Code", String.valueOf(-6)));
		SoftkeyHandler.rightSoftkeyCode = Integer.parseInt(getProperty("Glu-Right-Key-Code", String.valueOf(-7)));
		SoftkeyHandler.backKeyCode = Integer.parseInt(getProperty("Glu-Back-Key-Code", String.valueOf(8)));
		SoftkeyHandler.initSoftkeys(StringUtils.parseBoolean(getProperty("Glu-Softkey-Reverse", null)));
		nokiaGOffset = Integer.parseInt(getProperty("Glu-Nokia-G-Offset", "0"));
		String keyTrans = getProperty("Glu-Key-Trans", null);
		if (keyTrans != null && !keyTrans.equals(""))
		{
			try
			{
				// Splits on spaces (character 32). Only an even count of numbers is used, so the
				// map holds pairs; any number that fails to parse leaves keyMap unchanged.
				String[] parts = StringUtils.split(keyTrans, 32);
				if ((parts.length & 1) == 0)
				{
					int[] codes = new int[parts.length];
					for (int i = 0; i < codes.length; i++)
					{
						codes[i] = Integer.parseInt(parts[i]);
					}
					SoftkeyHandler.keyMap = codes;
				}
			}
			catch (Exception e)
			{
			}
		}
		String controlTable = getProperty("Glu-Control-Table", null);
		if (controlTable != null && !controlTable.equals(""))
		{
			try
			{
				// Labels are split on '~' (character 126) and copied over the defaults; any
				// exception is dropped.
				String[] labels = StringUtils.split(controlTable, 126);
				int i = 0;
				while (i < labels.length || i < controlLabels.length)
				{
					controlLabels[i] = labels[i];
					i++;
				}
			}
			catch (Exception e)
			{
			}
		}
		SoftkeyHandler.releaseAllKeys = StringUtils.parseBoolean(getProperty("Glu-Release-All-Keys", null));
		ignoreNotify = StringUtils.parseBoolean(getProperty("Glu-Ignore-Notify", null));
		wapType = getProperty("Glu-Wap-Type", "0");
		// Wap type "2" is handled the same as "1".
		if (wapType.equals("2"))
		{
			wapType = "1";
		}
		demoFlags[0] = StringUtils.parseBoolean(getProperty("Glu-Upsell-Enabled", null));
		// The upsell URL is read only when upsell is enabled; otherwise it keeps its previous
		// value.
		if (demoFlags[0])
		{
			upsellUrl = getProperty("Glu-Upsell-URL", null);
		}
		doubleBuffer = StringUtils.parseBoolean(getProperty("Glu-Use-Double-Buffer", null));
		cheatsEnabled = StringUtils.parseBoolean(getProperty("Glu-Cheats-Enable", null));
		ResourceLoader.useStringIds = StringUtils.parseBoolean(getProperty("Glu-Test-Localisation", null));
		idleThreshold = Integer.parseInt(getProperty("Glu-Idle-Threshold", "0"));
		// Target frame length in milliseconds for run; 60 when the property is absent.
		minDelay = Integer.parseInt(getProperty("Glu-Minimum-Delay", "60"));
		touchKeyboard = StringUtils.parseBoolean(getProperty("Glu-Touch-Support-Keyboard", "false"));
		listXOffset = Integer.parseInt(getProperty("Glu-List-XOffset", "0"));
		skillScreenThin = StringUtils.parseBoolean(getProperty("Glu-Skill-Screen-Thin", "false"));
		menuLangYOffset = Integer.parseInt(getProperty("Glu-Menu-Lang-YOffset", "0"));
		textboxArrowOffset = Integer.parseInt(getProperty("Glu-Textbox-bottom-arrow-offset", "0"));
		gpsCameraOffset = Integer.parseInt(getProperty("Glu-GPS-Camera-Offset", "0"));
	}
	
	public static void loadSettings()
	{
		int loaded = 0;
		if (SaveStore.hasData(0))
		{
			ByteArrayInputStream byteStream = null;
			DataInputStream dataStream = null;
			try
			{
				log("loadSettings() Loading...");
				// Only the first byte is read, as the sound flag.
				byte[] data = SaveStore.loadRecord(0, 1);
				byteStream = new ByteArrayInputStream(data);
				dataStream = new DataInputStream(byteStream);
				Audio.soundEnabled = dataStream.readBoolean();
				loaded = 1;
			}
			catch (IOException e)
			{
				// A record that cannot be read is deleted, and loaded stays 0 so defaults apply
				// below.
				SaveStore.deleteData(0);
			}
			finally
			{
				try
				{
					if (byteStream != null)
					{
						byteStream.close();
					}
					if (dataStream != null)
					{
						dataStream.close();
					}
				}
				catch (IOException e)
				{
				}
			}
		}
		// With no stored record or a failed read, sound starts off.
		if (loaded == 0)
		{
			log("loadSettings() Using default settings...");
			Audio.soundEnabled = false;
		}
	}
	
	public static void saveSettings()
	{
		ByteArrayOutputStream byteStream = null;
		DataOutputStream dataStream = null;
		try
		{
			log("saveSettings() Saving settings...");
			// After one boolean byte, 511 zero bytes follow, so the record is always 512 bytes.
			byteStream = new ByteArrayOutputStream(512);
			dataStream = new DataOutputStream(byteStream);
			dataStream.writeBoolean(Audio.soundEnabled);
			// Pad the record to a fixed size of 512 bytes
			int padding = 512 - byteStream.size();
			while (padding-- > 0)
			{
				byteStream.write(0);
			}
			byteStream.close();
			// On an IOException nothing is saved and the error is dropped.
			SaveStore.saveRecord(0, 1, byteStream.toByteArray());
		}
		catch (IOException e)
		{
		}
		finally
		{
			try
			{
				if (byteStream != null)
				{
					byteStream.close();
				}
				if (dataStream != null)
				{
					dataStream.close();
				}
			}
			catch (IOException e)
			{
			}
		}
	}
	
	public static void layoutScreen(int width, int height)
	{
		// canvasVariance is added to the height before any check, so all the code below sees the
		// adjusted height.
		height += canvasVariance;
		if (orientation != null && GameFlow.state > 4)
		{
			// Keep the forced orientation: remember matching sizes, otherwise swap or reuse them
			if ((orientation.equals("landscape") && height < width) || (orientation.equals("portrait") && height > width))
			{
				lastHeight = height;
				lastWidth = width;
			}
			else if (lastHeight == 0)
			{
				// Example with landscape forced: a 240 x 320 canvas fails the match, and with no
				// saved size it becomes 320 wide and 240 high.
				int swap = height;
				height = width;
				width = swap;
			}
			else
			{
				height = lastHeight;
				width = lastWidth;
			}
			// In this branch the buffer is rebuilt at the canvas's own size each time.
			if (doubleBuffer)
			{
				GraphicsHelper.createBuffer((canvas.getWidth()), (canvas.getHeight()));
			}
		}
		else if (doubleBuffer && (GraphicsHelper.buffer == null || height > screenHeight || width > screenWidth))
		{
			// Otherwise the buffer is only created when absent or grown when the screen gets
			// larger; it never shrinks.
			GraphicsHelper.createBuffer(width, height);
		}
		screenWidth = width;
		// Unsigned shift by 1 halves the size; for example 240 gives 120.
		halfScreenWidth = width >>> 1;
		screenHeight = height;
		halfScreenHeight = height >>> 1;
		// In state 4 with a forced orientation, the menu is shown again so it uses the new size.
		if (orientation != null && GameFlow.state == 4)
		{
			SelectionMenu.showMenu(ResourceLoader.resourceValues, null, GameFlow.menuFont);
		}
	}
	
	public static void startControlLoop()
	{
		lastTickMillis = System.currentTimeMillis();
		// Seeds the fallback that run uses for a frame gap over 1000 ms.
		deltaMillis = 1000;
		log("startControlLoop() starting thread loop");
		mainThread = new Thread(canvas);
		mainThread.start();
	}
	
	public static void run()
	{
		exitUrl = null;
		UiApplication.getUiApplication().addGlobalEventListener(instance);
		Thread current = Thread.currentThread();
		// Only one thread runs the loop. A thread that is not mainThread leaves at once;
		// mainThread waits in 50 ms steps for the old thread to stop, which it does once it sees
		// mainThread changed.
		synchronized (canvas)
		{
			while (runningThread != null)
			{
				if (mainThread != current)
				{
					return;
				}
				RandomUtil.sleep(50);
			}
			runningThread = current;
		}
		log("run() started");
		while (true)
		{
			pauseRequested = false;
			long now;
			long delta;
			// Busy-waits until at least 10 ms have passed since the last frame.
			do
			{
				now = System.currentTimeMillis();
				delta = now - lastTickMillis;
			}
			while (delta < 10);
			lastTickMillis = now;
			// A gap longer than idleThreshold pauses the game only in HuntingGame states 109 and
			// 108.
			if (idleThreshold > 0 && delta > idleThreshold)
			{
				log("run() Trying to pause due to inactivity.");
				if (HuntingGame.state == 109 || HuntingGame.state == 108)
				{
					pause(false);
				}
			}
			// A gap over one second is replaced by the previous frame's delta, so a stall does not
			// feed one huge step to the update.
			if (delta > 1000)
			{
				delta = deltaMillis;
			}
			deltaMillis = delta;
			// A screen that no longer matches the forced orientation pauses the game without
			// stopping the loop.
			if (orientation != null && GameFlow.state > 4 && ((orientation.equals("landscape") && (canvas.getHeight()) >= (canvas.getWidth())) || (orientation.equals("portrait") && (canvas.getHeight()) <= (canvas.getWidth()))))
			{
				pause(false);
			}
			if (!paused && !loopStopped)
			{
				// Input and state updates hold the midlet lock, the same lock taken by paintFrame
				// and by task 18.
				synchronized (midlet)
				{
					if (GameFlow.state > 3)
					{
						PointerInput.update((int) delta);
						SoftkeyHandler.handleTouch((int) delta);
					}
					GameFlow.updateState((int) delta);
				}
				// State 40 ends the program: the loop stops, sound stops, and the app either opens
				// exitUrl or exits.
				if (GameFlow.state == 40)
				{
					log("run() Ending program execution now.");
					mainThread = null;
					Audio.stopAll();
					if (exitUrl != null)
					{
						log("run() Pushing URL )");
						log(exitUrl);
						MainCanvas.openUrl(midlet, exitUrl);
					}
					else
					{
						log("run() Exitting application here.");
						midlet.notifyDestroyed();
					}
				}
			}
			else
			{
				RandomUtil.sleep(50);
			}
			if (!paused)
			{
				repaintPending = true;
				// With a back buffer, the frame is drawn into it here; the canvas repaint then
				// copies it through paintFrame.
				if (doubleBuffer && GraphicsHelper.bufferGraphics != null)
				{
					GraphicsHelper.setTarget(GraphicsHelper.bufferGraphics);
					paintFrame();
				}
				canvas.repaint();
				canvas.serviceRepaints();
			}
			// Example: with minDelay 60 and a frame that took 25 ms, the loop sleeps 35 ms; a
			// frame over 60 ms gives no sleep.
			long sleepTime = 100;
			if (taskDepth == 0)
			{
				// The frame's own time is taken off minDelay, so each frame lasts about minDelay.
				sleepTime = Math.max(minDelay - (System.currentTimeMillis() - now), 0);
			}
			// Every frame's delta is added to accumulatedMillis.
			accumulatedMillis += delta;
			if (sleepTime > 0)
			{
				RandomUtil.sleep(sleepTime);
			}
			// The loop goes on while this thread is still mainThread; pause(true) or a new
			// startControlLoop ends it here.
			if (mainThread == runningThread)
			{
				continue;
			}
			log("run() Thread ending.");
			break;
		}
		runningThread = null;
		UiApplication.getUiApplication().removeGlobalEventListener(instance);
	}
	
	public static void paintFrame()
	{
		System.currentTimeMillis();
		try
		{
			synchronized (midlet)
			{
				// When the target is not the back buffer, the finished buffer is copied to the
				// screen instead of drawing the scene.
				if (doubleBuffer && GraphicsHelper.graphics != GraphicsHelper.bufferGraphics)
				{
					GraphicsHelper.drawImage(GraphicsHelper.buffer, 0, 0, 0);
				}
				else
				{
					if (orientation != null && GameFlow.state > 4)
					{
						// When the screen does not match the forced orientation, it is filled with
						// colour 0 and two strings are drawn in white (0xFFFFFF) just above and
						// below the centre, in place of the game.
						if ((orientation.equals("landscape") && (canvas.getHeight()) >= (canvas.getWidth())) || (orientation.equals("portrait") && (canvas.getHeight()) <= (canvas.getWidth())))
						{
							GraphicsHelper.setColor(0);
							GraphicsHelper.fillRect(0, 0, (canvas.getWidth()), (canvas.getHeight()));
							GraphicsHelper.setColor(16777215);
							GraphicsHelper.drawString(ResourceLoader.getString(570360252), (canvas.getWidth()) / 2, (canvas.getHeight()) / 2 - 2, 33);
							GraphicsHelper.drawString(ResourceLoader.getString(570360204), (canvas.getWidth()) / 2, (canvas.getHeight()) / 2 + 2, 17);
							screenDrawn = true;
							return;
						}
						screenDrawn = false;
					}
					else if (needsRedraw)
					{
						ClipHelper.resetClip();
						ClipHelper.clear(clearColor);
						needsRedraw = false;
					}
					// Clears on every frame, after the one-time clip reset that needsRedraw
					// requests.
					ClipHelper.clear(clearColor);
					GameFlow.render();
					SoftkeyHandler.drawSoftkeys();
					// While a pause is requested, the drawn frame is cleared again.
					if (pauseRequested)
					{
						ClipHelper.resetClip();
						ClipHelper.clear(clearColor);
					}
				}
				repaintPending = false;
			}
		}
		catch (Exception e)
		{
		}
	}
	
	protected static void pause(boolean stopLoop)
	{
		log("pause()");
		if (!paused)
		{
			// Only stopLoop ends the loop thread and marks the game paused; with false, sound
			// stops and input is released but frames keep running.
			if (stopLoop)
			{
				mainThread = null;
				paused = true;
				ResourceLoader.loadPaused = true;
			}
			Audio.stopAll();
			if (idleThreshold != 0 && screenDrawn)
			{
				GameFlow.pendingRefresh = true;
			}
			// Only HuntingGame states 109 and 108 get a pause request of their own.
			if (HuntingGame.state == 109 || HuntingGame.state == 108)
			{
				HuntingGame.pauseRequested = true;
			}
			SoftkeyHandler.clearKeyFlags(-1);
			PointerInput.pointerReleased(-1, -1);
			needsRedraw = true;
		}
		// Set even when already paused; run clears it at the start of each frame.
		pauseRequested = true;
	}
	
	protected static void resume()
	{
		log("resume()");
		// Does nothing unless paused; otherwise it starts a new loop thread and lays out the
		// screen again from state 4 on.
		if (paused)
		{
			paused = false;
			ResourceLoader.loadPaused = false;
			startControlLoop();
			if (GameFlow.state >= 4 && canvas != null)
			{
				layoutScreen((canvas.getWidth()), (canvas.getHeight()));
			}
		}
	}
	
	public static String getProperty(String key, String defaultValue)
	{
		String value = null;
		value = midlet.getAppProperty(key);
		// A missing property gives defaultValue; a present one is trimmed of surrounding spaces.
		return value == null ? defaultValue : value.trim();
	}
	
	private static void log(String msg)
	{
	}
	
	public static boolean isPortrait()
	{
		return (canvas.getWidth()) < (canvas.getHeight());
	}
	
	public void eventOccurred(long guid, int eventCode, int eventData, Object object0, Object object1)
	{
        // Pause when one of these system events arrives
        if (((guid == 5961289116197897667L) && (eventCode == 1) && (eventData == 0)) || ((guid == -1270659756336956134L) && (eventCode == 0) && (eventData == 0)))
        {
            pause(false);
            // focusLost is set only in HuntingGame states 102, 107 and 110.
            if ((HuntingGame.state == 102) || ((HuntingGame.state == 107) || (HuntingGame.state == 110)))
            {
                focusLost = true;
            }
        }
	}
}
