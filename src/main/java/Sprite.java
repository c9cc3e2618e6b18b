/*
 * Wraps an MIDP Image with its packed size, per-slot loaded flags and optional pre-scaled copies,
 * and draws it with anchor and transform handling. Constructors either decode image bytes through
 * loadImage or copy a region out of another sprite's image. drawFrame and drawRegion turn anchor
 * flags into a top-left position before drawing through GraphicsHelper. loadScales builds
 * percentage-scaled copies indexed by scaleKeys, and drawScaled uses an exact or near copy when
 * one exists, otherwise works on a pixel array of the scaled size, applies the transform by hand
 * and draws it as RGB data.
 */
import javax.microedition.lcdui.Image;

public class Sprite {
    public Image image;
    /**
     * Parallel to scaleKeys: scaledImages[i] holds the copy built for scaleKeys[i] percent.
     */
    public Image[] scaledImages;
    public int[] scaleKeys;
    // bits 0-11 width, bits 12-23 height, bits 24 and up loaded flags
    private int packedSize;
    private int lastScale = 0;

    public int getWidth() {
        // Low 12 bits, so widths run from 0 to 4095.
        return packedSize & 4095;
    }

    public int getHeight() {
        // 16773120 masks bits 12 to 23 and the shift brings them down, so heights are also limited
        // to 4095.
        return (packedSize & 16773120) >>> 12;
    }

    private void setSize(int width, int height) {
        // Overwrites the whole word, clearing every loaded flag, so markLoaded must come after it.
        packedSize = width | height << 12;
    }

    private void markLoaded(int index) {
        checkIndex(index);
        // Index 0 to 7 maps to bits 24 to 31; index 7 lands on the sign bit, which the != 0 test
        // in isLoaded still reads correctly.
        packedSize |= 1 << index + 24;
    }

    public boolean isLoaded(int index) {
        checkIndex(index);
        return (packedSize & 1 << index + 24) != 0;
    }

    public int getSourceX() {
        return 0;
    }

    public int getSourceY() {
        return 0;
    }

    protected Sprite() {
    }

    protected Sprite(byte[] data) {
        loadImage(data, 0);
    }

    protected Sprite(byte[] data, int mask) {
        // Each set bit of mask, from 7 down to 0, marks that slot loaded; the bytes are decoded
        // only on the first call because loadImage skips decoding once image exists.
        for(int index = 7; index >= 0; --index) {
            if ((mask & 1 << index) != 0) {
                checkIndex(index);
                loadImage(data, index);
            }
        }

    }

    protected Sprite(Sprite source, int srcX, int srcY, int width, int height) {
        setSize(width, height);
        markLoaded(0);
        int[] pixels = new int[width * height];
        // getWidth already returns the new width here, so the scan length matches the rows of the
        // pixel array.
        source.image.getRGB(pixels, 0, getWidth(), srcX, srcY, width, height);
        // true keeps the alpha channel of the copied pixels.
        image = Image.createRGBImage(pixels, width, height, true);
    }

    public void loadImage(byte[] data, int index) {
        checkIndex(index);
        if (image == null) {
            // Decodes only the first time; later calls just mark another slot loaded and ignore
            // data.
            image = Image.createImage(data, 0, data.length);
            setSize(image.getWidth(), image.getHeight());
        }

        markLoaded(index);
    }

    private void ensureLoaded(int transform) {
    }

    public boolean isEmpty(int index) {
        checkIndex(index);
        // Checks only whether any image exists, whatever the index.
        return image == null;
    }

    private void checkIndex(int index) {
    }

    public void draw(int x, int y) {
        drawFrame(x, y, 20, 0);
    }

    public void drawAnchored(int x, int y, int transform) {
        drawFrame(x, y, 20, transform);
    }

    public void drawWithAnchor(int x, int y, int anchor) {
        drawFrame(x, y, anchor, 0);
    }

