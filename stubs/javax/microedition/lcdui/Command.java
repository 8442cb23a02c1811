// Stand-in for the phone's MIDP runtime: a command the user fires with a soft key.
package javax.microedition.lcdui;

public class Command {
	public static final int SCREEN = 1;

	/**
	 * Label, type and priority are dropped, unlike MIDP, which keeps them.
	 */
	public Command(String label, int commandType, int priority) {
	}
}
