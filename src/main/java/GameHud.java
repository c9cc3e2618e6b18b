/**
 * Draws framed dialogs, status and tab bars, scroll arrows, markers and animated indicators from
 * sprites held in static fields. init must run once before any drawing, since it loads every
 * sprite, the three indicator players and the corner offsets read through GameMain.getProperty.
 * Every dialog variant except drawCompactDialog ends in drawDialogSized, which lays out
 * background, title, corners, borders and footer. Anything that repeats a sprite over an area goes
 * through tileRegionWith under a temporary clip. Titles and status text are centred on the
 * screen's horizontal middle.
 */
public class GameHud implements Component, Panel {
    public static int defaultHeight = 40;

    private static Sprite cornerTopLeft;
    private static Sprite cornerBottom;
    private static Sprite shadowImage;
    private static Sprite footerBar;
    private static Sprite borderSide;
    private static Sprite panelBackground;
    private static Sprite titleBar;
    private static Sprite highlightBar;
    private static Sprite footerCap;
    private static Sprite footerMiddle;
    private static AnimationPlayer indicatorNormal;
    private static AnimationPlayer indicatorWarn;
    private static AnimationPlayer indicatorAlert;
    private static Sprite statusLeft;
    private static Sprite statusMiddle;
    private static Sprite statusRight;
    private static Sprite tabLeft;
    private static Sprite tabMiddle;
    private static Sprite tabRight;
    private static Sprite headerLeft;
    private static Sprite headerRight;
    private static Sprite panelDecor;
    private static Sprite divider;
    private static Sprite separatorImage;
    private static Sprite titleIcon;
    private static Sprite cornerIcon;
    private static Sprite markerImage;
    private static Sprite scrollBar;
    private static Sprite scrollCap;
    /**
     * statusFlag, cornerFlipLeft, cornerFlipRight and footerFlip are fixed in init. They are
     * passed as the last drawing argument for the status bar's right cap, the two bottom corners
     * and the footer bar.
     */
    private static int statusFlag;
    private static int cornerFlipLeft;
    private static int cornerFlipRight;
    private static int footerFlip;
    /**
     * sideBorderWidth and sideBorderWidthAlt are both read from borderSide's width in init, so
     * they start equal.
     */
    private static int sideBorderWidth;
    private static int sideBorderWidthAlt;
    private static int footerMiddleHeight;
    private static int titleBarHeight;
    /**
     * indicatorOffsetX and indicatorOffsetY are slots 4 and 5 of the normal indicator's measured
     * bounds. drawIndicator halves indicatorOffsetY.
     */
    private static int indicatorOffsetX;
    private static int indicatorOffsetY;
    private static int topLeftOffsetX;
    private static int topLeftOffsetY;
    private static int topRightOffsetX;
    private static int topRightOffsetY;
    private static int bottomLeftOffsetX;
    private static int bottomLeftOffsetY;
    private static int bottomRightOffsetX;
    private static int bottomRightOffsetY;

    public GameHud() {

    }

