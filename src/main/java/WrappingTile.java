/**
 * Draws one TileLayer sprite at a horizontal scroll offset. It wraps the sprite to the other end
 * of the layer when that keeps it on screen, and skips it when it is fully off.
 */
public class WrappingTile {
    public static int mask16 = 65535;
    private Sprite image;
    private int transform;
    private int percent;

    WrappingTile(Sprite image, int transform, int percent) {
        this.image = image;
        this.transform = transform;
        this.percent = percent;
    }

    public void draw(int x, int y, int offset, int yOffset, int extent, int screenHeight, int wrapWidth, boolean flag) {
        int usePercent = 0;
        int width = usePercent != 0 ? image.getWidth() * percent / 100 : image.getWidth();
        int shift = offset;
        // Example with layer width 1000, extent 240 and a 100-wide tile at x 0: offset 950 takes
        // the second branch, shift is -50, and the tile draws at 50.
        if (offset < 0) {
            if (x > offset + extent) {
                shift = wrapWidth - Math.abs(offset);
            }
        } else if (offset + extent > x + width && offset > x + width) {
            shift = offset - wrapWidth;
        } else if (x + width > wrapWidth && Math.abs(offset) < x + width - wrapWidth) {
            shift = wrapWidth + offset;
        }
        int dx = x - shift;
        int dy = y - yOffset;
        // Tiles fully left of 0 or beyond extent are not drawn.
        if (dx < -width) {
            return;
        }
        if (dx > extent) {
            return;
        }
        if (usePercent != 0) {
            image.drawScaled(dx, dy, transform, percent);
        } else {
            image.drawAnchored(dx, dy, transform);
        }
    }

    public void release() {
        image = null;
    }
}
