/*
 * Tests MidiAudioPlayer, a MIDP Player backed by a MediaPlayer. It checks looping, stop and
 * resume, the copy each player keeps of its stream, and volume, reading the player's MediaPlayer
 * and private fields by reflection.
 */
package javax.microedition.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.Test;

import android.media.MediaPlayer;

public class MidiAudioPlayerTest {
	/**
	 * Every clip the tests load from the /sound/ resources.
	 */
	static final String[] CLIPS = {"title.mid", "win.mid", "lost.mid", "hurt.amr", "hurtfury.amr", "hurtman.amr", "gun.amr", "countdown.amr", "bomb.amr"};

	/**
	 * Players copy their stream into /sdcard/sym, so that folder must exist first.
	 */
	@BeforeClass
	public static void storage() {
		new File("/sdcard/sym").mkdirs();
	}

	static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Picks the content type from the file ending: MIDI for .mid, AMR for everything else.
	 */
	static Player create(String clip) {
		return Manager.createPlayer(MidiAudioPlayerTest.class.getResourceAsStream("/sound/" + clip), clip.endsWith("mid") ? "audio/midi" : "audio/amr");
	}

	static MediaPlayer device(Player p) throws Exception {
		return (MediaPlayer) field(MidiAudioPlayer.class, p, "mp");
	}

	/**
	 * Waits at most 150 times 20 ms, which is three seconds.
	 */
	static void waitWhileStarted(Player p) throws Exception {
		for (int i = 0; i < 150 && p.getState() == Player.STARTED; i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void loopCountPlaysThatManyTimesAndMinusOneLoopsUntilStopped() throws Exception {
		Player p = create("hurt.amr");
		// Three plays take at least 900 ms in all, after which the player drops back to
		// PREFETCHED.
		p.setLoopCount(3);
		long t = System.currentTimeMillis();
		p.start();
		assertEquals(Player.STARTED, p.getState());
		waitWhileStarted(p);
		assertEquals(Player.PREFETCHED, p.getState());
		assertTrue(System.currentTimeMillis() - t >= 900);
		assertFalse(device(p).isPlaying());

		Player q = create("hurt.amr");
		// A loop count of -1 keeps playing past 700 ms, until stop is called.
		q.setLoopCount(-1);
		q.start();
		Thread.sleep(700);
		assertEquals(Player.STARTED, q.getState());
		assertTrue(device(q).isPlaying());
		q.stop();
		Thread.sleep(400);
		assertEquals(Player.PREFETCHED, q.getState());
		assertFalse(device(q).isPlaying());
		p.close();
		q.close();
	}

	@Test
	public void stopPausesAndStartResumes() throws Exception {
		Player p = create("countdown.amr");
		MediaPlayer mp = device(p);
		p.start();
		Thread.sleep(100);
		p.stop();
		// The position read right after stop must not move while stopped, and start resumes at or
		// after it.
		int at = mp.getCurrentPosition();
		Thread.sleep(50);
		assertEquals(Player.PREFETCHED, p.getState());
		assertEquals(at, mp.getCurrentPosition());
		assertTrue(at >= 100 && at < 1000);
		p.start();
		assertEquals(Player.STARTED, p.getState());
		assertTrue(mp.isPlaying() && mp.getCurrentPosition() >= at);
		p.close();
	}

	@Test
	public void eachStreamIsCopiedUntilClosedAndManagerForgetsItOnClose() throws Exception {
		// Three players per clip, 27 in all, each with its own copy named by streamFileName.
		// Closing a player deletes its copy and removes the player from Manager.players.
		Player[] p = new Player[CLIPS.length * 3];
		File[] copy = new File[p.length];
		for (int i = 0; i < p.length; i++) {
			p[i] = create(CLIPS[i % CLIPS.length]);
			copy[i] = new File("/sdcard/sym", field(MidiAudioPlayer.class, p[i], "streamFileName").toString());
		}
		for (int i = 0; i < p.length; i++) {
			String name = CLIPS[i % CLIPS.length];
			byte[] clip = Files.readAllBytes(new File(getClass().getResource("/sound/" + name).toURI()).toPath());
			assertArrayEquals(name, clip, Files.readAllBytes(copy[i].toPath()));
			assertTrue(Manager.players.contains(p[i]));
			p[i].close();
			assertFalse(copy[i].exists());
			assertFalse(Manager.players.contains(p[i]));
		}
	}

	@Test
	public void volumeControlSetsThePlayersLevelAndMutesIt() throws Exception {
		Player p = create("hurt.amr");
		VolumeControl v = (VolumeControl) p.getControl("VolumeControl");
		MediaPlayer mp = device(p);
		// Level 60 reaches the MediaPlayer as volume 0.6. Mute sets that volume to 0 but keeps the
		// level, and unmute restores 0.6.
		assertEquals(60, v.setLevel(60));
		assertEquals(60, ((VolumeControl) p.getControl("VolumeControl")).getLevel());
		assertEquals(0.6f, (Float) field(MediaPlayer.class, mp, "leftVolume"), 1e-6f);
		v.setMute(true);
		assertEquals(0f, (Float) field(MediaPlayer.class, mp, "rightVolume"), 0f);
		assertEquals(60, v.getLevel());
		v.setMute(false);
		assertEquals(0.6f, (Float) field(MediaPlayer.class, mp, "rightVolume"), 1e-6f);
		p.close();
	}
}
