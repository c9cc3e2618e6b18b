/**
 * Declares what a positioned, drawable layer must provide: getting and setting its position,
 * moving it, drawing and filling a region with a mode, rectangle hit tests with or without a
 * margin, event handling, visibility and a count. Only setOwner has a body, and it just stores the
 * owning Box.
 */
public abstract class AbstractLayer
{
	private Box owner;

	public void setOwner(Box owner)
	{
		this.owner = owner;
	}

	public abstract void setX(int value);

	public abstract void setY(int value);

	public abstract int getX();

	public abstract int getY();

	public abstract boolean onEvent(int event);

	public abstract void drawRegion(int x, int y, int width, int height, int mode);

	public abstract boolean hitTest(int x, int y, int w, int h);

	public abstract void fillRegion(int x, int y, int width, int height, int mode);

	public abstract int getCount();

	public abstract boolean hitTestWithMargin(int x, int y, int w, int h, int margin);

	public abstract void moveTo(int x, int y);

	public abstract boolean isVisible();
}
