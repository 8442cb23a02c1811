/*
 * Loads PNG images from the class path and caches them by resolved path, so repeated calls return
 * the same Image. Failed loads are not cached and are tried again on the next call. The darkened
 * variant is rebuilt from the cached image on every request and is never cached itself.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.lcdui.Image;

/**
 * Loads the class-path images "/<name>.png" (a name may already start with "/") and keeps each
 * one until reset(). A missing image or data file gives null.
 */
public class ImageLoader {
	public boolean loaded;
	private HashMap<String, Image> cache = new HashMap<String, Image>();

	public Image loadImage(String name) {
		// For example, "bg" and "/bg" both resolve to "/bg.png" and share one cache entry.
		String path = (name.startsWith("/") ? name : "/" + name) + ".png";
		Image img = cache.get(path);
		if (img != null) {
			return img;
		}
		try {
			InputStream in = getClass().getResourceAsStream(path);
			if (in == null) {
				return null;
			}
			img = Image.createImage(in);
			in.close();
		} catch (Exception ex) {
			return null;
		}
		cache.put(path, img);
		return img;
	}

	/** Variant 1 is the locked look: the same image at half brightness. */
	public Image loadImage(String name, int variant) {
		Image img = loadImage(name);
		if (img == null || variant != 1) {
			return img;
		}
		int w = img.getWidth();
		int h = img.getHeight();
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++) {
			// Alpha is kept and each colour channel is halved, so 0xFFC864 becomes 0x7F6432. The
			// mask stops a channel's low bit from sliding into its neighbour.
			rgb[i] = (rgb[i] & 0xff000000) | ((rgb[i] >> 1) & 0x7f7f7f);
		}
		return Image.createRGBImage(rgb, w, h, true);
	}

	public Image loadImageWithPalette(String name, int palette) {
		return loadImage(name);
	}

	public DataInputStream openDataStream(String name) {
		InputStream in = getClass().getResourceAsStream("/" + name);
		return in == null ? null : new DataInputStream(in);
	}

	public void reset() {
		cache.clear();
	}
}
