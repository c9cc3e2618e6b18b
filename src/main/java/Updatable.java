/**
 * Declares a reset and a per-step update taking elapsed time.
 */
public interface Updatable {
	void reset();

	void update(int deltaTime);
}
