/*
 * Checks the ranking of BoxingCanvas's high score table and the round trip through saveData and
 * loadSaveData. Also checks how the RecordStore wrapper reads and writes numbered records in a
 * temporary folder.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveDataTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void recordHighscoreRanksAndARunKeepsReplacingItsOwnEntry() throws Exception {
		BoxingCanvas c = new GameDriver(tmp.getRoot()).canvas;
		c.playerName = "AAA";
		c.recordHighscore(50);
		c.playerName = "BBB";
		c.recordHighscore(30);
		c.playerName = "CCC";
		c.recordHighscore(40);
		// Scores 50, 30 and 40 sort descending and carry their names, with empty slots holding 0
		// and "???". highscoreRank is the index the last score landed at.
		assertArrayEquals(new int[] {50, 40, 30, 0, 0, 0, 0, 0}, c.highScores);
		assertArrayEquals(new String[] {"AAA", "CCC", "BBB", "???", "???", "???", "???", "???"}, c.namelist);
		assertEquals(1, c.highscoreRank);
		// With opponentIndex not 0, the score replaces the run's own entry (CCC's 40 at rank 1)
		// instead of adding one, and 90 moves that entry to the top.
		c.opponentIndex = 1;
		c.recordHighscore(90);
		assertArrayEquals(new int[] {90, 50, 30, 0, 0, 0, 0, 0}, c.highScores);
		assertArrayEquals(new String[] {"CCC", "AAA", "BBB", "???", "???", "???", "???", "???"}, c.namelist);
		assertEquals(0, c.highscoreRank);
		c.opponentIndex = 0;
		// Five new 20s fill slots 3 to 7, so once the table is full a 10 is dropped rather than
		// added.
		for (int i = 0; i < 5; i++) {
			c.recordHighscore(20);
		}
		c.playerName = "DDD";
		c.recordHighscore(10);
		assertFalse(java.util.Arrays.asList(c.namelist).contains("DDD"));
		assertEquals(20, c.highScores[7]);
	}

	@Test
	public void saveDataWritesRecordsOneToFourAndLoadSaveDataReadsThemBack() throws Exception {
		BoxingCanvas c = new GameDriver(tmp.getRoot()).canvas;
		BoxingCanvas.volumeLevel = 3;
		c.unlockLevel = 1;
		c.teamUnlockLevel = 1;
		c.stageIndex = 1;
		c.opponentIndex = 2;
		c.careerFighter = 4;
		c.opponentOrder = new byte[] {3, 0, 5, 1, 2, 6};
		c.playerName = "BOB";
		c.recordHighscore(120);
		c.saveData();
		RecordStore store = new RecordStore("Boxing");
		byte[] r1 = store.readRecord(1);
		// Record 1 holds settings and progress as 60 bytes. Records 2 and 3 hold the names and the
		// scores, each value followed by a comma.
		assertEquals(60, r1.length);
		assertEquals(3, r1[0]);
		assertEquals(6, r1[45]);
		assertEquals(5, r1[48]);
		assertEquals(1, r1[43]);
		assertEquals("BOB,???,???,???,???,???,???,???,", store.readString(2));
		assertEquals("120,0,0,0,0,0,0,0,", store.readString(3));
		assertEquals("BOB", store.readString(4));
		assertNull(store.readRecord(5));
		c.unlockLevel = c.teamUnlockLevel = c.stageIndex = c.opponentIndex = c.careerFighter = 0;
		c.opponentOrder = null;
		c.loadSaveData();
		assertEquals(1, c.unlockLevel);
		assertEquals(1, c.teamUnlockLevel);
		assertEquals(1, c.stageIndex);
		assertEquals(2, c.opponentIndex);
		assertEquals(4, c.careerFighter);
		assertArrayEquals(new byte[] {3, 0, 5, 1, 2, 6}, c.opponentOrder);
	}

	@Test
	public void storeWrapperGivesNullForMissingRecordsAndAppendsPastTheEnd() {
		// Points the store at the temporary folder. Reading an empty store creates no file.
		System.setProperty("rms.dir", tmp.getRoot().getPath());
		RecordStore store = new RecordStore("T");
		assertNull(store.readRecord(1));
		assertNull(store.readString(1));
		assertFalse(new File(tmp.getRoot(), "T.rms").exists());
		// Writing past the end appends, so id 7 on an empty store becomes record 1 and a later 5
		// becomes record 2. Ids start at 1, so id 0 gives null.
		assertTrue(store.writeBytes(7, "one".getBytes()));
		assertEquals("one", store.readString(1));
		assertNull(store.readString(7));
		store.writeBytes(5, "two".getBytes());
		store.writeBytes(1, "uno".getBytes());
		assertEquals("uno", store.readString(1));
		assertArrayEquals("two".getBytes(), store.readRecord(2));
		assertNull(store.readRecord(3));
		assertNull(store.readRecord(0));
	}
}