    public static void init() {
        // Each offset shifts one dialog corner sprite, and a missing property gives 0. A
        // non-numeric value makes Integer.parseInt throw NumberFormatException, which aborts init
        // before any sprite is loaded.
        topLeftOffsetX = Integer.parseInt(GameMain.getProperty("Top-Left-X-Offset", "0"));
        topLeftOffsetY = Integer.parseInt(GameMain.getProperty("Top-Left-Y-Offset", "0"));
        topRightOffsetX = Integer.parseInt(GameMain.getProperty("Top-Right-X-Offset", "0"));
        topRightOffsetY = Integer.parseInt(GameMain.getProperty("Top-Right-Y-Offset", "0"));
        bottomLeftOffsetX = Integer.parseInt(GameMain.getProperty("Bottom-Left-X-Offset", "0"));
        bottomLeftOffsetY = Integer.parseInt(GameMain.getProperty("Bottom-Left-Y-Offset", "0"));
        bottomRightOffsetX = Integer.parseInt(GameMain.getProperty("Bottom-Right-X-Offset", "0"));
        bottomRightOffsetY = Integer.parseInt(GameMain.getProperty("Bottom-Right-Y-Offset", "0"));

        panelBackground = FontCache.getFont(33555076);
        highlightBar = FontCache.getFont(33554762);
        cornerTopLeft = FontCache.getFont(33554791);
        borderSide = FontCache.getFont(33554739);
        shadowImage = FontCache.getFont(33555073);
        titleBar = FontCache.getFont(33554939);
        cornerBottom = FontCache.getFont(33554979);
        footerBar = FontCache.getFont(33555019);
        cornerFlipLeft = 0;
        cornerFlipRight = 2;
        footerFlip = 0;
        footerCap = FontCache.getFont(33554932);
        footerMiddle = FontCache.getFont(33555067);
        SpriteDataLoader.loadCharacterSet(12, 0);
        indicatorNormal = new AnimationPlayer(12, 0);
        indicatorNormal.playSequence(3);
        indicatorWarn = new AnimationPlayer(12, 0);
        indicatorWarn.playSequence(4);
        indicatorAlert = new AnimationPlayer(12, 0);
        indicatorAlert.playSequence(5);
        // measureBounds fills the shared static AnimationPlayer.bounds array. Slots 4 and 5 must
        // therefore be read right after it, before any other player measures.
        indicatorNormal.measureBounds();
        indicatorOffsetX = AnimationPlayer.bounds[4];
        indicatorOffsetY = AnimationPlayer.bounds[5];
        scrollBar = FontCache.getFont(33554840);
        scrollCap = FontCache.getFont(33554835);
        statusLeft = FontCache.getFont(33554875);
        statusMiddle = FontCache.getFont(33554800);
        statusRight = FontCache.getFont(33555090);
        statusFlag = 0;
        tabLeft = FontCache.getFont(33554947);
        tabMiddle = FontCache.getFont(33554925);
        tabRight = FontCache.getFont(33554759);
        divider = FontCache.getFont(33554845);
        headerLeft = FontCache.getFont(33554964);
        headerRight = FontCache.getFont(33554985);
        panelDecor = FontCache.getFont(33554855);
        separatorImage = FontCache.getFont(33554749);
        titleIcon = FontCache.getFont(33554920);
        cornerIcon = FontCache.getFont(33555001);
        // These sizes are cached once the sprites are loaded. getFooterHeight(false) instead reads
        // footerBar's height on each call.
        sideBorderWidth = borderSide.getWidth();
        sideBorderWidthAlt = borderSide.getWidth();
        footerMiddleHeight = footerMiddle.getHeight();
        titleBarHeight = titleBar.getHeight();
        markerImage = new Sprite(ResourceLoader.loadResource(33554977));
    }

    public static int getSideBorderWidthAlt() {
        return sideBorderWidthAlt;
    }

    public static int getSideBorderWidth() {
        return sideBorderWidth;
    }

    public static int getFooterHeightDefault() {
        return getFooterHeight(true);
    }

    public static int getFooterHeight(boolean useDefault) {
        if (useDefault) {
            return footerMiddleHeight;
        }
        return footerBar.getHeight();
    }

    public static int getTitleBarHeight() {
        return titleBarHeight;
    }

    public static int getStatusWidth() {
        return statusLeft.getWidth();
    }

    public static int getStatusHeight() {
        return statusMiddle.getHeight();
    }

    public static int getTabHeight() {
        return tabMiddle.getHeight();
    }

    public static int getIndicatorOffsetX() {
        return indicatorOffsetX;
    }

