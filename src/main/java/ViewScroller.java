/**
 * Moves a cursor in fixed-point coordinates by pointer-driven auto-scroll and by arrow keys,
 * inside set bounds.
 */
public class ViewScroller {
    public static AnimationPlayer cursor;
    private static int targetX;
    private static int targetY;
    private static int stepX;
    private static int stepY;
    private static int remainX;
    private static int remainY;
    private static boolean moving;
    public static int posX;
    public static int posY;
    private static int cursorWidth;
    private static int cursorHeight;
    private static int minX;
    private static int minY;
    private static int maxX;
    private static int maxY;

    public static void setBounds(int minX, int minY, int maxX, int maxY) {
        ViewScroller.minX = minX;
        ViewScroller.minY = minY;
        ViewScroller.maxX = maxX;
        ViewScroller.maxY = maxY;
    }

    public static void reset() {
        moving = false;
        SpriteDataLoader.loadCharacterSet(10, 0);

        cursor = new AnimationPlayer(10, 0);
        cursor.playSequence(0);
        cursor.setPosition(getX(), getY());
        cursor.measureBounds();
        cursorWidth = cursor.bounds[4];
        // Indices 4 and 5 of the bounds are used as the cursor's width and height.
        cursorHeight = cursor.bounds[5];
    }

    public static void drawCursor() {
        // Draw the cursor and limit rectangle
        cursor.draw();

        GraphicsHelper.setColor(0xFFFFFF);

        // The rectangle spans the boosted low limit each way in x and the effective limit each way
        // in y, centred on the cursor.
        int limitX = getX() - GameState.getBoostedLowLimit();
        int limitY = getY() - GameState.getEffectiveLimit();

        // ...draw move limit
        GraphicsHelper.setColor(0xF2D464);
        GraphicsHelper.drawRect(limitX, limitY, (GameState.getBoostedLowLimit() * 2), (GameState.getEffectiveLimit() * 2));
        GraphicsHelper.setColor(0xCDB24B);
        GraphicsHelper.drawRect(limitX - 1, limitY - 1, (GameState.getBoostedLowLimit() * 2) + 2, (GameState.getEffectiveLimit() * 2) + 2);
        GraphicsHelper.setColor(0xF2D464);
        GraphicsHelper.drawLine(0, getY(), (getX() - (cursorWidth / 2)), getY());
        GraphicsHelper.setColor(0xCDB24B);
        GraphicsHelper.drawLine(0, getY() - 1, (getX() - GameState.getBoostedLowLimit()), getY() - 1);
        GraphicsHelper.drawLine(0, getY() + 1, (getX() - GameState.getBoostedLowLimit()), getY() + 1);
        GraphicsHelper.setColor(0xF2D464);
        GraphicsHelper.drawLine((getX() + (cursorWidth / 2)), getY(), GameMain.screenWidth, getY());
        GraphicsHelper.setColor(0xCDB24B);
        GraphicsHelper.drawLine((getX() + GameState.getBoostedLowLimit()), getY() - 1, GameMain.screenWidth, getY() - 1);
        GraphicsHelper.drawLine((getX() + GameState.getBoostedLowLimit()), getY() + 1, GameMain.screenWidth, getY() + 1);

        GraphicsHelper.setColor(0xF2D464);
        GraphicsHelper.drawLine(getX(), 0, getX(), (getY() - (cursorHeight / 2)));
        GraphicsHelper.setColor(0xCDB24B);
        GraphicsHelper.drawLine(getX() - 1, 0, getX() - 1, (getY() - GameState.getEffectiveLimit()));
        GraphicsHelper.drawLine(getX() + 1, 0, getX() + 1, (getY() - GameState.getEffectiveLimit()));
        GraphicsHelper.setColor(0xF2D464);
        GraphicsHelper.drawLine(getX(), (getY() + (cursorHeight / 2)), getX(), GameMain.screenHeight);
        GraphicsHelper.setColor(0xCDB24B);
        GraphicsHelper.drawLine(getX() - 1, (getY() + GameState.getEffectiveLimit()), getX() - 1, GameMain.screenHeight);
        GraphicsHelper.drawLine(getX() + 1, (getY() + GameState.getEffectiveLimit()), getX() + 1, GameMain.screenHeight);
    }

