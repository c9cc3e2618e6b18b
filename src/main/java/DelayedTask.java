/**
 * Plays a pose dependent frame on the owner and reports back to it once the
 * given time (in milliseconds) has passed.
 */
public class DelayedTask implements Updatable
{
	private long startTime;
	private int delayMs;
	private Target owner;
	private boolean cancelled;

	DelayedTask(Target owner)
	{
		this.owner = owner;
	}
	
	// plays the frame matching the owner's pose
	private void applyState()
	{
		// Each pose picks a frame and variant; other poses leave the animation unchanged.
		switch (owner.getPose())
		{
		case 1:
			owner.playFrame(5, 0, false, false);
			break;
		case 2:
			owner.playFrame(5, 2, false, false);
			break;
		case 4:
			owner.playFrame(6, 0, false, false);
			break;
		case 8:
			owner.playFrame(6, 2, false, false);
			break;
		default:
			break;
		}
	}

	public DelayedTask arm(int delay)
	{
		applyState();
		delayMs = delay;
		startTime = System.currentTimeMillis();
		cancelled = false;
		return this;
	}

	public void reset()
	{
		cancelled = true;
	}

	public void update(int deltaTime)
	{
		// Unlike TimeoutTask, a cancelled task hands back at once without waiting for the
		// animation.
		if (cancelled)
		{
			owner.startAction(this);
		}
		else if (owner.isAnimationDone())
		{
			if (System.currentTimeMillis() - startTime > delayMs)
			{
				owner.onActionDone(this);
			}
			else applyState();
		}
	}
}
