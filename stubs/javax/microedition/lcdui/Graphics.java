// Stand-in for the phone's MIDP runtime: MIDP drawing over a java.awt.image.BufferedImage.
package javax.microedition.lcdui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private final BufferedImage target;
	private final Graphics2D g;
	private int tx, ty;
	private Rectangle clip;

	Graphics(BufferedImage target) {
		this.target = target;
		g = target.createGraphics();
		g.setColor(Color.BLACK);
		g.setFont(Font.getFont(0, 0, 0).awt);
		setClip(0, 0, target.getWidth(), target.getHeight());
	}

	void dispose() {
		g.dispose();
	}

	public void setColor(int rgb) {
		g.setColor(new Color(rgb));
	}

	public void setColor(int red, int green, int blue) {
		g.setColor(new Color(red, green, blue));
	}

	// The clip is kept in image coordinates; MIDP callers see it relative to the translated origin.
	public void setClip(int x, int y, int width, int height) {
		clip = new Rectangle(x + tx, y + ty, width, height).intersection(new Rectangle(target.getWidth(), target.getHeight()));
		g.setClip(clip.x, clip.y, Math.max(clip.width, 0), Math.max(clip.height, 0));
	}

	public int getClipX() {
		return clip.x - tx;
	}

	public int getClipY() {
		return clip.y - ty;
	}

	public int getClipWidth() {
		return Math.max(clip.width, 0);
	}

	public int getClipHeight() {
		return Math.max(clip.height, 0);
	}

	public void translate(int x, int y) {
		tx += x;
		ty += y;
	}

	public int getTranslateX() {
		return tx;
	}

	public int getTranslateY() {
		return ty;
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1 + tx, y1 + ty, x2 + tx, y2 + ty);
	}

	public void drawRect(int x, int y, int width, int height) {
		g.drawRect(x + tx, y + ty, width, height);
	}

	public void fillRect(int x, int y, int width, int height) {
		g.fillRect(x + tx, y + ty, width, height);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		g.fillArc(x + tx, y + ty, width, height, startAngle, arcAngle);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		// BASELINE or an invalid anchor is not rejected here, unlike MIDP, which throws
		// IllegalArgumentException.
		g.drawImage(img.image, left(x, img.getWidth(), anchor) + tx, top(y, img.getHeight(), anchor) + ty, null);
	}

	// A missing vertical anchor counts as TOP and a missing horizontal one as LEFT.
	public void drawString(String str, int x, int y, int anchor) {
		java.awt.FontMetrics fm = g.getFontMetrics();
		// The anchor is not validated, where MIDP throws IllegalArgumentException for an invalid
		// one.
		int base = (anchor & BASELINE) != 0 ? y : top(y, fm.getAscent() + fm.getDescent(), anchor) + fm.getAscent();
		g.drawString(str, left(x, fm.stringWidth(str), anchor) + tx, base + ty);
	}

	private static int left(int x, int width, int anchor) {
		return (anchor & HCENTER) != 0 ? x - width / 2 : (anchor & RIGHT) != 0 ? x - width : x;
	}

	private static int top(int y, int height, int anchor) {
		return (anchor & VCENTER) != 0 ? y - height / 2 : (anchor & BOTTOM) != 0 ? y - height : y;
	}
}
