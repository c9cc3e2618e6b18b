/**
 * Scrolls one line of text leftward inside a ProgressBar frame. init must run first, since every
 * other method uses bounds, and it reads the speed from a property, 8 by default. setText stops
 * the ticker and places the text just past the bar's right edge. start moves the bar to the bottom
 * centre and starts it. Each update moves the text left by speed pixels until its right end passes
 * the bar's left edge.
 */
public class Ticker
{

	private static int configSpeed;
	private static int speed = 8;
	private static String text;
	private static int x;
	private static int y;
	private static int mode;
	private static int textWidth;
	private static boolean running;
	private static boolean ready;

	private static ProgressBar bounds;

	public static void init()
	{
		running = false;
		mode = 1;
		bounds = new ProgressBar(0, 0, 0);
		setPosition(0, 0);
		// Speed is in pixels per update call; update ignores deltaTime.
		configSpeed = Integer.parseInt(GameMain.getProperty("Glu-Defined-CrawlingLine-Speed", String.valueOf(8)));
		speed = configSpeed;
		ready = true;
	}

	public static void setPosition(int _x, int _y)
	{
		bounds.setPosition(_x, _y);
		// y is the bar's vertical centre, where the text is drawn.
		y = bounds.getY() + bounds.getHeight() / 2;
	}

	public static void setWidth(int width)
	{
		bounds.setWidth(width);
	}

	public static void paint()
	{
		if (!running) return;

		bounds.draw();
		ClipHelper.pushClip();
		{
			// The clip is 5 px inside each side of the bar, so the text is hidden once it moves
			// past the bar.
			GraphicsHelper.setClip(bounds.getX() + 5, bounds.getY(), bounds.getWidth() - 10, bounds.getHeight());
			GraphicsHelper.setColor(0xFFFFFF);
			// draw crawling text
			GameFlow.menuFont.drawStringAligned(text, x, y, 6);
		}
		ClipHelper.popClip();
	}

	public static void update(int deltaTime)
	{
		if (running)
		{
			x -= speed;
			// if crawling isFinished
			if (isFinished())
			{
				running = false;
			}
		}
	}

	public static void setText(String t)
	{
		stop();
		text = t;
		x = bounds.getX() + bounds.getWidth();
		textWidth = GameFlow.menuFont.stringWidth(text);
	}

	public static void start()
	{
		// Centres the bar horizontally and puts it at the bottom of the screen. The text moves
		// with the bar, so it still starts just beyond the bar's right edge.
		int oldX = bounds.getX();
		setPosition((GameMain.canvas.getWidth() >> 1) - (getWidth() >> 1), GameMain.canvas.getHeight() - getHeight());
		x += bounds.getX() - oldX;
		running = true;
	}

	public static void stop()
	{
		running = false;
	}

	public static int getHeight()
	{
		return bounds.getHeight();
	}

	public static int getWidth()
	{
		return bounds.getWidth();
	}

	public static boolean isFinished()
	{
		if (!running) return true;

		return x + textWidth < bounds.getX();
	}
}
