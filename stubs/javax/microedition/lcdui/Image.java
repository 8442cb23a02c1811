// Stand-in for the phone's MIDP runtime: a MIDP image over a java.awt.image.BufferedImage (TYPE_INT_ARGB).
package javax.microedition.lcdui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class Image {
	final BufferedImage image;

	private Image(BufferedImage image) {
		this.image = image;
	}

	public static Image createImage(InputStream stream) throws IOException {
		// A null stream gives IllegalArgumentException from ImageIO here, where MIDP throws
		// NullPointerException.
		BufferedImage read = ImageIO.read(stream);
		if (read == null) {
			throw new IOException("not an image");
		}
		BufferedImage img = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
		img.createGraphics().drawImage(read, 0, 0, null);
		return new Image(img);
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < width * height; i++) {
			img.setRGB(i % width, i / width, processAlpha ? rgb[i] : rgb[i] | 0xff000000);
		}
		return new Image(img);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		image.getRGB(x, y, width, height, rgbData, offset, scanlength);
	}
}
