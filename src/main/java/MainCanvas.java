import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's one full-screen canvas: its thread runs the game loop, and it hands paint, key,
 * pointer, size and visibility events to the game.
 */
public class MainCanvas extends Canvas implements Runnable
{
	public MainCanvas()
	{
		// Full-screen mode gives the game the whole display, without title or ticker.
		setFullScreenMode(true);
	}

	public void run()
	{
		// Any Throwable from the game loop ends this thread after being logged.
		try
		{
			GameMain.run();
		}
		catch (Throwable e)
		{
			GameHud.debugLog("run() " + e);
			e.printStackTrace();
		}
	}

	protected void paint(Graphics g)
	{
		// The target is set before every frame, since a paint Graphics is only valid during its
		// paint call.
		GraphicsHelper.setTarget(g);
		GameMain.paintFrame();
	}

	protected void keyPressed(int keyCode)
	{
		SoftkeyHandler.handleKey(keyCode, true);
	}

	protected void keyReleased(int keyCode)
	{
		SoftkeyHandler.handleKey(keyCode, false);
	}

	protected void pointerPressed(int x, int y)
	{
		PointerInput.pointerPressed(x, y);
	}

	protected void pointerReleased(int x, int y)
	{
		PointerInput.pointerReleased(x, y);
	}

	protected void pointerDragged(int x, int y)
	{
		PointerInput.pointerDragged(x, y);
	}

	protected void sizeChanged(int w, int h)
	{
		GameMain.layoutScreen(w, h);
	}

	protected void hideNotify()
	{
		// While ignoreNotify is set, hiding neither pauses nor, below, showing resumes the game.
		if (!GameMain.ignoreNotify)
		{
			GameMain.pause(false);
		}
	}

	protected void showNotify()
	{
		if (!GameMain.ignoreNotify)
		{
			GameMain.resume();
		}
	}

	/**
	 * Exits through task 2: a platform request for the url, then the MIDlet ends.
	 */
	public static void openUrl(MIDlet midlet, String url)
	{
		DEER4.startGameThread(2, new Object[] { url });
	}
}
