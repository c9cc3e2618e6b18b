/**
 * Builds a parallax backdrop from up to four tile layers read from the location's background
 * stream. Index 3 is the front layer, and its size and position stand for the whole background.
 * Loading sets each layer's scroll factor; scrollLayers, update and draw then pass the same call
 * to every layer from firstLayer up. Slot 0 holds a sky layer only when GameMain.useSkyLayer is
 * set, otherwise it stays null and firstLayer is 1 so every loop skips it. After release the slots
 * are null, so no other method may be called.
 */
public class Background {
    private int firstLayer = 0;
    private int centerX;
    private TileLayer[] layers;

    Background(int location, int skyId, int layer1Id, int layer2Id, int layer3Id) {
        if (GameMain.useSkyLayer) {
            firstLayer = 0;
        } else {
            firstLayer = 1;
        }
        loadLayers(location, skyId, layer1Id, layer2Id, layer3Id);
    }

    public int getBackgroundWidth() {
        return layers[3].getWidth();
    }

    public int getBackgroundHeight() {
        return layers[3].getHeight();
    }

    public int getBackgroundY() {
        return layers[3].getY();
    }

    public int getBackgroundX() {
        return layers[3].getX();
    }

    private void applyLayerAlphas() {
        // The front factor is the front layer's fixed-point width divided by 368640. Layers 3 and
        // 2 share it, layer 1 gets two thirds of it, and the sky gets half of layer 1's. With
        // factor F the layers scroll at F, F, 2F/3 and F/3, so layers further back move less.
        int layerAlpha = FixedMath.divideFixed(FixedMath.toFixed(layers[3].getWidth()), 368640);
        layers[3].setAlpha(layerAlpha);
        layers[2].setAlpha(layerAlpha);
        int layerAlpha1 = FixedMath.divideFixed(FixedMath.multiplyFixed(FixedMath.toFixed(2), layerAlpha), FixedMath.toFixed(3));
        layers[1].setAlpha(layerAlpha1);
        if (GameMain.useSkyLayer) {
            int skyAlpha = FixedMath.divideFixed(FixedMath.multiplyFixed(FixedMath.toFixed(1), layerAlpha1), FixedMath.toFixed(2));
            layers[0].setAlpha(skyAlpha);
        }
    }

    public void release() {
        for (int layer = firstLayer; layer < layers.length; layer++) {
            layers[layer].release();
            layers[layer] = null;
        }
    }

    private void loadLayers(int location, int skyId, int layer1Id, int layer2Id, int layer3Id) {
        GameHud.debugLog(new StringBuffer().append("bg 1: ").append(location).toString());
        GameHud.debugLog(new StringBuffer().append("location: ").append(HuntingGame.locationBackgrounds[location]).toString());
        // StreamSearcher keeps the opened stream as shared static state, so open, the loadLayer
        // calls and reset must run in this order.
        StreamSearcher.open(HuntingGame.locationBackgrounds[location]);
        GameHud.debugLog(new StringBuffer().append("bg 2: ").append(Runtime.getRuntime().freeMemory()).toString());
        layers = new TileLayer[4];
        if (GameMain.useSkyLayer) {
            layers[0] = StreamSearcher.loadLayer(0, skyId);
        }
        layers[1] = StreamSearcher.loadLayer(1, layer1Id);
        layers[2] = StreamSearcher.loadLayer(2, layer2Id);
        layers[3] = StreamSearcher.loadLayer(3, layer3Id);
        StreamSearcher.reset();
        GameHud.debugLog(new StringBuffer().append("bg 6: ").append(Runtime.getRuntime().freeMemory()).toString());
        centerX = layers[3].getWidth() / 2;
        applyLayerAlphas();
    }

    public void draw(int x, int y) {
        // Without a sky layer a solid colour fills the screen first, so the lower layers draw over
        // it instead of over the last frame.
        if (!GameMain.useSkyLayer) {
            GraphicsHelper.setColor(13561070);
            GraphicsHelper.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        }
        for (int layer = firstLayer; layer < layers.length; layer++) {
            layers[layer].draw(x, y);
        }
    }

    public void scrollLayers(int amount) {
        for (int layer = firstLayer; layer < layers.length; layer++) {
            layers[layer].scroll(amount);
        }
    }

    public int getLayerAlpha() {
        return layers[3].getAlpha();
    }

    public int getY() {
        if (GameMain.useSkyLayer) {
            return layers[0].getY();
        }
        return 0;
    }

    public void update(int x, int y, int width, int height) {
        for (int layer = firstLayer; layer < layers.length; layer++) {
            layers[layer].update(x, y, width, height);
        }
    }

    public int getLayerHeight(int index) {
        return layers[index].getHeight();
    }
}
