/**
 * Draws a horizontal bar of a given pixel width from three sprites: a left cap, a middle tile
 * repeated across the gap, and a right cap. The setters store position and width, and draw lays
 * the pieces out from them.
 */
public class ProgressBar implements Component {
    private Sprite leftCap = FontCache.getFontVariant(33554875, 5);
    private Sprite middleTile = FontCache.getFont(33554800);
    private Sprite rightCap;
    private int x;
    private int y;
    private int width;
    private int tileCount;
    private int frame = 0;

    ProgressBar(int x, int y, int width) {
        rightCap = FontCache.getFont(33555090);
        setPosition(x, y);
        setWidth(width);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
        int middleWidth = width - (leftCap.getWidth() + rightCap.getWidth());
        // Rounds up, e.g. width 100 with caps of 10 and 12 leaves 78, which is 3 tiles of 20 plus
        // 18, so tileCount is 4.
        tileCount = middleWidth / middleTile.getWidth();
        if (middleWidth % middleTile.getWidth() > 0) {
            ++tileCount;
        }

    }

    public void draw() {
        leftCap.draw(x, y);
        int middleWidth = width - (leftCap.getWidth() + rightCap.getWidth());
        // tileRegion fills the span between the caps with the tile, at the tile's own height.
        GameHud.tileRegion(middleTile, x + leftCap.getWidth(), y, middleWidth, middleTile.getHeight());
        rightCap.drawAnchored(x + width - leftCap.getWidth(), y, frame);
    }

    public int getHeight() {
        return leftCap.getHeight();
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