    /**
     * Anchor bits follow the MIDP Graphics values (1 HCENTER, 2 VCENTER, 8 RIGHT, 32 BOTTOM); the
     * position is moved to the top-left corner and then drawn with anchor 20, TOP|LEFT. For
     * example a 40x20 sprite at (100,100) with anchor 3 lands at (80,90), but with transform 5 at
     * (90,80).
     */
    public void drawFrame(int x, int y, int anchor, int transform) {
        // transforms 4..7 swap width and height
        if ((anchor & 32) != 0) {
            if (transform >= 4 && transform <= 7) {
                y -= getWidth();
            } else {
                y -= getHeight();
            }
        } else if ((anchor & 2) != 0) {
            if (transform >= 4 && transform <= 7) {
                y -= getWidth() >> 1;
            } else {
                y -= getHeight() >> 1;
            }
        }

        if ((anchor & 8) != 0) {
            if (transform >= 4 && transform <= 7) {
                x -= getHeight();
            } else {
                x -= getWidth();
            }
        } else if ((anchor & 1) != 0) {
            if (transform >= 4 && transform <= 7) {
                x -= getHeight() >> 1;
            } else {
                x -= getWidth() >> 1;
            }
        }

        anchor = 20;
        // Transform 0 takes the plain drawImage path; any other goes through drawRegion over the
        // whole image.
        if (transform != 0) {
            GraphicsHelper.drawRegion(image, getSourceX(), getSourceY(), getWidth(), getHeight(), transform, x, y, anchor);
        } else {
            GraphicsHelper.drawImage(image, x, y, anchor);
        }
    }

    public void drawRegion(int srcX, int srcY, int srcWidth, int srcHeight, int transform, int x, int y, int anchor) {
        ensureLoaded(transform);
        // The anchor offset is taken from the region as drawn; transforms 4..7 swap its width and
        // height.
        int drawnWidth = transform >= 4 && transform <= 7 ? srcHeight : srcWidth;
        int drawnHeight = transform >= 4 && transform <= 7 ? srcWidth : srcHeight;
        if ((anchor & 32) != 0) {
            y -= drawnHeight;
        } else if ((anchor & 2) != 0) {
            y -= drawnHeight >> 1;
        }

        if ((anchor & 8) != 0) {
            x -= drawnWidth;
        } else if ((anchor & 1) != 0) {
            x -= drawnWidth >> 1;
        }

        GraphicsHelper.drawRegion(image, srcX, srcY, srcWidth, srcHeight, transform, x, y, 20);
    }

    private int findScaleIndex(int scale) {
        // Returns -1 when no scales exist or the key is absent, otherwise the first matching slot.
        if (scaleKeys == null) {
            return -1;
        } else {
            for(int i = 0; i < scaleKeys.length; ++i) {
                if (scaleKeys[i] == scale) {
                    return i;
                }
            }

            return -1;
        }
    }

