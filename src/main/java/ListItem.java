/*
 * Plain holder of position, size, drawing settings, pixel data and a Vector of entries.
 */
import java.util.Vector;

public class ListItem {
    public int x;
    public int y;
    public int width;
    public int height;
    public int flags;
    public int colorIndex;
    public int anchor;
    public int offsetX;
    public int offsetY;
    public int[] pixels;
    public Vector entries;
}
