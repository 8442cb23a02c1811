// Stand-in for the phone's Nokia UI extension: a canvas whose soft keys (-6 left, -7 right) come back as key presses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		addCommand(new NokiaCommand(-6));
		addCommand(new NokiaCommand(-7));
		setCommandListener(new NokiaCommandListener(this));
	}

	void press(int key) {
		// The release follows the press at once, not when the key is let go as on a Nokia phone.
		keyPressed(key);
		keyReleased(key);
	}
}
