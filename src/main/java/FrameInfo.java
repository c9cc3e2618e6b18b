/**
 * Mutable holder for four edge coordinates, a source point and a visibility flag.
 */
public class FrameInfo {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int srcX;
    public int srcY;
    public boolean visible;
}
