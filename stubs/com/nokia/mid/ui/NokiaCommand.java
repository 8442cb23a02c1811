// Stand-in for the phone's Nokia UI extension: a command standing for a soft key.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Command;

public class NokiaCommand extends Command {
	private final int key;

	public NokiaCommand(int key) {
		super("", Command.SCREEN, 0);
		this.key = key;
	}

	public int getKey() {
		return key;
	}
}
