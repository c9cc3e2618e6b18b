/**
 * Steps a Target through a fixed cycle of poses until it reaches a requested one. advanceState
 * plays the frame for the host's current pose and returns the next pose: 1, 4, 8, 2, 16, 32, then
 * back to 1, with 0 for any other pose. setTargetState notifies the host and returns null when the
 * pose already matches. After reset, the next update hands control to host.startAction; later
 * updates wait for each animation to finish, swap pose, and either advance or report done.
 */
public class StepController implements Updatable {

	private Target host;

	private int targetState;

	private int currentState;

	private boolean pending;

	StepController(Target host) {
		this.host = host;
		pending = false;
	}

	public StepController setTargetState(int state) {
		if (state == host.getPose()) {
			host.onActionDone(this);
			return null;
		}
		targetState = state;
		currentState = advanceState();
		pending = false;
		return this;
	}

	public int advanceState(){
		int current = host.getPose();
		int next = 0;

		switch (current) {
			case 1: {
				host.playFrame(8, 0, false, false);
				next = 4;
			}
			break;
			case 2: {
				host.playFrame(7, 2, false, false);
				next = 16;
			}
				break;
			case 4:
				host.playFrame(9, 0, false, false);
				next = 8;
				break;
			case 8: {
				host.playFrame(8, 2, false, true);
				next = 2;
			}
				break;
			case 16: {
				host.playFrame(10, 0, false, true);
				next = 32;
			}
				break;
			case 32: {
				host.playFrame(7, 0, false, true);
				next = 1;
			}
				break;
		}

		return next;
	}

	public void reset() {
		pending = true;
	}

	public void update(int delta) {
		if (pending) {
			pending = false;

			host.startAction(this);

			return;
		}

		if (host.isAnimationDone()) {
			host.swapPose(currentState);
			if (currentState == targetState) {
				host.onActionDone(this);
			} else {
				currentState = advanceState();
			}
		}
	}
}
