/*
 * Turns each command fired on its displayable into a FullCanvas key press, using the
 * NokiaCommand's key.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

class NokiaCommandListener implements CommandListener {

	FullCanvas fc;
	NokiaCommandListener(FullCanvas fullCanvas) {
		this.fc = fullCanvas; 
	}
	
	@Override
	public void commandAction(Command c, Displayable d) {
		fc.press(((NokiaCommand)c).getKey());
	}
	
}
