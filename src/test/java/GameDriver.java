/*
 * Launches the MIDlet, halts the canvas's own run thread and then advances the game one frame at a
 * time on the test thread, so tests see exact frame counts. Record stores go to the given folder
 * through the rms.dir property, which is set before the MIDlet starts. Key presses and waits are
 * built on step, and field reads private state by reflection.
 */
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

/**
 * Starts the game as the launcher does (the MIDlet's startApp over the stand-in), stops its run
 * thread and steps its frames by hand with the body of BoxingCanvas.run.
 */
class GameDriver {
	final MidMain20100827115651406 midlet;
	final BoxingCanvas canvas;

	GameDriver(File rmsDir) throws Exception {
		System.setProperty("rms.dir", rmsDir.getPath());
		new File("/sdcard/sym").mkdirs();
		midlet = new MidMain20100827115651406();
		midlet.startApp();
		canvas = (BoxingCanvas) Display.getDisplay(midlet).getCurrent();
		canvas.stopRunning();
		// Gives the run thread time to stop before the test steps frames itself, so only one
		// thread advances the game.
		Thread.sleep(200);
	}

	void step(int frames) {
		for (int i = 0; i < frames; i++) {
			// Keys, state change, state update, game logic, then paint. serviceRepaints flushes
			// the paint so screen() shows this frame.
			canvas.processKeys();
			canvas.checkStateChange();
			canvas.updateState();
			canvas.updateGame();
			canvas.repaint();
			canvas.serviceRepaints();
		}
	}

	void press(int keyCode) {
		// The key is handled by the frame stepped right after it.
		canvas.keyPressed(keyCode);
		step(1);
	}

	/** Steps until the condition holds, failing after maxFrames frames. */
	void stepUntil(String what, int maxFrames, BooleanSupplier done) {
		// The condition is checked before each step, so nothing is stepped if it already holds.
		for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++) {
			step(1);
		}
		assertTrue("never reached: " + what, done.getAsBoolean());
	}

	/** From the start to the main menu, answering the sound prompt with fire (yes) or down+fire (no). */
	void toMainMenu(boolean sound) {
		stepUntil("sound prompt", 400, () -> BoxingCanvas.kstate == -8);
		if (!sound) {
			press(-2);
		}
		press(-5);
		stepUntil("press any key", 400, () -> BoxingCanvas.kstate == -2);
		step(20);
		press(-5);
		// transitionTimer below -11 means the menu's entry transition has finished, so keys reach
		// the menu itself.
		stepUntil("main menu", 400, () -> BoxingCanvas.kstate == -4 && canvas.transitionTimer < -11);
	}

	/** Reads a private field, for state the game keeps to itself. */
	static Object field(Class<?> c, Object o, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	BufferedImage screen() {
		return Display.getDisplay(midlet).getScreen();
	}
}
