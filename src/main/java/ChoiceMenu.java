/*
 * Runs a modal picker made of rows, each cycling through the sprites of one group, plus a confirm
 * row beneath them. addGroup builds three parallel vectors of sprites, values and labels, plus one
 * selection index per group. start shows the menu, and update turns key flags into item and row
 * moves. render draws the rows and also turns touches and drags into focus changes and pending
 * keys. Callers read results through getValue or getSelectedIndices; flush or clearAll tear the
 * state down, and init must reset the row counter before groups are added again.
 */
import java.util.Vector;

public class ChoiceMenu implements Component, Panel {
    public static boolean active;
    /**
     * Element g holds the Sprite[] for group g; labelSets and valueSets are indexed the same way
     * and are read at the same selected position, so their arrays need at least as many entries.
     */
    private static Vector itemSets;
    private static Vector labelSets;
    // Highest value groupIndex may take; one past the last group selects the confirm button.
    private static int lastGroupIndex;
    private static Vector valueSets;
    private static int groupIndex = 0;
    private static boolean skipDuplicates = false;
    /**
     * One selection per group, grown by one in addGroup; nextItem and previousItem keep each entry
     * inside its group's item range by wrapping.
     */
    private static int[] selectedIndices = null;
    /**
     * Receives the last selections when flush clears the menu.
     */
    private static int[] savedIndices = null;

    private static void nextItem() {
        // Wraps past the end: with 4 items, index 3 becomes 0.
        selectedIndices[groupIndex] = selectedIndices[groupIndex] + 1;
        Sprite[] items = (Sprite[]) itemSets.elementAt(groupIndex);
        if (selectedIndices[groupIndex] >= items.length) {
            selectedIndices[groupIndex] = 0;
        }
    }

    private static void previousItem() {
        selectedIndices[groupIndex] = selectedIndices[groupIndex] - 1;
        Sprite[] items = (Sprite[]) itemSets.elementAt(groupIndex);
        if (selectedIndices[groupIndex] < 0) {
            selectedIndices[groupIndex] = items.length - 1;
        }
    }

    private static void previousGroup() {
        // Wrapping below 0 lands on lastGroupIndex, the confirm row; nextGroup from the confirm
        // row returns to 0.
        groupIndex--;
        if (groupIndex < 0) {
            groupIndex = lastGroupIndex;
        }
    }

    private static void nextGroup() {
        groupIndex++;
        if (groupIndex > lastGroupIndex) {
            groupIndex = 0;
        }
    }

    public static void update(int i) {
        if (active) {
            // Item keys apply only while a group row is focused; on the confirm row, where
            // groupIndex equals the group count, they are ignored.
            if (groupIndex < itemSets.size()) {
                if (SoftkeyHandler.isPrevKeyFlagSet(64)) {
                    previousItem();
                    if (skipDuplicates) {
                        // Step past selections already taken by another group.
                        for (int other = 0; other < selectedIndices.length; other++) {
                            if (other != groupIndex && selectedIndices[other] == selectedIndices[groupIndex]) {
                                previousItem();
                            }
                        }
                    }
                }
                if (SoftkeyHandler.isPrevKeyFlagSet(32)) {
                    nextItem();
                    if (skipDuplicates) {
                        // Each other group holding the same selection costs one extra step,
                        // checked in index order. With groups 0 and 1 at 1 and 2, group 2 moving
                        // from 0 to 1 matches group 0 and goes to 2, then matches group 1 and goes
                        // to 3.
                        for (int other = 0; other < selectedIndices.length; other++) {
                            if (other != groupIndex && selectedIndices[other] == selectedIndices[groupIndex]) {
                                nextItem();
                            }
                        }
                    }
                }
            }
            // Row keys work on every row, including the confirm row.
            if (SoftkeyHandler.isPrevKeyFlagSet(256)) {
                previousGroup();
            }
            if (SoftkeyHandler.isPrevKeyFlagSet(128)) {
                nextGroup();
            }
        }
    }

    public static String title = null;

