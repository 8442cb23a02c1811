// Stand-in for the phone's MIDP runtime: a MIDP font over a java.awt font the machine has.
package javax.microedition.lcdui;

public class Font {
	final java.awt.Font awt;

	private Font(java.awt.Font awt) {
		this.awt = awt;
	}

	// face: 0 system, 32 monospace, 64 proportional; style bits: 1 bold, 2 italic; size: 8 small, 0 medium, 16 large.
	public static Font getFont(int face, int style, int size) {
		int px = size == 8 ? 12 : size == 16 ? 18 : 14;
		// Invalid arguments pass here; MIDP throws IllegalArgumentException.
		return new Font(new java.awt.Font(face == 32 ? java.awt.Font.MONOSPACED : java.awt.Font.SANS_SERIF, style & 3, px));
	}
}
