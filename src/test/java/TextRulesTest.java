/*
 * Checks key code mapping, BitmapFont anchoring and widths, and TextWrapper's line and page
 * breaking. Each check compares what is drawn against what the expected calls draw.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.function.Consumer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** What the body draws on a blank screen. */
	static int[] draw(Consumer<Graphics> body) {
		// Each call paints a fresh canvas over a magenta screen. setCurrent asks for a repaint, so
		// serviceRepaints paints it at once.
		Canvas pad = new Canvas() {
			protected void paint(Graphics g) {
				g.setColor(0xff00ff);
				g.fillRect(0, 0, 240, 320);
				body.accept(g);
			}
		};
		Display.getDisplay(null).setCurrent(pad);
		pad.serviceRepaints();
		return Display.getDisplay(null).getScreen().getRGB(0, 0, 240, 320, null, 0, 240);
	}

	static BitmapFont font() {
		BitmapFont f = new BitmapFont();
		f.loadGlyphs(new ImageLoader(), "w", 47, 7, 10, 0, false);
		return f;
	}

	@Test
	public void keyCodesMapToTheGameKeys() {
		// Digit keys map to their character code minus 38, so '5', which is 53, becomes 15.
		int[] codes = {48, 53, 57, -1, -2, -3, -4, -6, -7, -8, 42, 35};
		int[] keys = {10, 15, 19, 2, 8, 4, 6, 7, 3, 38, 42, 35};
		for (int i = 0; i < codes.length; i++) {
			assertEquals(keys[i], KeyCodes.mapKeyCode(codes[i]));
		}
		// Fire maps by state: 7 in the main menu (state -4) and 5 in state -5.
		BoxingCanvas.kstate = -4;
		assertEquals(7, KeyCodes.mapKeyCode(-5));
		BoxingCanvas.kstate = -5;
		assertEquals(5, KeyCodes.mapKeyCode(-5));
	}

	@Test
	public void bitmapFontAnchorsShiftByTheTextSize() {
		BitmapFont f = font();
		// "AB" is 14 wide, 7 per letter, and 10 high. Each anchor below puts it at left 93, top
		// 95: centre (3) at (100, 100), bottom right (40) at (107, 105), and top centre (17) at
		// (100, 95).
		int[] topLeft = draw(g -> assertEquals(14, f.drawString(g, "AB", 93, 95, 20, 0)));
		assertFalse(Arrays.equals(draw(g -> {}), topLeft));
		// Lowercase letters draw the same as uppercase.
		assertArrayEquals(topLeft, draw(g -> f.drawString(g, "ab", 100, 100, 3, 0)));
		assertArrayEquals(topLeft, draw(g -> f.drawString(g, "AB", 107, 105, 40, 0)));
		assertArrayEquals(topLeft, draw(g -> f.drawString(g, "AB", 100, 95, 17, 0)));
		assertArrayEquals(topLeft, draw(g -> {
			f.drawString(g, "A", 93, 95, 20, 0);
			f.drawString(g, "B", 100, 95, 20, 0);
		}));
		// "A #" advances 21, but the space and the # draw nothing.
		assertArrayEquals(draw(g -> f.drawString(g, "A", 93, 95, 20, 0)),
				draw(g -> assertEquals(21, f.drawString(g, "A #", 93, 95, 20, 0))));
	}

	/** Checks each page of text against its expected lines drawn one under the other. */
	static void assertPages(TextWrapper w, String text, String[]... pages) {
		w.setText(text);
		assertEquals(pages.length, w.getPageCount());
		for (int p = 0; p < pages.length; p++) {
			String[] lines = pages[p];
			int page = p;
			assertArrayEquals(text + " page " + p, draw(g -> {
				for (int i = 0; i < lines.length; i++) {
					BoxingCanvas.font.drawString(g, lines[i], 10, 20 + 12 * i, 20, 0);
				}
			}), draw(g -> w.drawPage(g, 10, 20, 0, page)));
		}
	}

	@Test
	public void textWrapperBreaksLinesAndPages() throws Exception {
		// Lines sit 12 pixels apart, so a page 38 high holds three. /n breaks a line and /p a
		// page, and a trailing /n adds no line. A word that does not fit moves down to the next
		// line, and a word wider than the line is split.
		TextWrapper w = new TextWrapper(new GameDriver(tmp.getRoot()).canvas, 74, 38);
		assertPages(w, "ONE/nTWO THREE FOUR/pFIVE", new String[] {"ONE", "TWO THREE", "FOUR"}, new String[] {"FIVE"});
		assertPages(w, "AAAA BBBBBBB/nC/nD/nE/n", new String[] {"AAAA", "BBBBBBB", "C"}, new String[] {"D", "E"});
		assertPages(w, "ABCDEFGHIJKLMNOPQRSTUVWXY", new String[] {"ABCDEFGHIJK", "LMNOPQRSTUV", "WXY"});
		assertPages(w, "A BBBBBBBBBB", new String[] {"A", "BBBBBBBBBB"});
	}
}
