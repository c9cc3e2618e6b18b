/**
 * Holds a vertical span (top and height) and a width. divideBy and multiplyBy rescale only the top
 * and height through fixed-point conversion, so the width is never scaled.
 */
public class Box {
    private int top;
    private int height;
    private int width;

    Box(int y) {
        this.top = y;
    }

    public void setWidth(int w) {
        this.width = w;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int h) {
        this.height = h;
    }

    public int getY() {
        return this.top;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * The factor goes straight to divideFixed, so it must already be in fixed point; each result
     * is turned back into whole units by fromFixed.
     */
    public void divideBy(int factor) {
        this.top = FixedMath.fromFixed(FixedMath.divideFixed(FixedMath.toFixed(this.top), factor));
        this.height = FixedMath.fromFixed(FixedMath.divideFixed(FixedMath.toFixed(this.height), factor));
    }

    /**
     * Scales the top and height by a fixed-point factor.
     */
    public void multiplyBy(int factor) {
        this.top = FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.toFixed(this.top), factor));
        this.height = FixedMath.fromFixed(FixedMath.multiplyFixed(FixedMath.toFixed(this.height), factor));
    }
}
