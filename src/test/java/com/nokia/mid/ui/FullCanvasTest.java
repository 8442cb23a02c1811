package com.nokia.mid.ui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class FullCanvasTest {
	static class Game extends FullCanvas {
		final List<String> keys = new ArrayList<String>();

		protected void keyPressed(int keyCode) {
			keys.add("down " + keyCode);
		}

		protected void keyReleased(int keyCode) {
			keys.add("up " + keyCode);
		}

		protected void paint(Graphics g) {
		}
	}

	@Test
	public void softKeysReachTheCanvasThroughItsCommandListener() {
		Game game = new Game();
		Display display = Display.getDisplay(null);
		display.setCurrent(game);
		// The press and the release both arrive from the key-down event alone; no release event is
		// sent.
		display.keyEvent(-6, true);
		display.keyEvent(-7, true);
		assertEquals(Arrays.asList("down -6", "up -6", "down -7", "up -7"), game.keys);
	}
}
