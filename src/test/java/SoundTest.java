/*
 * Checks how the game's SoundPlayer drives its MIDP players. It covers the volume reaching the
 * players, the players being replaced when the game is hidden, which players start during a fight,
 * and the rules for switching channels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SoundTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads SoundPlayer's private player array by reflection.
	 */
	static Player[] players(SoundPlayer s) throws Exception {
		return (Player[]) GameDriver.field(SoundPlayer.class, s, "players");
	}

	static void assertLevels(int level, Player[] p) {
		for (Player x : p) {
			assertEquals(level, ((VolumeControl) x.getControl("VolumeControl")).getLevel());
		}
	}

	@Test
	public void enablingSoundLoopsTheTitleAtTheChosenVolumeAndAFightPlaysItsEffects() throws Exception {
		GameDriver g = new GameDriver(tmp.getRoot());
		g.toMainMenu(true);
		// Cloned because hideNotify puts new players into the array, and the old ones still have
		// to be checked.
		Player[] old = players(g.canvas.soundPlayer).clone();
		assertEquals(Player.STARTED, old[0].getState());
		assertLevels(40, old);
		g.press(-2);
		g.press(-2);
		g.press(-5);
		g.stepUntil("volume screen", 40, () -> BoxingCanvas.kstate == 3);
		g.press(-4);
		g.press(-7);
		g.step(10);
		assertLevels(60, old);

		// Hiding replaces every player: Manager's open list drops the old players and holds the
		// new ones.
		g.canvas.hideNotify();
		List<?> open = (List<?>) GameDriver.field(Manager.class, null, "players");
		Player[] p = players(g.canvas.soundPlayer);
		for (int i = 0; i < p.length; i++) {
			assertFalse(open.contains(old[i]));
			assertTrue(open.contains(p[i]));
		}
		assertTrue(old[0].getState() != Player.STARTED);
		g.canvas.showNotify();
		g.stepUntil("soft key prompt", 10, () -> BoxingCanvas.kstate == -12);
		// The left soft key dismisses the prompt. The title restarts only after a delay, so the
		// test sleeps more than a second.
		g.press(-6);
		assertLevels(60, p);
		Thread.sleep(1100);
		assertEquals(Player.STARTED, p[0].getState());

		g.press(-5);
		g.press(-2);
		g.press(-5);
		g.press(-5);
		g.stepUntil("the countdown bell", 200, () -> p[7].getState() == Player.STARTED);
		// The title drops back to PREFETCHED once the bell plays. The loop below then waits up to
		// 1.5 s for the bell to end.
		assertEquals(Player.PREFETCHED, p[0].getState());
		for (int i = 0; i < 30 && p[7].getState() == Player.STARTED; i++) {
			Thread.sleep(50);
		}
		g.stepUntil("a punch or ball sound", 500, () -> p[5].getState() == Player.STARTED || p[6].getState() == Player.STARTED);
	}

	@Test
	public void refusingSoundKeepsEveryPlayerSilent() throws Exception {
		GameDriver g = new GameDriver(tmp.getRoot());
		// Refusing sound sets every level to 0, and even the fight starts no player.
		g.toMainMenu(false);
		Player[] p = players(g.canvas.soundPlayer);
		assertLevels(0, p);
		g.press(-5);
		g.press(-2);
		g.press(-5);
		g.press(-5);
		g.stepUntil("the fight", 300, () -> g.canvas.play != null && g.canvas.play.currentState == 41);
		for (Player x : p) {
			assertTrue(x.getState() != Player.STARTED);
		}
	}

	@Test
	public void switchesOnlyOnceTheCurrentSoundHasEndedAndIgnoresIndicesOutOfRange() throws Exception {
		new File("/sdcard/sym").mkdirs();
		SoundPlayer s = new SoundPlayer(9);
		Player[] p = players(s).clone();
		// Channel 6 is refused while channel 3 still plays. Once 3 has ended, 9 and -1 lie outside
		// the nine players and are ignored, so play starts 3 again.
		s.setChannel(3);
		s.play(1);
		assertEquals(Player.STARTED, p[3].getState());
		s.setChannel(6);
		s.play(1);
		assertTrue(p[6].getState() != Player.STARTED);
		for (int i = 0; i < 50 && p[3].getState() == Player.STARTED; i++) {
			Thread.sleep(20);
		}
		s.setChannel(9);
		s.setChannel(-1);
		s.play(1);
		Thread.sleep(100);
		assertEquals(Player.STARTED, p[3].getState());
		s.release();
	}
}
