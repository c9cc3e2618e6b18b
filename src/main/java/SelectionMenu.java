/**
 * A single, all-static selection menu whose state lives in class fields shared by every method.
 * init must run before any configure call, because configure and the painters rely on the fonts,
 * row height, padding and panel position it loads. configure (and the show* wrappers) or showList
 * then fills the item list and resets the selection, after which update is called each frame for
 * keys, pointer drags and scroll easing, and paint draws the menu. Mode 8 uses its own centred,
 * framed scroll list; every other mode draws a titled panel with an optional wrapped description
 * or info card above a windowed list. A tap on the already selected entry confirms it by setting
 * bits in SoftkeyHandler.pendingKeyFlags.
 */
public class SelectionMenu implements Component, Panel {

    /**
     * Gates both update and paint; configure and showList set it, and no shown method clears it.
     */
    public static boolean active;
    public static String[] items;
    public static String title;
    public static String description;
    public static String iconText;
    /**
     * Wrapped description read as three parallel arrays: [0] the characters, and [1] and [2] a
     * start offset and a length for each line.
     */
    public static char[][] descLines;
    public static BitmapFont font;
    public static int lineHeight;
    public static int rowHeight;
    public static int areaX;
    public static int areaY;
    public static int areaWidth;
    public static int areaHeight;
    public static int textX;
    public static int textY;
    public static int textWidth;
    public static int contentHeight;
    /**
     * Selects layout and behaviour: 1, 2 and 7 draw a left-aligned column with one indicator per
     * row, 3 draws five level pips per row, 4, 5 and 6 draw a card above the list, and 8 switches
     * to the scroll list.
     */
    public static int mode;
    public static int columnX;
    /**
     * Number of rows shown at once, never above itemCount; equal to itemCount in mode 8.
     */
    public static int visibleCount;
    /**
     * Index of the top visible row; readers wrap it modulo items.length before indexing.
     */
    public static int firstIndex;
    public static int itemCount;
    public static int selectedIndex;
    /**
     * Selection before the latest tap, so a second tap on the same row can be recognised as a
     * confirm.
     */
    public static int previousIndex;
    public static int pressX;
    public static int pressY;
    public static long pressTime;
    /**
     * Set once a drag has moved the selection or travelled far enough; the next release only
     * clears it, so the end of a drag is not taken as a tap.
     */
    public static boolean dragged;
    public static boolean pressed;
    public static int panelX;
    public static int padding;
    /**
     * Pixel offset of the slide animation, eased back to zero by update; while it is non-zero
     * paintList ignores taps and draws no highlighted row.
     */
    public static int scrollOffset;
    public static String skillStatsCost;
    public static String skillStatsSpeed;
    public static String skillStatsLives;
    public static String skillStatsDelay;
    public static String levelText;
    public static Sprite skillIcon;
    public static Sprite footerSprite;
    public static Sprite backgroundSprite;

    public static void init() {
        // The landscape flag only records the canvas aspect; none of the shown layout code reads
        // it.
        if (GameMain.canvas.getWidth() > GameMain.canvas.getHeight()) {
            landscape = true;
        } else {
            landscape = false;
        }
        footerSprite = FontCache.getFont(33554860);
        backgroundSprite = FontCache.getFont(33554768);
        // Left edge of the fixed 300 px panel centred on screen; a 480 px wide screen gives 90.
        panelX = (GameMain.screenWidth - 300) / 2;
        rowHeight = GameFlow.labelFont.getHeight();
        font = GameFlow.menuFont;
        lineHeight = font.getHeight();
        // Space between the item column and its indicators, also used to widen the measured text
        // in computeCenteredX.
        padding = 10 + GameHud.getIndicatorOffsetX();
    }

