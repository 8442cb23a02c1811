/*
 * Draws single frames out of an image whose frames sit side by side at equal width. The
 * constructor or setImage works out the frame count from the image width and the given frame
 * width. drawFrame and drawFrameAnchored pick a frame by shifting the whole image left by
 * frameSize times its index. currentFrame, stepped by nextFrame, feeds drawCurrentFrame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageStrip {
	public static void logMessage(String msg) {
	}
	public Image image;
	public int currentFrame;
	/**
	 * Whole image width divided by frameSize, rounded down; any leftover columns are logged but do
	 * not count as a frame.
	 */
	public int frameCount;
	/**
	 * Holds the full image width, not the width of one frame, which is kept in frameSize.
	 */
	public int frameWidth;
	public int frameHeight;
	public int frameSize;

	public void clearImage() {
		image = null;
	}

	public void drawFrame(int frameIdx, Graphics dst, int x, int y, int alignment) {
		if (frameIdx < 0) {
			return;
		}
		if (frameIdx >= frameCount) {
			return;
		}
		int clipX;
		int clipY;
		int clipW;
		int clipH;
		clipX = dst.getClipX();
		clipY = dst.getClipY();
		clipW = dst.getClipWidth();
		clipH = dst.getClipHeight();
		// The bits match Graphics.HCENTER (1), RIGHT (8), VCENTER (2) and BOTTOM (0x20); with none
		// of them set, x and y are the top-left corner.
		if ((alignment & 1) > 0) {
			x -= ((frameSize) / 2);
		} else if ((alignment & 8) > 0) {
			x -= frameSize;
		}
		if ((alignment & 2) > 0) {
			y -= ((frameHeight) / 2);
		} else if ((alignment & 0x20) > 0) {
			y -= frameHeight;
		}
		// The clip limits drawing to one frame cell: with frameSize 16 and frameIdx 3 at x 40, the
		// image goes to x -8, so its columns 48 to 63 land in the clip at 40 to 55.
		dst.setClip(x, y, frameSize, frameHeight);
		if (image != null) {
			dst.drawImage(image, x - (frameSize * frameIdx), y, 0);
		} else {
			logMessage("sprbig no img.");
		}
		// Restores the caller's clip saved above, so later drawing is not confined to this cell.
		dst.setClip(clipX, clipY, clipW, clipH);
	}

	public ImageStrip(Image img, int singleFrameWid) {
		if (img == null) {
			logMessage("no image geto.");
		}
		frameWidth = img.getWidth();
		frameHeight = img.getHeight();
		frameSize = singleFrameWid;
		// singleFrameWid must not be zero, since that division throws ArithmeticException.
		frameCount = frameWidth / frameSize;
		if (frameCount * frameSize != frameWidth) {
			logMessage("input frame no err=" + img.getWidth() + " h=" + img.getHeight() + " w1=" + singleFrameWid);
		}
		image = img;
	}

	public void drawCurrentFrame(Graphics dst, int x, int y, int anchor) {
		drawFrame(currentFrame, dst, x, y, anchor);
	}

	public void setImage(Image img, int singleFrameWid) {
		if (img == null) {
			logMessage("no image geto.");
		}
		image = null;
		frameWidth = img.getWidth();
		frameHeight = img.getHeight();
		frameSize = singleFrameWid;
		frameCount = frameWidth / frameSize;
		if (frameCount * frameSize != frameWidth) {
			logMessage("input frame no err.");
		}
		image = img;
	}

	public void nextFrame() {
		currentFrame++;
		// Wraps to 0 after the last frame, so the frames cycle through 0 to frameCount - 1.
		if (currentFrame >= frameCount) {
			currentFrame = 0;
		}
	}

	public void drawFrameAnchored(int frameIdx, Graphics dst, int x, int y, int align) {
		if (frameIdx < 0) {
			return;
		}
		if (frameIdx >= frameCount) {
			return;
		}
		int drawX;
		int drawY;
		drawX = x;
		drawY = y;
		if ((align & 1) > 0) {
			drawX = (int) ((x) - ((frameSize) / 2));
		} else if ((align & 8) > 0) {
			drawX = x - frameSize;
		}
		if ((align & 2) > 0) {
			drawY = (int) ((y) - ((frameHeight) / 2));
		} else if ((align & 0x20) > 0) {
			drawY = y - frameHeight;
		}
		// No clip is set here, so the frames beside the chosen one are drawn too wherever the
		// caller's clip allows.
		dst.drawImage(image, drawX - (frameSize * frameIdx), drawY, 0);
	}
}
