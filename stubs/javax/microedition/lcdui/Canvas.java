// Stand-in for the phone's MIDP runtime: a canvas painted into the Display's screen image.
package javax.microedition.lcdui;

public abstract class Canvas extends Displayable {
	private boolean repaintPending;

	// The stand-in's screen has no title or soft key bar, so every canvas is full screen.
	public void setFullScreenMode(boolean mode) {
	}

	public final void repaint() {
		// This only marks the canvas; unlike MIDP, nothing paints until serviceRepaints is called.
		repaintPending = true;
	}

	// Paints at once, on the calling thread, when a repaint is pending and this canvas is shown.
	public final void serviceRepaints() {
		if (!repaintPending || Display.display.current != this) {
			return;
		}
		repaintPending = false;
		synchronized (Display.screen) {
			Graphics g = new Graphics(Display.screen);
			paint(g);
			g.dispose();
		}
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	protected abstract void paint(Graphics g);
}
