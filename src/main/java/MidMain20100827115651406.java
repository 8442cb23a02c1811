/*
 * Entry point of the application. The constructor records the MIDlet in the static instance.
 * startApp creates the game canvas only once and shows it again on every start or resume.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MidMain20100827115651406 extends MIDlet {
	static MidMain20100827115651406 instance;
	private BoxingCanvas canvas;

	public MidMain20100827115651406() {
		instance = this;
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new BoxingCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