    public static void update(int delta) {
        // Do scrolling
        int distance = 0;
        int angle;

        // No scrolling while a dialog is shown
        if (MessageDialog.isActive()) {
            moving = false;
            return;
        }

        cursor.advance(delta);

        // No pointer is held: stop auto-scrolling (the arrow keys below still move the cursor)
        if (GameScene.pointersDown == 0) {
            moving = false;
        }

        // If the user clicked or dragged and no touch button is touched,
        // start moving in the appropriate direction
        if (GameScene.pointersDown == 1 && (PointerInput.pressed || PointerInput.dragged) && !TouchButtons.anyTouched) {
            // Calculate an angle to use.
            moving = true;
            targetX = PointerInput.pointerX;
            targetY = PointerInput.pointerY;

            // Avoid dividing by zero
            distance = TrigMath.sqrt(((getX() - targetX) * (getX() - targetX)) + ((getY() - targetY) * (getY() - targetY)));
            if (distance == 0) {
                return;
            }

            // Determine the angle
            angle = TrigMath.acos((((targetX - getX()) << 10) / distance));
            // Angles are in degrees; the sign of the y offset picks the half of the circle, since
            // acos alone gives only 0..180.
            if ((targetY - getY()) < 0) {
                angle = 180 - angle;
            } else {
                angle = 180 + angle;
            }

            // Calculate some things to help with movement
            remainX = Math.abs(targetX - getX());
            remainY = Math.abs(targetY - getY());

            // Calculate the distances we are going to try to move
            remainX = FixedMath.multiplyFixed(FixedMath.toFixed(remainX), TrigMath.cos(angle));
            remainY = FixedMath.multiplyFixed(FixedMath.toFixed(remainY), TrigMath.sin(angle));
            // Remaining distances stay positive, and each step's size is subtracted, so moving
            // stops when both reach zero.
            remainX = Math.abs(remainX);
            remainY = Math.abs(remainY);

            // Get the distances we're going to use to move ahead
            stepX = FixedMath.multiplyFixed(FixedMath.toFixed(GameState.getSpeedLimit()), TrigMath.cos(angle));
            stepY = FixedMath.multiplyFixed(FixedMath.toFixed(GameState.getSpeedLimit()), TrigMath.sin(angle));
        }

        // Set the new scrolling values
        if (moving) {
            // Correct the distances if we are away from the target.
            // Auto-scroll cursor if there is room and we haven't made it there
            if ((FixedMath.fromFixed(posX - stepX)) > minX && FixedMath.fromFixed(posX - stepX) < maxX) {
                remainX -= Math.abs(stepX);
                posX -= stepX;
            }

            if ((FixedMath.fromFixed(posY - stepY)) < maxY && FixedMath.fromFixed(posY - stepY) > minY) {
                remainY -= Math.abs(stepY);
                posY -= stepY;
            }

            // We're at the target, stop scrolling
            if (remainX <= 0 && remainY <= 0) {
                moving = false;
            }
        }

        // Allow arrow keys to move cursor
        if (SoftkeyHandler.isKeyFlagSet(128) && getY() < maxY) {
            setY(getY() + GameState.getSpeedLimit());
        }
        if (SoftkeyHandler.isKeyFlagSet(256) && getY() > minY) {
            setY(getY() - GameState.getSpeedLimit());
        }
        if (SoftkeyHandler.isKeyFlagSet(64) && getX() > minX) {
            setX(getX() - GameState.getSpeedLimit());
        }
        if (SoftkeyHandler.isKeyFlagSet(32) && getX() < maxX) {
            setX(getX() + GameState.getSpeedLimit());
        }

        // Fix the sprite screen position
        cursor.setPosition(getX(), getY());

    }

    /**
     * posX and posY are fixed-point; the getters and setters convert to and from screen pixels.
     */
    public static int getX() {
        return FixedMath.fromFixed(posX);
    }

    public static void setX(int x) {
        posX = FixedMath.toFixed(x);
        cursor.setPosition(getX(), getY());
    }

    public static int getY() {
        return FixedMath.fromFixed(posY);
    }

    public static void setY(int y) {
        posY = FixedMath.toFixed(y);
        cursor.setPosition(getX(), getY());
    }

}