    /**
     * keys are percentages of the original size, and nothing happens when enabled is false. Only
     * keys not already present get new images, e.g. existing {50} plus keys {50,75} builds just
     * 75; if every key is present the method returns before reading any pixels.
     */
    public void loadScales(int[] keys, boolean enabled, byte[] data, int index) {
        if (enabled) {
            if (image == null) {
                image = Image.createImage(data, 0, data.length);
                setSize(image.getWidth(), image.getHeight());
            }

            int[] newKeys;
            if (scaleKeys == null) {
                newKeys = new int[keys.length];
                // The caller's array is copied, so later changes to keys do not alter scaleKeys.
                System.arraycopy(keys, 0, newKeys, 0, newKeys.length);
                scaleKeys = newKeys;
                scaledImages = new Image[keys.length];
            } else {
                int count = 0;
                int[] missing = new int[keys.length];

                for(int i = 0; i < keys.length; ++i) {
                    int key = keys[i];
                    if (findScaleIndex(key) == -1) {
                        missing[count++] = key;
                    }
                }

                if (count == 0) {
                    return;
                }

                newKeys = new int[count];
                System.arraycopy(missing, 0, newKeys, 0, newKeys.length);
                int[] mergedKeys = new int[scaleKeys.length + count];
                Image[] mergedImages = new Image[scaleKeys.length + count];
                System.arraycopy(scaleKeys, 0, mergedKeys, 0, scaleKeys.length);
                // New keys go after the old ones and old images keep their slots, so indexes
                // already in use stay valid.
                System.arraycopy(missing, 0, mergedKeys, scaleKeys.length, count);
                System.arraycopy(scaledImages, 0, mergedImages, 0, scaledImages.length);
                scaleKeys = mergedKeys;
                scaledImages = mergedImages;
            }

            int[] pixels = new int[image.getWidth() * image.getHeight()];
            image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

            for(int i = 0; i < newKeys.length; ++i) {
                int slot = findScaleIndex(newKeys[i]);
                // Integer percentage, e.g. 50 on a 30x20 image gives 15x10; 1 percent gives 0x0,
                // clamped to 1x1 below so the scaler never divides by zero.
                int scaledWidth = newKeys[i] * image.getWidth() / 100;
                int scaledHeight = newKeys[i] * image.getHeight() / 100;
                if (scaledWidth == 0) {
                    scaledWidth = 1;
                }

                if (scaledHeight == 0) {
                    scaledHeight = 1;
                }

                int[] scaled = new int[scaledWidth * scaledHeight];
                scalePixels(pixels, image.getWidth(), image.getHeight(), scaled, scaledWidth, scaledHeight);
                scaledImages[slot] = Image.createRGBImage(scaled, scaledWidth, scaledHeight, true);
            }

        }
    }

    // nearest-neighbour scaling with error accumulation per row and column
    private void scalePixels(int[] src, int srcWidth, int srcHeight, int[] dst, int dstWidth, int dstHeight) {
        // Each destination row advances the source index by colStep*dstWidth plus colRemainder in
        // all, exactly srcWidth, so rowSkip adds the rest of the row step minus that one row. When
        // enlarging, srcHeight/dstHeight is 0 and rowSkip is -srcWidth, so a source row is read
        // again until rowError carries it forward.
        int rowSkip = srcWidth * (srcHeight / dstHeight) - srcWidth;
        int rowRemainder = srcHeight % dstHeight;
        int colStep = srcWidth / dstWidth;
        int colRemainder = srcWidth % dstWidth;
        int dstIndex = 0;
        int srcIndex = 0;
        int rowError = 0;

        for(int row = dstHeight; row > 0; --row) {
            int colError = 0;

            for(int col = dstWidth; col > 0; --col) {
                // Example: width 5 to 2 gives colStep 2 and colRemainder 1; the row reads source
                // columns 0 and 2, and the second carry moves the index to 5, the start of the
                // next source row.
                dst[dstIndex++] = src[srcIndex];
                srcIndex += colStep;
                colError += colRemainder;
                if (colError >= dstWidth) {
                    colError -= dstWidth;
                    ++srcIndex;
                }
            }

            srcIndex += rowSkip;
            rowError += rowRemainder;
            if (rowError >= dstHeight) {
                rowError -= dstHeight;
                srcIndex += srcWidth;
            }
        }

    }