    public static void render() {
        if (!active) {
            return;
        }
        GameHud.drawMessagePanel(title);
        int labelY = 50;
        int centerX = GameMain.halfScreenWidth;
        if (groupIndex < itemSets.size()) {
            GameFlow.menuFont.drawStringAligned(((String[]) labelSets.elementAt(groupIndex))[selectedIndices[groupIndex]], centerX, labelY, 17);
        }
        // Rows start 5 pixels below the label line.
        int rowY = labelY + (GameFlow.menuFont.getHeight() + 5);
        int touchY = rowY;
        // This touch pass walks the same 81-pixel pitch (a 76-pixel row plus a 5-pixel gap) as the
        // drawing loop below, so hit areas line up with drawn rows. A drag queues the keys update
        // reads, with a positive drag meaning previous item.
        for (int group = 0; group < itemSets.size(); group++) {
            int rowCenterY = touchY + 38;
            if (TouchButtons.isPressed(0, touchY, GameMain.screenWidth, 76)) {
                groupIndex = group;
            }
            int dragDirection = TouchButtons.dragDirection(0, touchY, GameMain.screenWidth, 76);
            if (dragDirection > 0) {
                SoftkeyHandler.addPendingKey(64);
            } else if (dragDirection < 0) {
                SoftkeyHandler.addPendingKey(32);
            }
            touchY += 81;
        }
        // The confirm area is the 42-pixel strip after the last row; a release there focuses the
        // confirm row and queues key 16.
        if (TouchButtons.isReleased(0, touchY, GameMain.screenWidth, 42)) {
            groupIndex = itemSets.size();
            SoftkeyHandler.addPendingKey(16);
        }
        for (int group = 0; group < itemSets.size(); group++) {
            int rowHeight = 76;
            int centerY = rowY + rowHeight / 2;
            if (groupIndex == group) {
                // The box is 222 pixels wide and centred; the markers sit 3 pixels outside each
                // edge.
                GameHud.drawBox(GameMain.halfScreenWidth - 111, rowY, 222, rowHeight);
            }
            ((Sprite[]) itemSets.elementAt(group))[selectedIndices[group]].drawWithAnchor(centerX, centerY, 3);
            GameHud.drawMarker((centerX - 111) - 3, centerY, 10, 2);
            GameHud.drawMarker(centerX + 111 + 3, centerY, 6, 0);
            rowY += rowHeight + 5;
        }
        BitmapFont bitmapFont = GameFlow.menuFont;
        // When the confirm row is focused, it gets a header and divider and switches to the title
        // font.
        if (groupIndex >= itemSets.size()) {
            GameHud.drawHeader(rowY);
            GameHud.drawDivider(rowY);
            bitmapFont = GameFlow.titleFont;
        }
        // rowY + 21 is the vertical middle of the 42-pixel confirm strip.
        bitmapFont.drawStringAligned(ResourceLoader.getString(570360297), centerX, rowY + 21, 3);
    }

    public static void addGroup(Sprite[] items, int[] values, String[] labels) {
        if (itemSets == null) {
            itemSets = new Vector();
        }
        if (valueSets == null) {
            valueSets = new Vector();
        }
        if (labelSets == null) {
            labelSets = new Vector();
        }
        itemSets.addElement(items);
        valueSets.addElement(values);
        labelSets.addElement(labels);
        // Copying into a larger array keeps earlier selections, and the new group starts at item
        // 0.
        int[] grown = selectedIndices == null ? new int[1] : new int[selectedIndices.length + 1];
        if (selectedIndices != null) {
            for (int i = 0; i < selectedIndices.length; i++) {
                grown[i] = selectedIndices[i];
            }
        }
        selectedIndices = grown;
        selectedIndices[selectedIndices.length - 1] = 0;
        // After n groups this equals n, which makes the confirm row reachable; it counts from
        // whatever init or clearAll last set.
        lastGroupIndex++;
        // This check advances the selection of the focused group at groupIndex, which need not be
        // the group just added.
        if (skipDuplicates) {
            for (int other = 0; other < selectedIndices.length; other++) {
                if (other != groupIndex && selectedIndices[other] == selectedIndices[groupIndex]) {
                    nextItem();
                }
            }
        }
    }

    public static void flush() {
        if (valueSets != null) {
            valueSets.removeAllElements();
        }
        if (itemSets != null) {
            itemSets.removeAllElements();
        }
        if (labelSets != null) {
            labelSets.removeAllElements();
        }
        // flush leaves lastGroupIndex untouched, so init must run before adding a fresh set of
        // groups.
        savedIndices = selectedIndices;
        selectedIndices = null;
        groupIndex = 0;
    }

    public static void init() {
        groupIndex = 0;
        lastGroupIndex = 0;
    }

    public static void clearAll() {
        // Unlike flush, this drops the vectors themselves and the row count, and leaves
        // savedIndices as it was.
        itemSets = null;
        valueSets = null;
        labelSets = null;
        selectedIndices = null;
        groupIndex = 0;
        lastGroupIndex = 0;
    }

    public static void setSkipDuplicates(boolean enabled) {
        skipDuplicates = enabled;
    }

    public static void start(String menuTitle) {
        title = menuTitle;
        SubsystemDispatcher.resetLoaded();
        active = true;
    }

    public static int getValue(int group) {
        // Maps the group's selected position to its value: values {10,20,30} with selection 1 give
        // 20.
        return ((int[]) valueSets.elementAt(group))[selectedIndices[group]];
    }

    public static int[] getSelectedIndices() {
        // Returns the live array, so writing into it changes the menu's selections.
        return selectedIndices;
    }

    public static void setSelection(int[] indices) {
        if (indices == null) {
            return;
        }
        // Groups must be added first, and indices must be at least as long as the group count. A
        // saved position beyond a group's items falls back to item 0; for example, 5 in a 3-item
        // group becomes 0.
        for (int i = 0; i < selectedIndices.length; i++) {
            if (indices[i] >= ((Sprite[]) itemSets.elementAt(i)).length) {
                selectedIndices[i] = 0;
            } else {
                selectedIndices[i] = indices[i];
            }
        }
    }
}
