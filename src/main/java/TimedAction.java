/**
 * Plays a one-off action on a target. arm records the start time, plays frame 11 on the target's
 * side and moves poses 1, 32 and 4 to pose 4, and poses 2, 8 and 16 to pose 8. update plays a
 * sound once after 400 ms, then reports the target to GameState on each call once its animation is
 * done.
 */
public class TimedAction implements Updatable {
	private Target target;
	private long startTime;
	private boolean fired;

	TimedAction(Target target) {
		this.target = target;
		fired = false;
	}

	public TimedAction arm() {
		startTime = System.currentTimeMillis();
		int pose = target.getPose();
		if (pose == 1 || pose == 32 || pose == 4) {
			target.playFrame(11, 0, false, false);
			target.swapPose(4);
		} else if (pose == 2 || pose == 8 || pose == 16) {
			target.playFrame(11, 2, false, false);
			target.swapPose(8);
		}
		return this;
	}

	public void reset() {
	}

	public void update(int delta) {
		long elapsed = System.currentTimeMillis() - startTime;
		if (elapsed > 400 && !fired) {
			if (target.getType() == 0) {
				Audio.play(0, false);
			} else if (target.getType() == 1) {
				Audio.play(0, false);
			} else if (target.getType() == 3) {
				Audio.play(0, false);
			}
			// fired is cleared only by the constructor, so an instance plays its sound at most
			// once even if armed again.
			fired = true;
		}
		if (target.isAnimationDone()) {
			GameState.setTarget(true, target);
		}
	}
}