    /**
     * scale is a percentage, with the same 1 pixel minimum as loadScales.
     */
    public void drawScaled(int x, int y, int transform, int scale) {
        int width = scale * getWidth() / 100;
        int height = scale * getHeight() / 100;
        if (width == 0) {
            width = 1;
        }

        if (height == 0) {
            height = 1;
        }

        int index = findScaleIndex(scale);
        if (index != -1) {
            GraphicsHelper.drawRegion(scaledImages[index], 0, 0, scaledImages[index].getWidth(), scaledImages[index].getHeight(), transform, x, y, 20);
        } else {
            if (scaleKeys != null) {
                int bestDistance = Integer.MAX_VALUE;

                // Picks the nearest prepared key; on a tie the earlier slot wins because the
                // comparison is strict.
                for(int i = 0; i < scaleKeys.length; ++i) {
                    int distance = Math.abs(scaleKeys[i] - scale);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        index = i;
                    }
                }

                // a prepared scale close enough is used instead
                if (scale > scaleKeys[index] - 8 && scale < scaleKeys[index] + 8) {
                    GraphicsHelper.drawRegion(scaledImages[index], 0, 0, scaledImages[index].getWidth(), scaledImages[index].getHeight(), transform, x, y, 20);
                    return;
                }
            }

            int[] pixels = new int[width * height];
            if (lastScale != scale) {
                int[] source = new int[getWidth() * getHeight()];
                image.getRGB(source, 0, getWidth(), 0, 0, getWidth(), getHeight());
                scalePixels(source, getWidth(), getHeight(), pixels, width, height);
            }

            // Each transform is applied to the pixel array by hand because drawRGB takes no
            // transform; the quarter-turn ones swap width and height afterwards so drawRGB gets
            // the right row length.
            if (transform != 0) {
                int[] rotated;
                if (transform == 5) {
                    rotated = new int[pixels.length];

                    for(int col = 0; col < width; ++col) {
                        for(int row = 0; row < height; ++row) {
                            // Output row col takes source column col read bottom to top, which
                            // turns the image a quarter turn clockwise.
                            rotated[height * col + row] = pixels[width * (height - 1 - row) + col];
                        }
                    }

                    pixels = rotated;
                    int swap = height;
                    height = width;
                    width = swap;
                }

                if (transform == 3) {
                    rotated = new int[pixels.length];
                    int dst = 0;

                    // Reversing the whole array turns the image half a turn.
                    for(int src = pixels.length - 1; dst < pixels.length; --src) {
                        rotated[dst] = pixels[src];
                        ++dst;
                    }

                    pixels = rotated;
                }

                if (transform == 6) {
                    rotated = new int[pixels.length];

                    for(int row = 0; row < height; ++row) {
                        for(int col = 0; col < width; ++col) {
                            // Output row col takes source column width-1-col read top to bottom, a
                            // quarter turn anticlockwise.
                            rotated[height * col + row] = pixels[width * row + (width - 1 - col)];
                        }
                    }

                    pixels = rotated;
                    int swap = height;
                    height = width;
                    width = swap;
                }

                if (transform == 2) {
                    rotated = new int[pixels.length];

                    for(int col = 0; col < width; ++col) {
                        for(int row = 0; row < height; ++row) {
                            // Mirrors each row left to right.
                            rotated[row * width + col] = pixels[row * width + (width - 1 - col)];
                        }
                    }

                    pixels = rotated;
                }

                if (transform == 7) {
                    rotated = new int[pixels.length];

                    for(int col = 0; col < width; ++col) {
                        for(int row = 0; row < height; ++row) {
                            rotated[height * (width - 1 - col) + row] = pixels[width * (height - 1 - row) + col];
                        }
                    }

                    pixels = rotated;
                    int swap = height;
                    height = width;
                    width = swap;
                }

                if (transform == 1) {
                    rotated = new int[pixels.length];

                    for(int col = 0; col < width; ++col) {
                        for(int row = 0; row < height; ++row) {
                            // Flips the rows top to bottom, the same as a mirror combined with a
                            // half turn.
                            rotated[row * width + col] = pixels[(height - 1 - row) * width + col];
                        }
                    }

                    pixels = rotated;
                }

                if (transform == 4) {
                    rotated = new int[pixels.length];

                    for(int row = 0; row < height; ++row) {
                        for(int col = 0; col < width; ++col) {
                            // Output row r, column c takes source row c, column r, so the image is
                            // transposed.
                            rotated[height * (width - 1 - col) + row] = pixels[width * row + (width - 1 - col)];
                        }
                    }

                    pixels = rotated;
                    int swap = height;
                    height = width;
                    width = swap;
                }
            }

            // true makes drawRGB honour the alpha channel.
            GraphicsHelper.drawRGB(pixels, 0, width, x, y, width, height, true);
        }

    }
}
