/**
 * Draws a horizontally scrolling compass strip. The constructor builds one text strip of the eight
 * headings joined by separators and measures it. setPosition and setAngle store where to draw and
 * which heading to show, and paint slides the strip under a fixed centre arrow inside a 120-pixel
 * clip. The sprite, the strip and the widths are static, so each new instance overwrites them for
 * every instance.
 */
public class CompassWidget implements Panel {
	private BitmapFont font;
	private int angle;
	private int x;
	private int y;
	private static Sprite arrowImage;
	private static int halfCharWidth;
	private static int directionWidth;
	private static String directionText;

	CompassWidget(BitmapFont font) {
		this.font = font;
		arrowImage = FontCache.getFont(33554967);
		halfCharWidth = this.font.charWidth('N') / 2;
		String separator = " \u2021 \u2020 \u2021 ";
		directionText = (new StringBuffer("N")).append(separator).append("NE")
				.append(separator).append("E").append(separator).append("SE")
				.append(separator).append("S").append(separator).append("SW")
				.append(separator).append("W").append(separator).append("NW")
				.append(separator).toString();
		directionWidth = this.font.stringWidth(directionText);
	}

	public void setPosition(int originX, int originY) {
		this.x = originX;
		this.y = originY;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public static int getWidth() {
		return 130;
	}

	public static int getHeight() {
		return 37;
	}

	public void paint() {
		GameHud.drawStatusBar(x, y, 130);
		ClipHelper.pushClip();
		GraphicsHelper.setClip(x + 5, y, 120, 37);
		// Angles above 180 count as negative: 270 becomes -90, so the offset is minus a quarter of
		// the strip width. Anchors 6 and 10 are left- and right-anchored in MIDP anchor bits, so
		// the two copies extend the strip on both sides.
		int offset = directionWidth
				* (angle + (angle > 180 ? -360 : 0)) / 360;
		int textX = x + 65 - offset - halfCharWidth;
		int textY = y + 18 + 0;
		font.drawStringAligned(directionText, textX, textY, 6);
		font.drawStringAligned(directionText, textX, textY, 10);
		arrowImage.drawWithAnchor(x + 65, y + 18, 3);
		ClipHelper.popClip();
	}
}
