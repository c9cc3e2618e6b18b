/**
 * Saves and restores the graphics clip rectangle on a fixed-size stack, and can fill or clip to
 * the full screen size held in GameMain. Each pushClip needs a later matching popClip, because
 * both move the same depth counter by four.
 */
public class ClipHelper
{

    public ClipHelper()
    {
    }

    public static void clear(int color)
    {
        GraphicsHelper.setColor(color);
        GraphicsHelper.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }

    public static void pushClip()
    {
        clipStack[clipDepth + 0] = GraphicsHelper.getClipX();
        clipStack[clipDepth + 1] = GraphicsHelper.getClipY();
        clipStack[clipDepth + 2] = GraphicsHelper.getClipWidth();
        clipStack[clipDepth + 3] = GraphicsHelper.getClipHeight();
        clipDepth += 4;
    }

    public static void popClip()
    {
        clipDepth -= 4;
        GraphicsHelper.setClip(clipStack[clipDepth + 0], clipStack[clipDepth + 1], clipStack[clipDepth + 2], clipStack[clipDepth + 3]);
    }

    public static void resetClip()
    {
        GraphicsHelper.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }

    /**
     * Room for ten saved rectangles of four ints each (x, y, width, height); clipDepth indexes the
     * next free slot.
     */
    private static int clipStack[] = new int[10 * 4];
    private static int clipDepth = 0;

}
