/*
 * Walks the game from its first start through the main menu and each screen the menu opens,
 * driving keys through GameDriver and checking BoxingCanvas's static state, its fields and pixels
 * of the 240x320 screen. Each test gets a fresh temporary folder as storage, so saved data never
 * carries over from one test to the next. Key codes are the host's: -1 up, -2 down, -3 left, -4
 * right, -5 fire, -6 and -7 the soft keys.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MenuTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Masks off the alpha byte so colours compare as plain 0xRRGGBB values.
	 */
	static int px(GameDriver d, int x, int y) {
		return d.screen().getRGB(x, y) & 0xffffff;
	}

	static int[] pixels(GameDriver d) {
		return d.screen().getRGB(0, 0, 240, 320, null, 0, 240);
	}

	/**
	 * Counts the pixels in the 15x10 box whose top-left corner is (x, y) that are any colour but
	 * 0x00a997. The index i walks the box row by row, so i = 16 is (x + 1, y + 1).
	 */
	static int ink(GameDriver d, int x, int y) {
		int n = 0;
		for (int i = 0; i < 15 * 10; i++) {
			n += px(d, x + i % 15, y + i / 15) != 0x00a997 ? 1 : 0;
		}
		return n;
	}

	/**
	 * Presses every code first, then steps twice so the game handles the keys and draws the
	 * result.
	 */
	static void keys(GameDriver d, int... codes) {
		for (int c : codes) {
			d.press(c);
		}
		d.step(2);
	}

	static void assertLevels(int level, SoundPlayer s) throws Exception {
		SoundTest.assertLevels(level, SoundTest.players(s));
	}

	@Test
	public void firstStartRunsLogosIntroSoundPromptPressAnyKeyAndLoadingToTheMenu() throws Exception {
		GameDriver d = new GameDriver(tmp.getRoot());
		d.step(1);
		assertEquals(-13, BoxingCanvas.kstate);
		assertEquals(0xffffff, px(d, 2, 2));
		assertNotEquals(0xffffff, px(d, 120, 160));
		d.stepUntil("intro", 60, () -> BoxingCanvas.kstate == -9);
		d.step(1);
		assertEquals(0, px(d, 2, 2));
		d.stepUntil("sound prompt", 100, () -> BoxingCanvas.kstate == -8);
		assertEquals("Enable Sound?", BoxingCanvas.textWrapper.text);
		// Fire answers yes. Sound turns on at volume level 2, and the game reaches state -2
		// without any step.
		d.press(-5);
		assertTrue(BoxingCanvas.soundOn);
		assertEquals(2, BoxingCanvas.volumeLevel);
		assertEquals(-2, BoxingCanvas.kstate);
		d.step(10);
		d.press(-5);
		d.stepUntil("loading", 30, () -> BoxingCanvas.kstate == -3);
		d.step(3);
		// Three steps into loading, the bar covers x 53 but not x 167; once the state has lasted
		// more than 24 ticks it covers 167 too.
		int bg = px(d, 230, 170);
		assertNotEquals(bg, px(d, 53, 170));
		assertEquals(bg, px(d, 167, 170));
		d.stepUntil("bar filled", 30, () -> d.canvas.stateTicks > 24);
		assertNotEquals(bg, px(d, 167, 170));
		d.stepUntil("main menu", 30, () -> BoxingCanvas.kstate == -4);
		d.step(20);
		// Volume level 2 reaches every player as level 40, 20 per step; the volume test below gets
		// 60 from level 3.
		assertLevels(40, d.canvas.soundPlayer);
		assertFalse(new File(tmp.getRoot(), "Boxing.rms").exists());
		assertEquals(0, d.canvas.highScores[0]);
		assertEquals("???", d.canvas.namelist[0]);
	}

	@Test
	public void noAtTheSoundPromptLeavesTheMusicSilent() throws Exception {
		GameDriver d = new GameDriver(tmp.getRoot());
		d.toMainMenu(false);
		assertFalse(BoxingCanvas.soundOn);
		assertEquals(0, BoxingCanvas.volumeLevel);
		d.step(5);
		assertLevels(0, d.canvas.soundPlayer);
	}

	@Test
	public void mainMenuCursorWrapsAround() throws Exception {
		GameDriver d = new GameDriver(tmp.getRoot());
		d.toMainMenu(true);
		// Up from the first of six items wraps to index 5, and down from 5 wraps back to 0.
		keys(d, -1);
		assertEquals(5, d.canvas.cursorPos);
		keys(d, -2);
		assertEquals(0, d.canvas.cursorPos);
		keys(d, -2, -2);
		assertEquals(2, d.canvas.cursorPos);
	}

	@Test
	public void helpShowsHowToPlayAndGameModesAndTurnsPages() throws Exception {
		GameDriver d = new GameDriver(tmp.getRoot());
		d.toMainMenu(true);
		// Three downs select index 3, the help entry, whose text marks lines with /n and pages
		// with /p.
		keys(d, -2, -2, -2, -5);
		assertEquals(2, BoxingCanvas.kstate);
		assertTrue(BoxingCanvas.textWrapper.text.startsWith("-|-howtoplay/n"));
		assertTrue(BoxingCanvas.textWrapper.text.contains("/p-|-gamemode/n"));
		assertEquals(5, BoxingCanvas.textWrapper.getPageCount());
		int[] first = pixels(d);
		// Right turns forward and left turns back. Left on page 0 wraps to the last page, 4, and
		// three more lefts come back to page 1.
		keys(d, -4);
		int[] second = pixels(d);
		assertFalse(Arrays.equals(first, second));
		keys(d, -3);
		assertArrayEquals(first, pixels(d));
		keys(d, -3);
		int[] last = pixels(d);
		assertFalse(Arrays.equals(first, last));
		keys(d, -3, -3, -3);
		assertArrayEquals(second, pixels(d));
		keys(d, -3);
		assertArrayEquals(first, pixels(d));
		keys(d, -7);
		assertEquals(-4, BoxingCanvas.kstate);
	}

	@Test
	public void aboutShowsTheVersionFromTheJad() throws Exception {
		GameDriver d = new GameDriver(tmp.getRoot());
		d.toMainMenu(true);
		// Two ups from index 0 go to 5, then to 4, the about entry.
		keys(d, -1, -1, -5);
		assertEquals(1, BoxingCanvas.kstate);
		assertTrue(BoxingCanvas.textWrapper.text.contains("/nVersion: 1.0.0/n"));
		keys(d, -7);
		assertEquals(-4, BoxingCanvas.kstate);
	}

	@Test
	public void highScoreTableShowsTheRecordedScores() throws Exception {
		GameDriver d = new GameDriver(tmp.getRoot());
		d.toMainMenu(true);
		d.canvas.playerName = "ACE";
		d.canvas.recordHighscore(12345);
		keys(d, -2, -5);
		assertEquals(4, BoxingCanvas.kstate);
		// The box at y 50 has drawing in it while the one 16 pixels lower stays blank, so only the
		// recorded score shows in that column.
		assertTrue(ink(d, 175, 50) > 0);
		assertEquals(0, ink(d, 175, 66));
		keys(d, -7);
		assertEquals(-4, BoxingCanvas.kstate);
	}

	@Test
	public void volumeSettingReachesTheSoundPlayer() throws Exception {
		GameDriver d = new GameDriver(tmp.getRoot());
		d.toMainMenu(true);
		// Index 2 is the volume screen. Four rights from level 2 stop at 5, so 5 is the top level.
		keys(d, -2, -2, -5);
		assertEquals(3, BoxingCanvas.kstate);
		keys(d, -4, -4, -4, -4);
		assertEquals(5, BoxingCanvas.volumeLevel);
		keys(d, -3, -3);
		assertEquals(3, BoxingCanvas.volumeLevel);
		keys(d, -7);
		assertEquals(-4, BoxingCanvas.kstate);
		assertLevels(60, d.canvas.soundPlayer);
	}

	@Test
	public void exitAsksFirstThenNoReturnsAndYesDestroysTheMidlet() throws Exception {
		GameDriver d = new GameDriver(tmp.getRoot());
		d.toMainMenu(true);
		// Index 5 asks first. Fire on the prompt as first shown goes back to the menu, while a
		// down before the fire picks yes.
		keys(d, -1, -5);
		assertEquals(-6, BoxingCanvas.kstate);
		assertEquals("exit game?", BoxingCanvas.textWrapper.text);
		keys(d, -5);
		assertEquals(-4, BoxingCanvas.kstate);
		assertFalse(d.midlet.isDestroyed());
		keys(d, -1, -5, -2);
		d.press(-5);
		assertTrue(d.midlet.isDestroyed());
	}

	@Test
	public void settingsProgressAndHighScoresSurviveARestart() throws Exception {
		GameDriver d = new GameDriver(tmp.getRoot());
		d.toMainMenu(true);
		keys(d, -2, -2, -5, -4, -4, -7);
		d.canvas.playerName = "ACE";
		d.canvas.recordHighscore(700);
		d.canvas.unlockLevel = 2;
		keys(d, -1, -5, -2);
		d.press(-5);
		assertTrue(d.midlet.isDestroyed());
		// The static level is cleared before the new driver starts, so the 4 below can only come
		// from the saved data.
		BoxingCanvas.volumeLevel = 0;
		d = new GameDriver(tmp.getRoot());
		assertEquals(4, BoxingCanvas.volumeLevel);
		assertEquals(2, d.canvas.unlockLevel);
		assertEquals("ACE", d.canvas.playerName);
		assertEquals("ACE", d.canvas.namelist[0]);
		assertEquals(700, d.canvas.highScores[0]);
		assertEquals("???", d.canvas.namelist[1]);
	}
}
