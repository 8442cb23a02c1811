// Stand-in for the phone's MIDP runtime: told when a command is fired.
package javax.microedition.lcdui;

public interface CommandListener {
	void commandAction(Command c, Displayable d);
}