    public static void drawFullScreenPanel() {
        drawPanel(0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }

    public static void tileRegion(Sprite tile, int x, int y, int width, int height) {
        tileRegionWith(tile, x, y, width, height, 0);
    }

    /**
     * Covers the rectangle with copies of the tile, starting at its top-left corner and clipped to
     * the rectangle, so the last row and column are cut off. Example: width 50 with a 16-pixel
     * tile draws at x, x+16, x+32 and x+48, and only 2 pixels of the last copy show. The caller's
     * clip is pushed first and popped after; a zero or negative size draws nothing.
     */
    public static void tileRegionWith(Sprite tile, int x, int y, int width, int height, int mode) {
        int cursorX = x;
        int cursorY = y;
        ClipHelper.pushClip();
        GraphicsHelper.clipRect(cursorX, cursorY, width, height);
        int stepX;
        int stepY;
        // Modes 4 to 7 swap the steps, so the tile's height sets the horizontal stride and its
        // width sets the vertical one.
        if (mode >= 4 && mode <= 7) {
            stepX = tile.getHeight();
            stepY = tile.getWidth();
        } else {
            stepX = tile.getWidth();
            stepY = tile.getHeight();
        }
        for (; cursorX < x + width; cursorX += stepX) {
            for (int py = y; py < y + height; py += stepY) {
                tile.drawFrame(cursorX, py, 20, mode);
            }
        }
        ClipHelper.popClip();
    }

    public static void drawFullScreen(boolean drawBackground, int footerWidth) {
        drawDialogSized(0, 0, GameMain.screenWidth, GameMain.screenHeight, drawBackground, null, null, footerWidth);
    }

    public static void drawMessagePanel(String message) {
        drawDialog(0, 0, GameMain.screenWidth, GameMain.screenHeight, true, message, null);
    }

    public static void drawDualMessage(String title, String footer) {
        drawDialog(0, 0, GameMain.screenWidth, GameMain.screenHeight, true, title, footer);
    }

    public static void drawPanel(int x, int y, int width, int height) {
        drawDialog(x, y, width, height, true, null, null);
    }

    /**
     * Draws a two-column panel. First come a centre line and mirrored separator strips three tiles
     * wide on each side of it, 63 pixels below the top. Then the frame is drawn without
     * background, with the title passed in the footer slot so it shows in a 202-wide status bar at
     * the bottom. The icons go on last.
     */
    public static void drawSeparatedPanel(int x, int y, int width, int height, String title) {
        int centerX = x + width / 2;
        GraphicsHelper.setColor(0);
        GraphicsHelper.drawLine(centerX, y, centerX, y + height);
        int sepWidth = separatorImage.getWidth() * 3;
        int sepY = y + 63;
        tileRegion(separatorImage, centerX - sepWidth, sepY, sepWidth, separatorImage.getHeight());
        tileRegionWith(separatorImage, centerX, sepY, sepWidth, separatorImage.getHeight(), 2);
        drawDialogSized(x, y, width, height, false, null, title, 220);
        titleIcon.draw(x + getSideBorderWidth(), y + 1);
        cornerIcon.drawWithAnchor(x + 5, y + height - 5, 36);
        cornerIcon.drawWithAnchor(x + width - 5, y + height - 5, 40);
    }

    public static void drawTitledPanel(int x, int y, int width, int height, String title, String footer) {
        drawDialog(x, y, width, height, true, title, footer);
    }

    public static void drawDialog(int x, int y, int width, int height, boolean drawBackground, String title, String footer) {
        // A footer selects a 298-pixel footer section. With no footer, footerWidth 0 makes
        // drawDialogSized run the bar across the whole bottom edge.
        drawDialogSized(x, y, width, height, drawBackground, title, footer, footer == null ? 0 : 298);
    }

    /**
     * Lighter variant that tiles the background over the full rectangle and draws the title and an
     * optional status bar, with no corners or borders.
     */
    public static void drawCompactDialog(int x, int y, int width, int height, boolean drawBackground, String title, String footer) {
        int innerX = x + cornerTopLeft.getWidth();
        int innerY = y + cornerTopLeft.getHeight();
        int innerWidth = width - 2 * cornerTopLeft.getWidth();
        int innerHeight = height - cornerTopLeft.getHeight() - cornerBottom.getHeight();
        if (drawBackground) {
            tileRegion(panelBackground, x, y, width, height);
        }
        if (title != null) {
            tileRegion(titleBar, x, y, width, titleBar.getHeight());
            GameFlow.hudFont.drawStringAligned(title, GameMain.halfScreenWidth, y + titleBar.getHeight() / 2, 3);
        }
        // The status bar is 280 pixels wide plus an optional extra width from the property,
        // centred on the screen. A non-numeric property value throws NumberFormatException.
        int extraWidth = Integer.parseInt(GameMain.getProperty("Glu-Status-Panel-Extra-Width", "0"));
        int statusX = GameMain.halfScreenWidth - (280 + extraWidth) / 2;
        int statusY = y + height - (footerBar.getHeight() + statusLeft.getHeight()) / 2 - 0;
        if (footer != null) {
            drawStatusBar(statusX, statusY, 280 + extraWidth);
            GameFlow.captionFont.drawStringAligned(footer, GameMain.halfScreenWidth, y + height - footerBar.getHeight() / 2 - 0, 3);
        }
    }

    public static void drawDialogSized(int x, int y, int width, int height, boolean drawBackground, String title, String footer, int footerWidth) {
        int innerX = x + cornerTopLeft.getWidth();
        int innerY = y + cornerTopLeft.getHeight();
        int innerWidth = width - 2 * cornerTopLeft.getWidth();
        int innerHeight = height - cornerTopLeft.getHeight() - cornerBottom.getHeight();
        // statusWidth keeps the status bar 18 pixels narrower than the footer section.
        // barSideWidth is what is left of the bottom edge on each side, between the corners and
        // the section. With width 320, 10-pixel corners and footerWidth 220, each side gets (320 -
        // 20 - 220) / 2 = 40.
        int statusWidth = footerWidth - 18;
        int barSideWidth = (width - cornerBottom.getWidth() * 2 - footerWidth) / 2;
        if (drawBackground) {
            // The background is inset by the border width at top, left and right, and stops above
            // the footer bar.
            tileRegion(panelBackground, x + borderSide.getWidth(), y + borderSide.getWidth(), width - borderSide.getWidth() * 2, height - borderSide.getWidth() - footerBar.getHeight());
        }
        if (title != null) {
            tileRegion(titleBar, x, y + borderSide.getWidth(), width, titleBar.getHeight());
            GameFlow.hudFont.drawStringAligned(title, GameMain.halfScreenWidth, y + borderSide.getWidth() + titleBar.getHeight() / 2 - 1, 3);
        }
        // Each corner sprite sits at a panel corner, shifted by that corner's offsets from init.
        cornerTopLeft.drawFrame(x + topLeftOffsetX, y + topLeftOffsetY, 20, 2);
        cornerTopLeft.drawWithAnchor(x + width + topRightOffsetX, y + topRightOffsetY, 24);
        cornerBottom.drawFrame(x + bottomLeftOffsetX, y + height + bottomLeftOffsetY, 36, cornerFlipLeft);
        cornerBottom.drawFrame(x + width + bottomRightOffsetX, y + height + bottomRightOffsetY, 40, cornerFlipRight);
        // The top edge is borderSide drawn in mode 5, which tileRegionWith steps with swapped
        // sizes, so its height is borderSide's width. The right edge uses mode 2 and the left edge
        // is drawn untransformed.
        tileRegionWith(borderSide, innerX, y, innerWidth, borderSide.getWidth(), 5);
        tileRegionWith(borderSide, x + width - borderSide.getWidth(), innerY, borderSide.getWidth(), innerHeight, 2);
        tileRegion(borderSide, x, innerY, borderSide.getWidth(), innerHeight);
        int barX = x + cornerBottom.getWidth();
        int bottomY = y + height;
        // The bottom bar is one strip between the bottom corners only when there is neither footer
        // text nor a positive footerWidth. Otherwise it is split into left bar, left cap, tiled
        // middle, right cap in mode 2 and right bar, each starting where the previous one ends.
        if (footer == null && footerWidth <= 0) {
            tileRegionWith(footerBar, barX, bottomY - footerBar.getHeight(), width - cornerBottom.getWidth() * 2, footerBar.getHeight(), footerFlip);
        } else {
            // The middle excludes both caps. If footerWidth is not more than twice the cap width,
            // no middle is tiled.
            int middleWidth = footerWidth - footerCap.getWidth() * 2;
            tileRegionWith(footerBar, barX, bottomY - footerBar.getHeight(), barSideWidth, footerBar.getHeight(), footerFlip);
            int capX = barX + barSideWidth;
            footerCap.drawWithAnchor(capX, bottomY, 36);
            int middleX = capX + footerCap.getWidth();
            tileRegion(footerMiddle, middleX, bottomY - footerMiddle.getHeight(), middleWidth, footerMiddle.getHeight());
            int rightCapX = middleX + middleWidth;
            footerCap.drawFrame(rightCapX, bottomY, 36, 2);
            int rightBarX = rightCapX + footerCap.getWidth();
            tileRegionWith(footerBar, rightBarX, bottomY - footerBar.getHeight(), barSideWidth, footerBar.getHeight(), footerFlip);
        }
        if (footer != null) {
            // The status bar and its text centre on the screen's middle, not on x + width / 2, so
            // they line up with the panel only when the panel is centred on screen.
            int statusX = GameMain.halfScreenWidth - statusWidth / 2;
            int statusY = y + height - (footerBar.getHeight() + statusLeft.getHeight()) / 2;
            drawStatusBar(statusX, statusY, statusWidth);
            GameFlow.captionFont.drawStringAligned(footer, GameMain.halfScreenWidth, statusY + getStatusHeight() / 2, 3);
        }
    }

    public static void drawHeader(int y) {
        // Header and divider both span the screen between the side borders, with a height of 42.
        drawBox(borderSide.getWidth(), y, GameMain.screenWidth - borderSide.getWidth() * 2, 42);
    }

    public static void drawBox(int x, int y, int width, int height) {
        tileRegion(highlightBar, x, y, width, height);
        GraphicsHelper.setColor(15914084);
        GraphicsHelper.drawRect(x, y, width - 1, height - 1);
    }

    public static void drawDivider(int y) {
        drawDividerLine(borderSide.getWidth(), y, GameMain.screenWidth - borderSide.getWidth() * 2, 42);
    }

    public static void drawDividerLine(int x, int y, int width, int height) {
        // The divider strip is centred vertically in the given height and inset by one pixel at
        // each end.
        tileRegion(divider, x + 1, y + (height - divider.getHeight()) / 2, width - 2, divider.getHeight());
    }

    public static void drawScrollBar(int x, int y, boolean right) {
        // The bar is five tiles tall and centred on y, with a cap at each end. The right-hand
        // variant tiles leftward from x in mode 2, with caps in modes 3 and 2. The left-hand one
        // tiles rightward from x, with caps in modes 1 and 0.
        int width = scrollBar.getWidth();
        int height = scrollBar.getHeight() * 5;
        if (right) {
            scrollCap.drawFrame(x, y - height / 2, 40, 3);
            tileRegionWith(scrollBar, x - width, y - height / 2, width, height, 2);
            scrollCap.drawFrame(x, y + height / 2, 24, 2);
        } else {
            scrollCap.drawFrame(x, y - height / 2, 36, 1);
            tileRegion(scrollBar, x, y - height / 2, width, height);
            scrollCap.drawFrame(x, y + height / 2, 20, 0);
        }
    }

    public static void drawHeaderStrip(int x, int y, int width, int height) {
        headerLeft.draw(getSideBorderWidth() + 20, 90);
        headerRight.drawWithAnchor(x + width - getSideBorderWidth(), 51, 24);
    }

    public static void drawMarker(int x, int y, int anchor, int transform) {
        markerImage.drawFrame(x, y, anchor, transform);
    }

    public static void drawMarkers(int x, int y, int anchor, int transform) {
        // The three copies sit side by side, spaced horizontally by the marker's height.
        markerImage.drawFrame(x, y, anchor, transform);
        markerImage.drawFrame(x - markerImage.getHeight(), y, anchor, transform);
        markerImage.drawFrame(x + markerImage.getHeight(), y, anchor, transform);
    }

    public static void drawIndicator(int x, int y, boolean warn, boolean alert) {
        // Alert takes precedence over warn, and warn over normal. Each is drawn above y by half of
        // indicatorOffsetY, rounded down by the shift.
        int offsetY = y - (indicatorOffsetY >> 1);
        if (alert) {
            indicatorAlert.drawAt(x, offsetY);
        } else if (warn) {
            indicatorWarn.drawAt(x, offsetY);
        } else {
            indicatorNormal.drawAt(x, offsetY);
        }
    }

    public static void drawStatusBar(int x, int y, int width) {
        // The right cap follows a middle that is width minus twice the left cap's width, so it
        // lines up only if both caps have that width. Example: width 78 with 10-pixel caps tiles
        // 58 pixels and puts the right cap at x + 68.
        statusLeft.draw(x, y);
        int middleX = x + statusLeft.getWidth();
        tileRegion(statusMiddle, middleX, y, width - statusLeft.getWidth() * 2, statusMiddle.getHeight());
        int rightX = middleX + (width - statusLeft.getWidth() * 2);
        statusRight.drawAnchored(rightX, y, statusFlag);
    }

    public static void drawTabBar(int x, int y, int width) {
        // Same three-part layout as drawStatusBar, using the tab sprites.
        tabLeft.draw(x, y);
        int middleX = x + tabLeft.getWidth();
        tileRegion(tabMiddle, middleX, y, width - tabLeft.getWidth() * 2, tabMiddle.getHeight());
        int rightX = middleX + (width - tabLeft.getWidth() * 2);
        tabRight.draw(rightX, y);
    }

    public static void drawFrame(int x, int y, int width, int height) {
        tileRegion(titleBar, x, y, width, height);
    }

    public static void debugLog(String s) {
    }
}