    public static void showMenu(String[] strs, String s, BitmapFont f) {
        configure(strs, s, null, f, 0, 0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }

    public static void showMenuWithMode(String[] entries, String titleText, BitmapFont f, int type) {
        configure(entries, titleText, null, f, type, 0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }

    public static void showMenuWithDescription(String[] entries, String titleText, String desc, BitmapFont f) {
        configure(entries, titleText, desc, f, 0, 0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }

    /**
     * Resets the selection to the first item and the scroll to rest on every call, so a menu never
     * reopens at its previous position.
     */
    public static void configure(String[] entries, String titleText, String shortDesc, BitmapFont fontRef, int selectionMode, int x, int y, int w, int h) {
        SubsystemDispatcher.resetLoaded();
        active = true;
        items = entries;
        title = titleText;
        description = shortDesc;
        mode = selectionMode;
        iconText = null;
        // Any non-zero mode shows the coins label in the title bar.
        if (mode != 0) {
            iconText = GameFlow.getCoinsLabel();
        }
        // Card text and icon are built here from the currently selected game item, before layout,
        // so paintList only has to draw them.
        if (mode == 4) {
            setupStatCard(GameFlow.getSelectedItem());
        } else if (mode == 5) {
            setupHeaderCard(GameFlow.getSelectedItem());
        } else if (mode == 6) {
            setupInfoCard(GameFlow.getSelectedItem());
        }
        areaX = x;
        areaY = y;
        areaWidth = w;
        areaHeight = h;
        // Only the indicator modes need a column start; the others centre each label on the area
        // instead.
        if (mode == 1 || mode == 2 || mode == 7) {
            columnX = computeCenteredX();
        } else {
            columnX = 0;
        }
        itemCount = items.length;
        int titleBarH = (titleText == null) ? 0 : GameHud.getTitleBarHeight();
        // The +5 and -5 cancel, so the text starts right at the inner edge of the side border.
        textX = x + GameHud.getSideBorderWidth() + 5 - 5;
        textY = y + GameHud.getSideBorderWidthAlt() + titleBarH + 5;
        textWidth = w - GameHud.getSideBorderWidth() * 2 - 10 + 5;
        // Height left for the description, card and list once the borders, footer and title bar
        // (if any) are taken off.
        contentHeight = h - GameHud.getSideBorderWidthAlt() - GameHud.getFooterHeightDefault() - titleBarH - 10;
        // The thin skill screen pulls the text in by 3 px on each side.
        if (mode == 3 && GameMain.skillScreenThin) {
            textX -= 3;
            textWidth += 6;
        }
        int avail = contentHeight;
        if (description == null) {
            descLines = null;
        } else {
            descLines = fontRef.wrapText(description, textWidth);
        }
        // Rows sit on a 45 px pitch (42 px row plus 3 px gap) after 30 px reserved for the scroll
        // markers; only contentHeight enters this, not the description lines. For example, a
        // contentHeight of 300 gives 270 / 45 = 6 rows.
        avail -= 30;
        visibleCount = avail / 45;
        visibleCount = Math.min(visibleCount, itemCount);
        firstIndex = 0;
        selectedIndex = 0;
        scrollOffset = 0;
        pressed = false;
    }

    /**
     * Opens the mode 8 scroll list; no text metrics are computed because paintScrollList places
     * everything itself, and every item counts as visible.
     */
    public static void showList(String[] entries, String heading) {
        SubsystemDispatcher.resetLoaded();
        active = true;
        items = entries;
        title = heading;
        mode = 8;
        iconText = null;
        areaX = 0;
        areaY = 0;
        areaWidth = GameMain.screenWidth;
        areaHeight = GameMain.screenHeight;
        itemCount = items.length;
        visibleCount = itemCount;
        firstIndex = 0;
        selectedIndex = 0;
        scrollOffset = 0;
        pressed = false;
    }

    /**
     * Pointer handling for mode 8 only: each time a drag travels more than 30 px, the selection
     * moves one step (downward drags go to the next item) and pressY catches up, so the next step
     * needs another 30 px. Unlike key presses, these steps stop at the first and last items.
     */
    public static void handlePointer(int p) {
        int x = areaX + panelX;
        int y = areaY;
        int w = 300;
        int h = areaHeight;
        if (PointerInput.pressed) {
            pressX = PointerInput.pointerX;
            pressY = PointerInput.pointerY;
            pressTime = System.currentTimeMillis();
            pressed = true;
        } else if (PointerInput.dragged && pressed) {
            int dy = PointerInput.pointerY - pressY;
            if (Math.abs(dy) > 30) {
                if (dy > 0) {
                    if (selectedIndex < itemCount - 1) {
                        setSelectedIndex(selectedIndex + 1, true);
                    }
                } else {
                    if (selectedIndex > 0) {
                        setSelectedIndex(selectedIndex - 1, true);
                    }
                }
                pressY += dy;
                dragged = true;
            }
        }
    }

    /**
     * Draws the mode 8 screen: footer bar and sprite, coloured fill, tiled background, then a 300
     * x 140 frame that follows the selected entry, with the selected entry and its two neighbours
     * clipped to that frame and the others drawn as small labels.
     */
    public static void paintScrollList() {
        GraphicsHelper.setColor(0);
        GraphicsHelper.fillRect(0, GameMain.screenHeight - 34, GameMain.screenWidth, 34);
        footerSprite.drawWithAnchor(0, GameMain.screenHeight - 34, 36);
        GraphicsHelper.setColor(16758306);
        GraphicsHelper.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight - footerSprite.getHeight() - 34);
        GameHud.tileRegion(backgroundSprite, 0, 0, areaWidth, areaHeight);
        int flag = 3;
        int cx = GameMain.halfScreenWidth;
        int drawY = 20;
        int startIdx = firstIndex;
        int endIdx = firstIndex + visibleCount;
        int cur = firstIndex;
        // Slide offset applied to the framed entries; with rowHeight 16 and scrollOffset 8 it is 8
        // - 32 * 8 / 16 = -8.
        int sDy = scrollOffset - 32 * scrollOffset / rowHeight;
        // vertical position of the selected entry, used for the frame
        int selY;
        // Selection 0 sits at y 38; any other selection s sits at 50 + 12(s - 1) + 3s, for example
        // 68 for s = 2, matching the spacing the loop below gives to the rows above it.
        if (selectedIndex == 0) {
            drawY += 18;
            selY = drawY;
        } else {
            selY = drawY + 30 + (selectedIndex - 1) * 12 + selectedIndex * 3;
        }
        panelX = (GameMain.screenWidth - 300) / 2;
        int boxX = areaX + panelX;
        // The frame moves with scrollOffset, so it slides along with the animation and the hit box
        // below matches what is drawn.
        int boxY = (selY - 31) + scrollOffset;
        int boxW = 300;
        int boxH = 140;
        GameHud.drawFrame(cx - (boxW >> 1), boxY, boxW, boxH);
        // A release that ends a drag only clears the flag; a plain release inside the frame
        // confirms with the same flag bits that paintList uses.
        if (PointerInput.released) {
            if (dragged) {
                dragged = false;
            } else if (SubsystemDispatcher.inRect(PointerInput.pointerX, PointerInput.pointerY, boxX, boxY, boxW, boxH)) {
                SoftkeyHandler.pendingKeyFlags |= 0x400010;
            }
        }
        // Row advances differ by role: selected +35, the one before it +30, the one after +70, any
        // other +12, plus 3 px between rows; this is what keeps the frame placement above in step.
        for (int i = startIdx; i < endIdx; i++) {
            int idx = (i + items.length) % items.length;
            ClipHelper.pushClip();
            if (idx == selectedIndex) {
                GraphicsHelper.setClip(boxX, boxY, boxW, boxH);
                if (scrollOffset == 0) {
                    GameFlow.hudFont.drawStringAligned(items[idx], cx, drawY + 17 + sDy, flag);
                } else {
                    GameFlow.bodyFont.drawStringAligned(items[idx], cx, drawY + 17 + sDy, flag);
                }
                drawY += 35;
            } else if (idx == selectedIndex - 1) {
                GraphicsHelper.setClip(boxX, boxY, boxW, boxH);
                // The blinking item text is fetched once and cached; here items are compared with
                // its lower-case form.
                if (highlightKey == null) {
                    highlightKey = ResourceLoader.getString(570360310);
                }
                if (items[idx].equals(highlightKey.toLowerCase())) {
                    // The blink state flips at most once per 400 ms and is shared by every
                    // matching row in both painters.
                    if (System.currentTimeMillis() - blinkTime > (long)400) {
                        blinkOn = !blinkOn;
                        blinkTime = System.currentTimeMillis();
                    }
                    if (blinkOn) {
                        GameFlow.bodyFont.drawStringAligned(items[idx], cx, drawY + 30 + sDy, 33);
                    }
                } else {
                    GameFlow.bodyFont.drawStringAligned(items[idx], cx, drawY + 30 + sDy, 33);
                }
                drawY += 30;
            } else if (idx == selectedIndex + 1) {
                GraphicsHelper.setClip(boxX, boxY, boxW, boxH);
                if (highlightKey == null) {
                    highlightKey = ResourceLoader.getString(570360310);
                }
                if (items[idx].equals(highlightKey.toLowerCase())) {
                    if (System.currentTimeMillis() - blinkTime > (long)400) {
                        blinkOn = !blinkOn;
                        blinkTime = System.currentTimeMillis();
                    }
                    if (blinkOn) {
                        GameFlow.bodyFont.drawStringAligned(items[idx], cx, drawY + sDy, 17);
                    }
                } else {
                    GameFlow.bodyFont.drawStringAligned(items[idx], cx, drawY + sDy, 17);
                }
                drawY += 70;
            } else {
                if (highlightKey == null) {
                    highlightKey = ResourceLoader.getString(570360310);
                }
                if (items[idx].equals(highlightKey.toLowerCase())) {
                    if (System.currentTimeMillis() - blinkTime > (long)400) {
                        blinkOn = !blinkOn;
                        blinkTime = System.currentTimeMillis();
                    }
                    if (blinkOn) {
                        GameFlow.labelFont.drawStringAligned(items[idx], cx, drawY + 6, flag);
                    }
                } else {
                    GameFlow.labelFont.drawStringAligned(items[idx], cx, drawY + 6, flag);
                }
                drawY += 12;
            }
            ClipHelper.popClip();
            if (i != endIdx - 1) {
                drawY += 3;
            }
        }
        // The panel and title are drawn last, on top of the rows.
        GameHud.drawSeparatedPanel(cx - (boxW >> 1), (selY - 31) + scrollOffset, 300, 140, title);
    }

    /**
     * Once per frame: eases the scroll offset back to zero, applies the up and down key flags,
     * then handles pointer input for the current mode.
     */
    public static void update(int p) {
        if (!active) {
            return;
        }
        if (mode == 8) {
            // Mode 8 easing is proportional with a floor of 2 px per call; from 20 the offset goes
            // 15, 12, 9, 7, 5, 3, 1, 0. A negative offset always gives a step of 2, because offset
            // / 4 is then below 2.
            int speed = scrollOffset / 4;
            if (speed < 2) {
                speed = 2;
            }
            if (scrollOffset < 0) {
                scrollOffset += speed;
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
            } else if (scrollOffset > 0) {
                scrollOffset -= speed;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            }
        } else if (scrollOffset != 0) {
            // Other modes ease linearly at 100 px for each 1000 units of p; p = 50 moves 5 px.
            if (scrollOffset < 0) {
                scrollOffset += 100 * p / 1000;
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
            } else {
                scrollOffset -= 100 * p / 1000;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            }
        }
        // Key steps go through setSelectedIndex with animation, and that method wraps, so stepping
        // up from the first item lands on the last.
        if (SoftkeyHandler.isPrevKeyFlagSet(256)) {
            setSelectedIndex(selectedIndex - 1, true);
        } else if (SoftkeyHandler.isPrevKeyFlagSet(128)) {
            setSelectedIndex(selectedIndex + 1, true);
        }
        // Mode 8 uses its own pointer rules and skips the list drag logic below.
        if (mode == 8) {
            handlePointer(p);
            return;
        }
        // A press outside the menu clears pressed, so drags that follow it are ignored.
        if (PointerInput.pressed) {
            if (SubsystemDispatcher.inRect(PointerInput.pointerX, PointerInput.pointerY, areaX, areaY, areaWidth, areaHeight)) {
                pressX = PointerInput.pointerX;
                pressY = PointerInput.pointerY;
                pressTime = System.currentTimeMillis();
                pressed = true;
            } else {
                pressed = false;
            }
        } else if (PointerInput.dragged) {
            if (pressed) {
                int dy = PointerInput.pointerY - pressY;
                // Drag scrolling applies only when some rows are hidden; with every row visible, a
                // drag longer than one font height just marks dragged so that the release is not
                // taken as a tap.
                if (visibleCount != itemCount) {
                    long now = System.currentTimeMillis();
                    // Time since the previous press or drag event, because pressTime is reset on
                    // every event below.
                    int dt = (int)(now - pressTime);
                    // speed is pixels per second of pointer travel since the last drag event. dt
                    // counts as at least 1 ms, since two events can come in the same millisecond.
                    int speed = Math.abs(dy) * 1000 / Math.max(dt, 1);
                    pressTime = now;
                    if (Math.abs(dy) > 0) {
                        if (dy > 0) {
                            // A downward drag first snaps the selection to the top visible row
                            // without scrolling, then steps upward, stopping at index 0 rather
                            // than wrapping.
                            int baseIdx = firstIndex;
                            if (selectedIndex != firstIndex) {
                                selectedIndex = firstIndex;
                            }
                            // number of rows to move grows with drag speed and distance
                            int steps = speed * Math.abs(dy) / 2500;
                            if (steps != 0) {
                                pressY += dy;
                                dragged = true;
                            }
                            for (int k = 0; k < steps; k++) {
                                if (selectedIndex != 0) {
                                    setSelectedIndex(selectedIndex - 1, true);
                                }
                            }
                        } else {
                            // An upward drag snaps to the bottom visible row, wrapped into range,
                            // then steps downward, stopping at the last item.
                            int baseIdx = (firstIndex + visibleCount - 1) % items.length;
                            if (selectedIndex != baseIdx) {
                                selectedIndex = baseIdx;
                            }
                            int steps = speed * Math.abs(dy) / 2500;
                            if (steps != 0) {
                                pressY += dy;
                                dragged = true;
                            }
                            for (int k = 0; k < steps; k++) {
                                if (selectedIndex != items.length - 1) {
                                    setSelectedIndex(selectedIndex + 1, true);
                                }
                            }
                        }
                    }
                } else if (Math.abs(dy) > font.getHeight()) {
                    dragged = true;
                }
            }
        }
    }

    /**
     * Left edge that centres the widest item plus padding in the area; with areaX 0, width 480,
     * widest item 120 and padding 30 it returns 240 - 75 = 165.
     */
    public static int computeCenteredX() {
        int maxW = 0;
        for (int i = 0; i < items.length; i++) {
            maxW = Math.max(font.stringWidth(items[i]), maxW);
        }
        return areaX + areaWidth / 2 - (maxW + padding) / 2;
    }

    /**
     * Draws the mode 4 card at the given position and returns the height it used, so paintList can
     * move the list down; the fields it draws must first be filled by setupStatCard. With a 40 px
     * icon, a 20 px tab and a 14 px line the card is 49 + 23 + 45 = 117 px tall.
     */
    public static int paintStatCard(int drawX, int drawY, int cardW, int cardH) {
        int anchor = 20;
        int y = drawY;
        GameHud.drawBox(drawX, y, cardW, skillIcon.getHeight() + 6);
        skillIcon.drawWithAnchor(drawX + cardW / 2, y + (skillIcon.getHeight() + 6) / 2, 3);
        y += skillIcon.getHeight() + 6 + 3;
        y += 0;
        GameHud.drawTabBar(drawX + (cardW - 280) / 2, y, 280);
        GameFlow.titleFont.drawStringAligned(skillStatsCost, drawX + cardW / 2, y + GameHud.getTabHeight() / 2, 3);
        y += GameHud.getTabHeight() + 3;
        font.drawStringAligned(skillStatsSpeed, drawX, y, anchor);
        y += lineHeight;
        font.drawStringAligned(skillStatsLives, drawX, y, anchor);
        y += lineHeight;
        font.drawStringAligned(skillStatsDelay, drawX, y, anchor);
        y += lineHeight + 3;
        return y - drawY;
    }

    /**
     * Builds the mode 4 card for the chosen weapon: the icon comes from the first column of its
     * entry, and each text is a resource label followed by the value from BonusWheel.
     */
    public static void setupStatCard(int pick) {
        skillIcon = FontCache.getFont(GameFlow.weaponEntries[pick][0]);
        skillStatsCost = new StringBuffer().append(ResourceLoader.getString(570360199)).append(BonusWheel.getCost(pick)).toString();
        skillStatsSpeed = new StringBuffer().append(ResourceLoader.getString(570360248)).append(BonusWheel.getSpeedFor(pick)).toString();
        skillStatsLives = new StringBuffer().append(ResourceLoader.getString(570360413)).append(BonusWheel.getLivesFor(pick)).toString();
        skillStatsDelay = new StringBuffer().append(ResourceLoader.getString(570360134)).append(BonusWheel.getDelayOf(pick)).toString();
    }

    /**
     * Mode 5 card: only the icon box and the 280 px cost tab, so with a 40 px icon and a 20 px tab
     * it returns 72.
     */
    public static int paintHeaderCard(int drawX, int drawY, int cardW, int cardH) {
        int y = drawY;
        GameHud.drawBox(drawX, y, cardW, skillIcon.getHeight() + 6);
        skillIcon.drawWithAnchor(drawX + cardW / 2, y + (skillIcon.getHeight() + 6) / 2, 3);
        y += skillIcon.getHeight() + 6 + 3;
        GameHud.drawTabBar(drawX + (cardW - 280) / 2, y, 280);
        GameFlow.titleFont.drawStringAligned(skillStatsCost, drawX + cardW / 2, y + GameHud.getTabHeight() / 2, 3);
        y += GameHud.getTabHeight() + 3;
        return y - drawY;
    }

    /**
     * Fills the icon and cost text that paintHeaderCard draws, using the gear table and the tier
     * value.
     */
    public static void setupHeaderCard(int pick) {
        skillIcon = FontCache.getFont(GameFlow.gearEntries[pick][0]);
        skillStatsCost = new StringBuffer().append(ResourceLoader.getString(570360199)).append(GameState.getTierValue(pick)).toString();
    }

    /**
     * Mode 6 card without an icon: the cost tab and one centred level line, tab height + 3 +
     * lineHeight tall.
     */
    public static int paintInfoCard(int drawX, int drawY, int cardW, int cardH) {
        int y = drawY;
        GameHud.drawTabBar(drawX + (cardW - 280) / 2, y, 280);
        GameFlow.titleFont.drawStringAligned(skillStatsCost, drawX + cardW / 2, y + GameHud.getTabHeight() / 2, 3);
        y += GameHud.getTabHeight() + 3;
        font.drawStringAligned(levelText, drawX + cardW / 2, y, 17);
        y += lineHeight;
        return y - drawY;
    }

    public static void setupInfoCard(int pick) {
        int cost = GameState.getUpgradeCost(pick);
        // A cost of -1 is shown as "-" instead of a number.
        String costStr = (cost == -1) ? "-" : new StringBuffer().append("").append(cost).toString();
        skillStatsCost = new StringBuffer().append(ResourceLoader.getString(570360199)).append(costStr).toString();
        levelText = new StringBuffer().append("Level: ").append(GameState.getLevel(pick)).toString();
    }

    /**
     * Draws every mode except 8: panel chrome, wrapped description, optional card, then the list
     * window centred in the remaining height, tap handling, rows with indicators, and up/down
     * markers when rows are hidden.
     */
    public static void paintList() {
        int curY = SelectionMenu.textY;
        int centerX = areaWidth >> 1;
        int flag = 3;
        int labelX = centerX;

        if (mode == 1 || mode == 2 || mode == 7) {
            labelX = columnX + padding + GameMain.listXOffset;
            flag = 6;
        } else if (mode == 3) {
            labelX = textX + 40;
            flag = 6;
        }

        // With no orientation the chrome is always drawn; otherwise it is drawn only once
        // GameFlow.state is above 4.
        boolean skipLabel = (GameMain.orientation == null);
        if (skipLabel) {
            GameHud.drawTitledPanel(areaX, areaY, areaWidth, areaHeight, title, iconText);
            GameHud.drawHeaderStrip(areaX, areaY, areaWidth, areaHeight);
        } else if (GameFlow.state > 4) {
            GameHud.drawTitledPanel(areaX, areaY, areaWidth, areaHeight, title, iconText);
            GameHud.drawHeaderStrip(areaX, areaY, areaWidth, areaHeight);
        }

        int descHeight = 0;
        if (descLines != null) {
            char[] descChars = descLines[0];
            char[] descOffsets = descLines[1];
            char[] descLengths = descLines[2];
            curY += 10;
            // Description height counts one font height per line, the same value as lineHeight
            // after init, which is what each drawn line advances by.
            descHeight = descLines[1].length * font.getHeight();
            for (int l = 0; l < descLines[1].length; l++) {
                font.drawCharsClipped(descChars, descOffsets[l], descLengths[l], centerX, curY, areaX, areaY, areaWidth, areaHeight, 17);
                curY += lineHeight;
            }
        }

        int extraH;
        // A card's height is added to descHeight so the list centring below leaves room for it.
        if (mode == 4) {
            extraH = paintStatCard(textX, curY, textWidth, contentHeight);
            descHeight += extraH;
            curY += descHeight;
        } else if (mode == 5) {
            extraH = paintHeaderCard(textX, curY, textWidth, contentHeight);
            descHeight += extraH;
            curY += descHeight;
        } else if (mode == 6) {
            extraH = paintInfoCard(textX, curY, textWidth, contentHeight);
            descHeight += extraH;
            curY += descHeight;
        }

        // With areaHeight 640, textY 60, a 40 px footer, no description and 6 rows, this is 505,
        // listH is 267, and the list starts (505 - 267) / 2 - 3 = 116 px below curY; the
        // subtraction binds before the shift.
        int availH = areaHeight - SelectionMenu.textY - GameHud.getFooterHeightDefault() - descHeight - 5 - 30;
        int listH = visibleCount * 45 - 3;
        int startY = curY + ((availH - listH >> 1) - 3);
        // Top marker only when the window is scrolled away from the first item.
        if (visibleCount < itemCount && firstIndex != 0) {
            GameHud.drawMarkers(centerX, startY, 17, 6);
        }
        startY += 15;

        // Rows are clipped to the list window so the extra rows above and below stay hidden except
        // while sliding.
        if (skipLabel) {
            GraphicsHelper.setClip(areaX, startY, areaWidth, listH);
        } else {
            int maxW;
            if (GameMain.canvas.getHeight() > GameMain.canvas.getWidth()) {
                maxW = GameMain.canvas.getHeight();
            } else {
                maxW = GameMain.canvas.getWidth();
            }
            GraphicsHelper.setClip(areaX, startY, maxW, listH);
        }
        int listBottom = startY + listH + 15 + GameMain.textboxArrowOffset;

        // Taps count only when the list is at rest; each row's hit box is 45 px tall, walked down
        // the visible rows on the same pitch used for drawing.
        if (PointerInput.released && scrollOffset == 0) {
            if (!dragged) {
                int scrollY;
                int idx;
                scrollY = startY;
                idx = firstIndex;
                while (idx < (firstIndex + visibleCount)) {
                    if (SubsystemDispatcher.inRect(PointerInput.pointerX, PointerInput.pointerY, areaX, scrollY, areaWidth, 45)) {
                        previousIndex = selectedIndex;
                        // A tap on a visible row sets the selection directly, without scrolling; a
                        // tap on the row that was already selected confirms it.
                        selectedIndex = (idx + items.length) % items.length;
                        // tapping the already selected row confirms it
                        if (selectedIndex == previousIndex) {
                            SoftkeyHandler.pendingKeyFlags |= 0x400010;
                        }
                        break;
                    } else {
                        scrollY += 42;
                        if (idx != firstIndex + visibleCount - 1) {
                            scrollY += 3;
                        }
                        idx++;
                    }
                }
            } else {
                dragged = false;
            }
        }
        // Rows are shifted against scrollOffset so they slide back into place while update eases
        // the offset to zero.
        int fontY = startY - scrollOffset;
        boolean allVisible = (itemCount == visibleCount);
        // When rows are hidden, one extra row is drawn on each side, starting 45 px above the
        // window, so a row can slide in during animation; the indices wrap, so the row above index
        // 0 is the last item.
        int topBound = firstIndex - (allVisible ? 0 : 1);
        int bottomBound = firstIndex + visibleCount + (allVisible ? 0 : 1);
        int row = firstIndex;
        int scrollY = fontY - (allVisible ? 0 : 45);
        for (int row2 = topBound; row2 < bottomBound; row2++) {
            int idx = (row2 + items.length) % items.length;
            // The highlight (header, divider, title font) is drawn only at rest; during a slide
            // every row uses the plain font.
            if (!(idx == selectedIndex) || scrollOffset != 0) {
                if (highlightKey == null) {
                    highlightKey = ResourceLoader.getString(570360310);
                }
                // Unlike paintScrollList, this compares the item with the cached text as loaded,
                // not lower-cased.
                if (items[idx].equals(highlightKey)) {
                    if (System.currentTimeMillis() - blinkTime > (long)400) {
                        blinkOn = !blinkOn;
                        blinkTime = System.currentTimeMillis();
                    }
                    if (blinkOn) {
                        font.drawStringAligned(items[idx], labelX, scrollY + 21, flag);
                    }
                } else {
                    font.drawStringAligned(items[idx], labelX, scrollY + 21, flag);
                }
            } else {
                GameHud.drawHeader(scrollY);
                GameHud.drawDivider(scrollY);
                GameFlow.titleFont.drawStringAligned(items[idx], labelX, scrollY + 21, flag);
            }
            int indX = columnX;
            if (mode == 1) {
                GameHud.drawIndicator(indX, scrollY + 21, false, GameState.isItemOwned(idx));
            } else if (mode == 2) {
                GameHud.drawIndicator(indX, scrollY + 21, false, GameState.isAbilityOwned(idx));
            } else if (mode == 3) {
                // Five pips are right-aligned with a 35 px inset from the text's right edge, and
                // the first getLevel(idx) pips are drawn filled.
                int ix = (textX + textWidth) - GameHud.getIndicatorOffsetX() * 5 - 40;
                ix += 5;
                for (int k = 0; k < 5; k++) {
                    GameHud.drawIndicator(ix + k * GameHud.getIndicatorOffsetX(), scrollY + 21, k < GameState.getLevel(idx), false);
                }
            } else if (mode == 7) {
                GameHud.drawIndicator(indX, scrollY + 21, false, GameState.hasAchievement(idx));
            }
            scrollY += 42;
            if (row2 != bottomBound - 1) {
                scrollY += 3;
            }
        }
        // Restores the full panel clip before the bottom marker.
        GraphicsHelper.setClip(areaX, areaY, areaWidth, areaHeight);
        // Bottom marker only while the window has not reached the last page.
        if (visibleCount < itemCount && firstIndex < itemCount - visibleCount) {
            GameHud.drawMarkers(centerX, listBottom, 33, 5);
        }
    }

    public static void paint() {
        if (!active) {
            return;
        }
        if (mode == 8) {
            paintScrollList();
        } else {
            paintList();
        }
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns "" before any menu has been configured.
     */
    public static String getSelectedText() {
        return (items != null) ? items[selectedIndex] : "";
    }

    public static void setSelectedIndex(int newIdx) {
        setSelectedIndex(newIdx, false);
    }

    /**
     * Moves the selection to newIdx, which may be one past either end and is wrapped into range.
     * The window scrolls when the jump is more than one row or the target is outside the visible
     * rows; with animate it shifts by one row and sets a slide offset, otherwise it jumps so the
     * target is at an edge of the window.
     */
    public static void setSelectedIndex(int newIdx, boolean animate) {
        boolean needScroll = (Math.abs(selectedIndex - newIdx) > 1);
        if (!needScroll && visibleCount != itemCount) {
            int wrapped = (newIdx + items.length) % items.length;
            // scroll unless the new index is already among the visible rows
            needScroll = true;
            for (int row = firstIndex; row < firstIndex + visibleCount; row++) {
                if ((row + items.length) % items.length == wrapped) {
                    needScroll = false;
                    break;
                }
            }
        }
        // Positive when moving toward lower indices; reduced to -1, 0 or 1 below.
        int scrollDir = selectedIndex - newIdx;
        // Mode 8 shows every item, so here only the half-row offset is normally set; the branch
        // below overrides it on jumps of more than one row, such as a wraparound.
        if (mode == 8 && animate) {
            if (scrollDir < 0) {
                scrollOffset = -rowHeight / 2;
            } else if (scrollDir > 0) {
                scrollOffset = rowHeight / 2;
            }
        }
        if (scrollDir != 0) {
            scrollDir /= Math.abs(scrollDir);
        }
        int wrappedNew = (newIdx + items.length) % items.length;
        if (needScroll) {
            if (animate) {
                // Wrapping pins the window to an end: with 10 items and 4 visible, stepping up
                // from 0 gives newIdx -1, direction 1, target 9 and firstIndex 6, while stepping
                // down from 9 gives target 0 and firstIndex 0.
                scrollOffset = scrollDir * (font.getHeight() + 3);
                if (wrappedNew == 0 && scrollDir < 0) {
                    firstIndex = 0;
                } else if (wrappedNew == items.length - 1 && scrollDir > 0) {
                    firstIndex = items.length - 1 - (visibleCount - 1);
                } else {
                    firstIndex -= scrollDir;
                }
            } else if (wrappedNew >= visibleCount) {
                if (wrappedNew > selectedIndex) {
                    firstIndex = wrappedNew - visibleCount + 1;
                } else {
                    firstIndex = wrappedNew;
                }
            } else if (wrappedNew == 0) {
                firstIndex = 0;
            } else {
                // Target within the first window: step the window back by one, but never below 0
                // or past the target.
                firstIndex = Math.min(Math.max(firstIndex - 1, 0), wrappedNew);
            }
        }
        selectedIndex = wrappedNew;
    }

    /**
     * Returns the first item equal to the lower-cased name, or 0 when nothing matches, which looks
     * the same as a match at index 0.
     */
    public static int findIndex(String name) {
        int found = 0;
        for (int i = 0; i < items.length && found == 0; i++) {
            if (items[i].compareTo(name.toLowerCase()) == 0) {
                found = i;
            }
        }
        return found;
    }

    static {
        // The blink timer starts at class load, so the first toggle comes up to 400 ms after it.
        blinkTime = System.currentTimeMillis();
        blinkOn = false;
        highlightKey = null;
        landscape = false;
    }
    static long blinkTime;
    static boolean blinkOn;
    /**
     * Loaded from resources the first time a row needs it, then reused by both painters.
     */
    static String highlightKey;
    /**
     * Set by init from the canvas aspect: true when wider than tall.
     */
    public static boolean landscape;
}
