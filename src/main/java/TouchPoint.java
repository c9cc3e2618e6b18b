/**
 * Holds one pointer position and its press state.
 */
public class TouchPoint {

	/** X-coordinate of the touch position. */
	public int x;
	
	/** Y-coordinate of the touch position. */
	public int y;
	
	/** Whether the touch is active. */
	public boolean pressed;

}
