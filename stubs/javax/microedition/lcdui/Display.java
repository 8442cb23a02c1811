// Stand-in for the phone's MIDP runtime: the one display, its 240x320 screen image, and the host's way in
// for keys and for the window being hidden or shown.
package javax.microedition.lcdui;

import java.awt.image.BufferedImage;

import javax.microedition.midlet.MIDlet;

public class Display {
	static final Display display = new Display();
	static final BufferedImage screen = new BufferedImage(240, 320, BufferedImage.TYPE_INT_ARGB);
	Displayable current;

	public static Display getDisplay(MIDlet m) {
		// The MIDlet is ignored, so null works here, unlike MIDP, which throws
		// NullPointerException for null.
		return display;
	}

	public void setCurrent(Displayable next) {
		if (next == current) {
			return;
		}
		if (current instanceof Canvas) {
			((Canvas) current).hideNotify();
		}
		// The hide and show calls run at once inside setCurrent, unlike MIDP, where the switch
		// takes effect later.
		current = next;
		if (next instanceof Canvas) {
			((Canvas) next).showNotify();
			((Canvas) next).repaint();
		}
	}

	public Displayable getCurrent() {
		return current;
	}

	// Read it inside synchronized (screen): serviceRepaints paints into it holding that lock.
	public BufferedImage getScreen() {
		return screen;
	}

	// Soft keys -6 and -7 fire the first and second (or only) command when the screen has commands and a
	// listener; every other key goes to the canvas.
	public void keyEvent(int keyCode, boolean pressed) {
		Displayable d = current;
		if ((keyCode == -6 || keyCode == -7) && d.listener != null && !d.commands.isEmpty()) {
			if (pressed) {
				d.listener.commandAction(d.commands.get(keyCode == -7 && d.commands.size() > 1 ? 1 : 0), d);
			}
		} else if (d instanceof Canvas) {
			if (pressed) {
				((Canvas) d).keyPressed(keyCode);
			} else {
				((Canvas) d).keyReleased(keyCode);
			}
		}
	}

	public void setShown(boolean shown) {
		if (current instanceof Canvas) {
			if (shown) {
				((Canvas) current).showNotify();
			} else {
				((Canvas) current).hideNotify();
			}
		}
	}
}
