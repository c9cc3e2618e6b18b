import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BitmapFont {
    private Font font;
    private int color;
    public int emWidth;
    public int baseline;
    private boolean shadow;
    private int yOffset;
    private int height;
    private int spacing;
    private Sprite glyphImage;
    private int glyphCount;
    private int[] charCodes;
    private int[] charIndexes;
    private short[] glyphOffsetX;
    private short[] glyphOffsetY;
    private byte[] glyphWidths;
    private byte[] glyphHeights;
    private byte[] glyphLeftBearings;
    private byte[] glyphTopBearings;
    private byte[] glyphAdvances;
    private byte[] extraOffsets;
    private byte[] extraWidths;
    private int widthCorrection;

    private static final char[] accentPairs = "\u010d\u010c\u017e\u017d\u016f\u016e\u0159\u0158\u00e9\u00c9\u00e0\u00c0\u00f3\u00d3\u00e7\u00c7\u00e3\u00c3\u00e1\u00c1\u00fa\u00da\u00ed\u00cd\u00f1\u00d1\u00e2\u00c2\u00ea\u00ca\u00ee\u00ce\u00f4\u00d4\u00fb\u00db\u00f6\u00d6\u00e8\u00c8\u00f2\u00d2\u00fc\u00dc\u00e4\u00c4\u00f5\u00d5\u00f9\u00d9\u00ec\u00cc"
            .toCharArray();

    // With the top 24 bits all set the value describes a system font;
    // otherwise it holds the glyph image id (high word) and the metrics id (low word).
    public BitmapFont(long fontData) {
        if ((fontData & 0xFFFFFF0000000000L) == 0xFFFFFF0000000000L) {
            int face = (int) (fontData & 0x60L);
            int style = (int) (fontData & 0x7L);
            int size = (int) (fontData & 0x18L);
            boolean shadow = (fontData & 0x80L) != 0;
            int heightExtra = (int) ((fontData & 0xF00L) >> 8);
            int yOffset = (int) ((fontData & 0xF000L) >> 12);
            int color = (int) ((fontData & 0xFFFFFF0000L) >> 16);
            applyFont(Font.getFont(face, style, size), shadow, heightExtra, yOffset, color);
        } else {
            int imageId = (int) (fontData >>> 32);
            int metricsId = (int) (fontData & 0xFFFFFFFF);
            loadGlyphs(imageId, metricsId);
        }
    }

    private void applyFont(Font font, boolean shadow, int heightExtra, int yOffset, int color) {
        this.font = font;
        this.color = color;
        this.yOffset = yOffset;
        this.shadow = shadow;
        this.height = font.getHeight() + heightExtra + yOffset;
        this.baseline = font.getBaselinePosition() + yOffset;
        this.emWidth = font.charWidth('W');
    }

    private void loadGlyphs(int imageId, int metricsId) {
        try {
            this.glyphImage = new Sprite(ResourceLoader.loadResource(imageId));
            DataInputStream din = new DataInputStream(ResourceLoader.openStream(metricsId));
            din.readUnsignedByte(); // skip 4 unused bytes
            din.readUnsignedByte();
            din.readUnsignedByte();
            din.readUnsignedByte();
            this.baseline = din.readUnsignedByte();
            this.height = din.readUnsignedByte();
            this.spacing = din.readByte();
            din.readByte();
            int numPrimary = din.readUnsignedShort();
            int numSecondary = din.readUnsignedShort();
            this.glyphCount = numPrimary + numSecondary;
            this.charCodes = new int[this.glyphCount];
            this.charIndexes = new int[this.glyphCount];
            this.glyphOffsetX = new short[numPrimary];
            this.glyphOffsetY = new short[numPrimary];
            this.glyphWidths = new byte[numPrimary];
            this.glyphHeights = new byte[numPrimary];
            this.glyphLeftBearings = new byte[numPrimary];
            this.glyphTopBearings = new byte[numPrimary];
            this.glyphAdvances = new byte[numPrimary];
            this.extraOffsets = new byte[numSecondary];
            this.extraWidths = new byte[numSecondary];
            char[] primaryChars = din.readUTF().toCharArray();
            for (int i = 0; i < numPrimary; i++) {
                this.glyphOffsetX[i] = din.readShort();
                this.glyphOffsetY[i] = din.readShort();
                this.glyphWidths[i] = din.readByte();
                this.glyphHeights[i] = din.readByte();
                this.glyphLeftBearings[i] = din.readByte();
                this.glyphTopBearings[i] = din.readByte();
                this.glyphAdvances[i] = din.readByte();
                din.readByte();
            }
            char[] secondaryChars = din.readUTF().toCharArray();
            for (int i = 0; i < numSecondary; i++) {
                this.extraOffsets[i] = din.readByte();
                this.extraWidths[i] = din.readByte();
            }
            din.close();
            int primIdx = 0;
            int secIdx = 0;
            for (int i = 0; i < this.glyphCount; i++) {
                if (secIdx == numSecondary || primIdx < numPrimary && primaryChars[primIdx] < secondaryChars[secIdx]) {
                    this.charIndexes[i] = primIdx + 1;
                    this.charCodes[i] = primaryChars[primIdx++];
                } else {
                    this.charIndexes[i] = -secIdx - 1;
                    this.charCodes[i] = secondaryChars[secIdx++];
                }
            }
        } catch (Exception e) {
        }
    }

    private int findGlyphIndex(char c) {
        int idx = RandomUtil.binarySearch(this.charCodes, c, -1, this.glyphCount - 1);
        return idx >= 0 ? this.charIndexes[idx] : 0;
    }

    public int getHeight() {
        return this.height;
    }

    public int stringWidth(String s) {
        return substringWidth(s, 0, s.length());
    }

    public int substringWidth(String str, int offset, int length) {
        if (this.font != null) {
            return this.font.substringWidth(str, offset, length);
        }
        int width = 0;
        if (str != null) {
            for (int i = offset; i < offset + length; i++) {
                width += charWidth(str.charAt(i));
            }
        }
        return width - this.widthCorrection;
    }

    public int charWidth(char c) {
        if (this.font != null) {
            return this.font.charWidth(c);
        }
        if (c == '\u0001') return 0;
        if (c == '\u0002') return 1;
        int width = 0;
        int idx = findGlyphIndex(c);
        if (idx > 0) {
            width = this.glyphAdvances[idx - 1] + this.spacing;
        } else if (idx < 0) {
            width = this.extraWidths[-1 - idx];
        }
        return width;
    }

    public int charsWidth(char[] chars, int offset, int length) {
        int width = 0;
        for (int i = offset; i < offset + length; i++) {
            width += charWidth(chars[i]);
        }
        return width;
    }

    public int charArrayWidth(char[] chars) {
        return charsWidth(chars, 0, chars.length);
    }

    public void drawString(String s, int x, int y) {
        drawCharsClipped(s.toCharArray(), 0, s.length(), x, y,
                GraphicsHelper.getClipX(), GraphicsHelper.getClipY(),
                GraphicsHelper.getClipWidth(), GraphicsHelper.getClipHeight(),
                Graphics.TOP | Graphics.LEFT);
    }

    public void drawStringAligned(String s, int x, int y, int anchor) {
        drawCharsClipped(s.toCharArray(), 0, s.length(), x, y,
                GraphicsHelper.getClipX(), GraphicsHelper.getClipY(),
                GraphicsHelper.getClipWidth(), GraphicsHelper.getClipHeight(),
                anchor);
    }

    public void drawCharsAligned(char[] chars, int x, int y, int anchor) {
        drawCharsClipped(chars, 0, chars.length, x, y,
                GraphicsHelper.getClipX(), GraphicsHelper.getClipY(),
                GraphicsHelper.getClipWidth(), GraphicsHelper.getClipHeight(),
                anchor);
    }

    public void drawCharsClipped(char[] chars, int offset, int length, int x, int y,
                                 int clipX, int clipY, int clipW, int clipH, int anchor) {
        ClipHelper.pushClip();
        try {
            int drawX = x;
            int drawY = y + this.yOffset;
            if (this.font != null) {
                int totalWidth = charsWidth(chars, offset, length);
                if ((anchor & Graphics.HCENTER) > 0) {
                    drawX -= totalWidth >> 1;
                } else if ((anchor & Graphics.RIGHT) > 0) {
                    drawX -= totalWidth;
                }
                if ((anchor & Graphics.BOTTOM) > 0) {
                    drawY -= this.height;
                }
                if ((anchor & Graphics.BASELINE) > 0) {
                    drawY -= this.baseline;
                } else if ((anchor & Graphics.VCENTER) > 0) {
                    drawY -= this.height >> 1;
                }
                GraphicsHelper.setFont(this.font);
                if (this.shadow) {
                    int oldColor = GraphicsHelper.getColor();
                    GraphicsHelper.setColor(0);
                    GraphicsHelper.drawChars(chars, offset, length, drawX + 1, drawY + 1,
                            Graphics.TOP | Graphics.LEFT);
                    GraphicsHelper.setColor(oldColor);
                } else if (this.color != 0x00FFFFFE) {
                    GraphicsHelper.setColor(this.color);
                }
                GraphicsHelper.drawChars(chars, offset, length, drawX, drawY,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                int totalWidth = charsWidth(chars, offset, length);
                if ((anchor & Graphics.HCENTER) != 0) {
                    drawX -= totalWidth >> 1;
                } else if ((anchor & Graphics.RIGHT) != 0) {
                    drawX -= totalWidth;
                }
                if ((anchor & Graphics.BOTTOM) != 0) {
                    drawY -= this.height;
                } else if ((anchor & Graphics.BASELINE) != 0) {
                    drawY -= this.baseline;
                } else if ((anchor & Graphics.VCENTER) > 0) {
                    drawY -= this.height >> 1;
                }
                for (int i = offset; i < offset + length; i++) {
                    if (chars[i] == '\u0001') {
                        continue;
                    }
                    if (chars[i] == '\u0002') {
                        drawX++;
                        continue;
                    }
                    int idx = findGlyphIndex(chars[i]);
                    if (idx > 0) {
                        idx--;
                        byte w = this.glyphWidths[idx];
                        byte h = this.glyphHeights[idx];
                        byte lb = this.glyphLeftBearings[idx];
                        byte tb = this.glyphTopBearings[idx];
                        byte adv = this.glyphAdvances[idx];
                        int glyphLeft = drawX + lb;
                        int glyphTop = drawY + tb;
                        int intersectLeft = Math.max(glyphLeft, clipX);
                        int intersectTop = Math.max(glyphTop, clipY);
                        int intersectRight = clipW < 0 ? glyphLeft + w : Math.min(glyphLeft + w, clipX + clipW);
                        int intersectBottom = clipH < 0 ? glyphTop + h : Math.min(glyphTop + h, clipY + clipH);
                        int visibleW = intersectRight - intersectLeft;
                        int visibleH = intersectBottom - intersectTop;
                        if (visibleW > 0 && visibleH > 0) {
                            GraphicsHelper.setClip(intersectLeft, intersectTop, visibleW, visibleH);
                            this.glyphImage.draw(drawX + lb - this.glyphOffsetX[idx], drawY + tb - this.glyphOffsetY[idx]);
                        }
                        drawX += adv + this.spacing;
                    } else if (idx < 0) {
                        drawX += this.extraWidths[-1 - idx];
                    }
                }
            }
        } catch (Exception e) {
        }
        ClipHelper.popClip();
    }

    public char[][] wrapText(String text, int maxWidth) {
        int index = 0;
        int lineStart = 0;
        int lineWidth = 0;
        int bestBreakPos = 0;
        int textLen = text.length();
        StringBuffer lineStartsBuf = new StringBuffer(200);
        StringBuffer lineLengthsBuf = new StringBuffer(200);
        StringBuffer lineWidthsBuf = new StringBuffer(200);
        char[] textChars = text.toCharArray();
        while (index < textLen) {
            char ch = textChars[index];
            switch (ch) {
                case '\u0003':
                case '\u000b':
                case '\f':
                    // skipped at the start of a line
                    if (lineWidth == 0) {
                        index++;
                        continue;
                    }
                    // falls through: elsewhere they are break candidates like a space
                case ' ':
                    bestBreakPos = index;
                    break;
                case '\n':
                    lineStartsBuf.append((char) lineStart);
                    lineLengthsBuf.append((char) (index - lineStart));
                    lineWidthsBuf.append((char) lineWidth);
                    lineWidth = 0;
                    bestBreakPos = ++index;
                    lineStart = index;
                    continue;
                default:
                    break;
            }
            int charW = charWidth(ch);
            int prevLineWidth = lineWidth;
            lineWidth += charW;
            if (lineWidth >= maxWidth) {
                lineStartsBuf.append((char) lineStart);
                // A line broken at an earlier space is as wide as its characters before that space.
                lineWidthsBuf.append((char) (lineStart == bestBreakPos ? prevLineWidth : charsWidth(textChars, lineStart, bestBreakPos - lineStart)));
                if (lineStart == bestBreakPos) {
                    lineLengthsBuf.append((char) (index - lineStart));
                    bestBreakPos = index;
                    lineWidth = charWidth(ch);
                } else {
                    lineLengthsBuf.append((char) (bestBreakPos - lineStart));
                    if (textChars[bestBreakPos] == ' ') {
                        bestBreakPos++;
                    }
                    lineWidth = charsWidth(textChars, bestBreakPos, index + 1 - bestBreakPos);
                }
                lineStart = bestBreakPos;
            }
            index++;
        }
        if (textLen - lineStart > 0) {
            lineStartsBuf.append((char) lineStart);
            lineLengthsBuf.append((char) (textLen - lineStart));
            lineWidthsBuf.append((char) charsWidth(textChars, lineStart, textLen - lineStart));
        }
        char[][] result = new char[4][];
        result[0] = textChars;
        result[1] = lineStartsBuf.toString().toCharArray();
        result[2] = lineLengthsBuf.toString().toCharArray();
        result[3] = lineWidthsBuf.toString().toCharArray();
        return result;
    }
}
