/**
 * Drives one AnimationPlayer that shows a menu graphic. setMode takes a row of MODE_TABLE, so the
 * mode must be 0 to 5. It loads that row's character set and then points the player at the same
 * ids. setOffset clamps a negative value to zero before starting that sequence. update,
 * setPosition and draw pass straight through to the player.
 */
public class MenuPanel
{
	public AnimationPlayer view = new AnimationPlayer();
	private int offset;
	private int currentMode;
	private static final int[][] MODE_TABLE = new int[][]
		{
			{ 13, 0 },
			{ 14, 0 },
			{ 15, 0 },
			{ 17, 0 },
			{ 18, 0 },
			{ 19, 0 }
		};

	MenuPanel()
	{
	}

	public void setMode(int mode)
	{
		SpriteDataLoader.loadCharacterSet(MODE_TABLE[mode][0], MODE_TABLE[mode][1]);
		this.view.setIds(MODE_TABLE[mode][0], MODE_TABLE[mode][1]);
		this.currentMode = mode;
	}

	public void setOffset(int value)
	{
		if (value < 0)
		{
			value = 0;
		}

		this.offset = value;
		this.view.playSequence(value);
	}

	public void update(int dt)
	{
		this.view.advance(dt);
	}

	public void setPosition(int x, int y)
	{
		this.view.setPosition(x, y);
	}

	public void draw()
	{
		this.view.draw();
	}
}
