/**
 * Describes a touch region that is a circle (shape 1) or a rectangle. The region is bound to a
 * softkey (type 0) or to pointer dispatch (type 1), and setSelected mirrors selection into the
 * softkey flags.
 */
public class Hotspot {
	private int shape;
	private int type;
	private int itemId;
	private int x;
	private int y;
	private int width;
	private int size;
	private boolean selected;

	public static void setSelected(Hotspot hotspot, boolean selected) {
		hotspot.selected = selected;
		if (hotspot.type == 0) {
			int itemId = hotspot.itemId;
			if (selected) {
				SoftkeyHandler.setKeyFlag(itemId);
			} else if (SoftkeyHandler.isKeyFlagSet(itemId)) {
				SoftkeyHandler.clearKeyFlags(itemId);
			}
		}
	}

	public static boolean contains(Hotspot hotspot, int px, int py) {
		if (hotspot.shape == 1) {
			int dx = px - hotspot.x;
			int dy = py - hotspot.y;
			// size holds the squared radius: a point 3 and 4 away is inside only when size exceeds
			// 25. Other shapes use width and size as a half-open rectangle.
			return dx * dx + dy * dy < hotspot.size;
		}
		return px >= hotspot.x && px < hotspot.x + hotspot.width && py >= hotspot.y
				&& py < hotspot.y + hotspot.size;
	}

	public static void handleEvent(Hotspot hotspot, int event) {
		switch (hotspot.type) {
		case 0:
			if (event == 0) {
				SoftkeyHandler.addPendingKey(hotspot.itemId);
			}
			break;
		case 1:
			PointerInput.dispatch(hotspot, event, hotspot.itemId);
			break;
		}
	}
}
