/**
 * Holds one scrolling background layer: a grid of WrappingTile cells read from a stream, a
 * horizontal scroll offset and a fixed-point factor that scales each scroll. load must come first.
 * update must run before draw shows anything, because load leaves visibleColumns at 0 and update
 * sets it to the full column count while wrapping scrollOffset.
 */
public class TileLayer {
    private int originX;
    private int originY;
    private int totalWidth;
    private int totalHeight;
    private int tileWidth;
    private int tileHeight;
    private int columns;
    private int rows;
    private WrappingTile[] tiles;
    private int alpha;
    private int[] order;
    private boolean hidden;
    private int visibleColumns;
    private int scrollOffset;

    public TileLayer() {

    }

    public void scroll(int amount) {
        // The sign is removed before scaling and put back after, so a negative amount moves the
        // layer exactly as far as its positive twin.
        int negative = amount < 0 ? 1 : 0;
        if (negative != 0) {
            amount = -amount;
        }
        int scaled = FixedMath.fromFixed(FixedMath.multiplyFixed(amount, alpha));
        if (negative != 0) {
            scaled = -scaled;
        }
        scrollOffset -= scaled;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void release() {
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].release();
            tiles[i] = null;
        }
    }

    public void load(ByteStream stream) {
        originX = stream.readUnsignedShort();
        originY = stream.readUnsignedShort();
        totalWidth = stream.readUnsignedShort();
        totalHeight = stream.readUnsignedShort();
        tileWidth = stream.readUnsignedShort();
        tileHeight = stream.readUnsignedShort();
        // Integer division drops any partial tile. A tileWidth or tileHeight of 0 throws
        // ArithmeticException.
        columns = totalWidth / tileWidth;
        rows = totalHeight / tileHeight;
        tiles = new WrappingTile[stream.readUnsignedShort()];
        int base = ResourceLoader.loadKeyset(134217733)[0];
        for (int index = 0; index < tiles.length; index++) {
            int tileValue = stream.readUnsignedShort();
            // The low 13 bits are a sprite index added to the keyset base. The top 3 bits are the
            // draw transform.
            tiles[index] = new WrappingTile(FontCache.getFont(base + (tileValue & 0x1fff)), tileValue >> 13, 67);
        }
        // order maps each drawn column to a source column and starts as the identity mapping.
        order = new int[columns];
        for (int index = 0; index < order.length; index++) {
            order[index] = index;
        }
        hidden = false;
        visibleColumns = 0;
    }

    public void draw(int x, int y) {
        for (int col = 0; col < visibleColumns; col++) {
            for (int row = 0; row < rows; row++) {
                // Tiles are stored row by row, so with 4 columns, column 1 of row 2 is tile 9. The
                // array therefore needs at least rows * columns entries.
                int index = order[col] + row * columns;
                if (tiles[index] != null) {
                    tiles[index].draw(originX + col * tileWidth, originY + row * tileHeight, scrollOffset, y, GameMain.screenWidth, GameMain.screenHeight, getWidth(), !hidden);
                }
            }
        }
    }

    public int getWidth() {
        return totalWidth;
    }

    public int getHeight() {
        return totalHeight;
    }

    public int getY() {
        return originY;
    }

    public int getX() {
        return originX;
    }

    public void update(int x, int y, int width, int height) {
        visibleColumns = columns;
        // The offset wraps by one layer width once it passes half the viewport beyond either end.
        // With a 1000-wide layer and width 240, 1130 becomes 130 and -130 becomes 870.
        if (scrollOffset > getWidth() + width / 2) {
            scrollOffset -= getWidth();
        } else if (scrollOffset < -(width / 2)) {
            scrollOffset = getWidth() + scrollOffset;
        }
    }
}
