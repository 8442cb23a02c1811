// Stand-in for the phone's MIDP runtime: a screen that holds commands and their listener.
package javax.microedition.lcdui;

import java.util.ArrayList;

public abstract class Displayable {
	final ArrayList<Command> commands = new ArrayList<Command>();
	CommandListener listener;

	public void addCommand(Command cmd) {
		// Unlike MIDP, keeps duplicates and accepts null.
		commands.add(cmd);
	}

	public void setCommandListener(CommandListener l) {
		listener = l;
	}
}
