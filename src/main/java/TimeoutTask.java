/**
 * Plays a frame of animation 12 on its owner, chosen by pose, and rewinds it while the delay runs.
 * Once the delay has passed and the animation has finished, it calls onActionDone. After reset, it
 * waits for the animation to finish and then hands itself back through startAction.
 */
public class TimeoutTask implements Updatable
{
	private Target owner;

	private int delayMs;
	private long startTime;
	private boolean cancelled;

	TimeoutTask(Target target)
	{
		owner = target;
	}

	private void applyState()
	{
		switch (owner.getPose())
		{
		// Poses 1, 4 and 32 use frame 0, and 2, 8 and 16 use frame 2; any other pose plays
		// nothing.
		case 1:
		case 4:
		case 32:
			owner.playFrame(12, 0, false, false);
			break;
		case 2:
		case 8:
		case 16:
			owner.playFrame(12, 2, false, false);
			break;
		default:
			break;
		}
	}

	public TimeoutTask arm(int delay)
	{
		delayMs = delay;
		startTime = System.currentTimeMillis();
		applyState();
		cancelled = false;
		return this;
	}

	public void reset()
	{
		cancelled = true;
	}

	public void update(int deltaTime)
	{
		if (cancelled && owner.isAnimationDone())
		{
			owner.startAction(this);
		}
		else
		{
			if (System.currentTimeMillis() - startTime > delayMs)
			{
				if (owner.isAnimationDone())
				{
					owner.onActionDone(this);
				}
			}
			// rewind animation
			else if (owner.isAnimationDone())
			{
				owner.resetAnimation();
			}
		}
	}
}
