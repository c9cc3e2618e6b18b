/*
 * Buffers pointer events from the input callbacks and publishes them once per update as per-frame
 * flags and coordinates. pointerPressed, pointerReleased and pointerDragged only record the latest
 * position and set pending flags; update copies these into pressed, released, dragged, pointerX
 * and pointerY, computes the movement deltas, and sends press and release events to the first
 * hotspot hit when scanning listenerGroups from the end, while setting every hotspot's selected
 * state. GameScene.pointersDown counts held pointers and is clamped so it never goes below zero.
 */
import java.util.Hashtable;
import java.util.Vector;

public class PointerInput {
    public static int pointerX;
    public static int pointerY;
    private static int lastX;
    private static int lastY;
    public static boolean pressed;
    public static boolean released;
    public static boolean dragged;
    private static boolean pendingPress;
    private static boolean pendingRelease;
    private static boolean pendingDrag;
    private static Hashtable listeners = new Hashtable();
    private static Vector listenerGroups = new Vector(0, 1);
    private static boolean initialized = false;
    private static int prevX = 0;
    private static int prevY = 0;
    public static int deltaX = 0;
    public static int deltaY = 0;

    public static final void pointerPressed(int x, int y) {
        // send a release first to end any earlier press
        pointerReleased(-1,-1);
        log("pointerPressed", x, y);
        lastX = x;
        lastY = y;
        pendingDrag = true;
        pendingPress = true;
        ++GameScene.pointersDown;
    }

    public static final void pointerReleased(int x, int y) {
        log("pointerReleased", x, y);
        lastX = x;
        lastY = y;
        pendingDrag = false;
        // The clamp keeps the count at zero when the release sent from pointerPressed arrives with
        // nothing held.
        --GameScene.pointersDown;
        if (GameScene.pointersDown < 0) {
            GameScene.pointersDown = 0;
        }
        // the release sent from pointerPressed does not count as a release event
        if(x!=-1 || y !=-1)pendingRelease=true;
    }

    public static final void pointerDragged(int x, int y) {
        log("pointerDragged", x, y);
        lastX = x;
        lastY = y;
    }

    public static final void update(int frame) {
        // Deltas start only after the first update that sees pressed; initialized is never cleared
        // afterwards.
        if (pressed || initialized) {
            if (!initialized) {
                initialized = true;
                prevX = pointerX;
                prevY = pointerY;
            } else {
                // Gives previous minus current position over one update, e.g. a move from x 10 to
                // 30 reads deltaX -20 on the following update, because prevX is saved before
                // pointerX takes the new value.
                deltaX = prevX - pointerX;
                deltaY = prevY - pointerY;
            }
        }

        prevX = pointerX;
        prevY = pointerY;
        pressed = pendingPress;
        released = pendingRelease;
        // With no new press or release and an unchanged position, hotspots are not visited;
        // pressed and released have still been refreshed above.
        if (!pressed && !released && pointerX == lastX && pointerY == lastY) {
        } else {
            // Only the flags copied above are cleared, so a press or release that the input thread
            // registers meanwhile is seen on the next update.
            pendingPress &= !pressed;
            pendingRelease &= !released;
            pointerX = lastX;
            pointerY = lastY;
            dragged = pendingDrag;
            int handled = 0;

            // only the topmost hotspot under the pointer receives the event
            for(int groupIndex = listenerGroups.size() - 1; groupIndex >= 0; --groupIndex) {
                Object[] group = (Object[])listenerGroups.elementAt(groupIndex);

                for(int i = group.length - 1; i >= 0; --i) {
                    Hotspot hotspot = (Hotspot)group[i];
                    // handled becomes 1 at the first hit, so every later hotspot in the scan sees
                    // hit false and is deselected.
                    boolean hit = handled == 0 && Hotspot.contains(hotspot, pointerX, pointerY);
                    if (hit) {
                        handled = 1;
                    }

                    Hotspot.setSelected(hotspot, hit && dragged);
                    if (pressed && hit) {
                        Hotspot.handleEvent(hotspot, 0);
                    }

                    if (released && hit) {
                        Hotspot.handleEvent(hotspot, 1);
                    }
                }
            }

        }
    }

    private static void log(String event, int x, int y) {
    }

    public static final void dispatch(Hotspot hotspot, int x, int y) {
    }
}
