/*
 * Forwards drawing, clipping, colour and font calls to one static MIDP Graphics target, so drawing
 * code elsewhere does not have to hold it. Every forwarding method uses the graphics field, so
 * setTarget must be called first. createBuffer makes an off-screen image whose Graphics a caller
 * can then pass to setTarget.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsHelper {
    public static Graphics graphics;
    public static Image buffer = null;
    public static Graphics bufferGraphics = null;
    public static Graphics secondaryGraphics = null;

    public GraphicsHelper() {

    }

    public static void setTarget(Graphics target) {
        GraphicsHelper.graphics = target;
    }

    /**
     * The old image reference is dropped before the new image is allocated. The current target is
     * left unchanged.
     */
    public static void createBuffer(int width, int height) {
        buffer = null;
        buffer = Image.createImage(width, height);
        bufferGraphics = buffer.getGraphics();
    }

    public static int getColor() {
        return graphics.getColor();
    }

    public static void setColor(int color) {
        graphics.setColor(color);
    }

    public static void setFont(Font font) {
        graphics.setFont(font);
    }

    public static int getClipX() {
        return graphics.getClipX();
    }

    public static int getClipY() {
        return graphics.getClipY();
    }

    public static int getClipWidth() {
        return graphics.getClipWidth();
    }

    public static int getClipHeight() {
        return graphics.getClipHeight();
    }

    /**
     * clipRect intersects the current clip with the rectangle, so it can only shrink it. setClip
     * below replaces the clip outright.
     */
    public static void clipRect(int x, int y, int width, int height) {
        graphics.clipRect(x, y, width, height);
    }

    public static void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public static void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public static void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public static void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public static void drawString(String text, int x, int y, int anchor) {
        graphics.drawString(text, x, y, anchor);
    }

    public static void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
        graphics.drawChars(data, offset, length, x, y, anchor);
    }

    public static void drawImage(Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    /**
     * transform takes the MIDP Sprite transform constants and anchor takes the Graphics anchor
     * constants.
     */
    public static void drawRegion(Image image, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
        graphics.drawRegion(image, xSrc, ySrc, width, height, transform, xDest, yDest, anchor);
    }

    /**
     * With processAlpha false, each pixel's alpha byte is ignored and the pixels are drawn opaque.
     */
    public static void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
        graphics.drawRGB(rgbData, offset, scanlength, x, y, width, height, processAlpha);
    }
}
