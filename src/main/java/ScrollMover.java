/**
 * Moves a target in a straight line each frame, either for a set distance or without end.
 * startMove turns a direction code into a fixed-point unit vector and per-axis pixel budgets.
 * update advances the target by speed times elapsed time until both budgets run out, then calls
 * onActionDone. reset only sets a flag; the next update hands control back through startAction
 * instead of moving.
 */
public class ScrollMover implements Updatable {

	private Target target;
	private int remainingX;
	private int remainingY;
	private int startX;
	private int startY;
	private int mode;
	private int speedX;
	private int speedY;
	private int accumX;
	private int accumY;
	private boolean hasPending;
	private boolean pendingFlag;
	private int pendingMode;
	private boolean openEnded;
	private boolean stopRequested;
	private boolean fast;

	ScrollMover(Target target) {
		this.target = target;
		hasPending = false;
		stopRequested = false;
	}

	/**
	 * Chooses an animation frame for each direction bit. flip changes the first argument for bits
	 * 1, 2, 16 and 32, while bits 4 and 8 ignore it.
	 */
	private void applyDirection(Target actor, int direction, boolean flip) {
		switch (direction) {
		case 1:
			actor.playFrame(flip ? 3 : 0, 0, true, false);
			break;
		case 2:
			actor.playFrame(flip ? 3 : 0, 2, true, false);
			break;
		case 4:
			actor.playFrame(1, 0, true, false);
			break;
		case 8:
			actor.playFrame(1, 2, true, false);
			break;
		case 16:
			actor.playFrame(flip ? 4 : 2, 2, true, false);
			break;
		case 32:
			actor.playFrame(flip ? 4 : 2, 0, true, false);
			break;
		}
	}

	/**
	 * Starts an open-ended move. Because openEnded stays true, update never lowers the remaining
	 * distances and never reports completion, so only reset ends it.
	 */
	public ScrollMover start(int mode, boolean fast) {
		this.fast = fast;
		startMove(mode, 1000, 0, fast);
		openEnded = true;
		return this;
	}

	public ScrollMover startMove(int mode, int distance, int extra, boolean fast) {
		int currentX = target.getX();
		int currentY = target.getY();
		this.fast = fast;
		this.openEnded = false;
		this.accumX = 0;
		this.accumY = 0;
		this.remainingX = distance;
		this.remainingY = distance;
		this.startX = currentX;
		this.startY = currentY;
		int angle = Target.directionToAngle(mode);
		this.speedX = TrigMath.cos(angle);
		this.speedY = TrigMath.sin(angle);
		// Each budget is the absolute share of the distance on its axis, so a direction whose sine
		// is 0 leaves a zero Y budget.
		this.remainingX = Math.abs(FixedMath
				.fromFixed(FixedMath.multiplyFixed(speedX, FixedMath.toFixed(distance))));
		this.remainingY = Math.abs(FixedMath
				.fromFixed(FixedMath.multiplyFixed(speedY, FixedMath.toFixed(distance))));
		this.mode = mode;
		applyDirection(target, mode, fast);
		return this;
	}

	public void update(int delta) {
		if (stopRequested) {
			stopRequested = false;
			target.startAction(this);
			return;
		}
		if (hasPending) {
			startMove(target.getPose(), pendingMode, 0, pendingFlag);
			hasPending = false;
		}
		// Budgets shrink only by whole pixels and may go below zero, so the final step can
		// overshoot by up to one step.
		if (remainingX <= 0 && remainingY <= 0 && !openEnded) {
			target.onActionDone(this);
			return;
		}
		int speed = target.computeSpeed();
		int velocityX = FixedMath.multiplyFixed(speedX, speed);
		int velocityY = FixedMath.multiplyFixed(speedY, speed);
		/* accumulate the fixed-point step */
		int stepX = FixedMath.multiplyFixed(FixedMath.toFixed(delta), velocityX);
		accumX += stepX;
		int stepY = FixedMath.multiplyFixed(FixedMath.toFixed(delta), velocityY);
		accumY += stepY;
		/* take whole-pixel movement out of the accumulators */
		int dx = 0, dy = 0;
		// Fractions stay in the accumulators, so a speed under one pixel per frame still moves the
		// target every few frames.
		if (Math.abs(FixedMath.fromFixed(accumX)) > 0) {
			dx = FixedMath.fromFixed(accumX);
			accumX -= FixedMath.toFixed(dx);
		}
		if (Math.abs(FixedMath.fromFixed(accumY)) > 0) {
			dy = FixedMath.fromFixed(accumY);
			accumY -= FixedMath.toFixed(dy);
		}
		if (Math.abs(dx) > 0 && !openEnded && remainingX > 0) {
			remainingX -= Math.abs(dx);
		}
		if (Math.abs(dy) > 0 && !openEnded && remainingY > 0) {
			remainingY -= Math.abs(dy);
		}
		target.move(dx, dy);
	}

	public void reset() {
		stopRequested = true;
	}
}
