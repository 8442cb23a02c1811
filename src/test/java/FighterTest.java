/*
 * Unit checks for the fight's building blocks, using two sprite banks loaded through a fresh
 * ImageLoader. They cover Fighter's state rules and timers, Sprite's stepping and looping,
 * SpriteBank's lookups and fallbacks, and collidesBoxes. Each test gets a new fighter bound to
 * bank id 1, with a battle built without a canvas. tick runs the same update order as a fight
 * frame.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the fights rest on: Fighter, Sprite and SpriteBank, and collidesBoxes. */
public class FighterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	SpriteBank bank;
	Fighter f;

	@Before
	public void setUp() {
		BoxingCanvas.loader = new ImageLoader();
		bank = new SpriteBank();
		// Two banks with ids 1 and 2, so id 2 sits at bank index 1.
		bank.load(2, new short[] { 1, 2 });
		// A null canvas is enough, since Fighter's constructor keeps only the battle.
		f = new Fighter(null, new BattleCanvas(null));
		f.sprite = new Sprite((short) 1);
		f.sprite.init(bank);
	}

	/** One frame as the fight runs it: the fighter's logic, then its sprite in paint. */
	void tick(int n) {
		for (int i = 0; i < n; i++) {
			f.update();
			f.sprite.update();
		}
	}

	@Test
	public void movesAreRefusedWhileBusyAndImposedStatesTaken() {
		f.requestState((byte) 2);
		assertEquals(1, f.locked);
		// Refused, because the dodge has set locked.
		f.requestState((byte) 4);
		assertEquals("no punch while dodging", 2, f.currentState);
		f.requestState((byte) 7);
		assertEquals("a hit is always taken", 7, f.currentState);
		assertEquals(0, f.locked);
		f.requestState((byte) 1);
		assertEquals("no guard while reeling", 7, f.currentState);
		// State 0 held for 4 frames. The punch is refused until tick(4) runs stateTimer down to 0;
		// then guard and a punch from guard both start.
		f.enterState((byte) 0, 4);
		f.requestState((byte) 5);
		assertEquals("no punch while the lock runs", 0, f.currentState);
		tick(4);
		f.requestState((byte) 1);
		f.requestState((byte) 5);
		assertEquals("a counter from the guard", 5, f.currentState);

		// Requesting 16 again after 3 ticks does not restart it, so elapsed stays 3.
		f.requestState((byte) 16);
		tick(3);
		f.requestState((byte) 16);
		assertEquals("asking again does not restart", 3, f.sprite.elapsed);
		f.actionState = 31;
		f.requestState((byte) 8);
		assertEquals(0, f.actionState);
		// The second request for 9 is ignored, so hitCount counts one knockdown.
		f.requestState((byte) 9);
		f.requestState((byte) 9);
		assertEquals(1, f.hitCount);
		f.combo = 5;
		f.requestState((byte) 14);
		assertEquals(0, f.combo);
		f.addPower(55);
		f.addPower(6);
		assertEquals(60, f.power);
	}

	@Test
	public void timedStatesGoBackToIdle() {
		// tick runs Fighter.update before Sprite.update, so the fighter sees finishedFlag one tick
		// after the sprite raises it. That is why the punch is still on after 8 ticks and idle
		// after 9.
		f.requestState((byte) 4);
		tick(8);
		assertEquals(4, f.currentState);
		tick(1);
		assertEquals("a punch ends with its animation", 0, f.currentState);

		f.requestState((byte) 3);
		// animTimer reads 1..9 on the first nine ticks, and the tenth tick enters idle.
		for (int i = 1; i <= 9; i++) {
			tick(1);
			assertEquals(i, f.animTimer);
		}
		assertEquals(3, f.currentState);
		tick(1);
		assertEquals("a dodge lasts ten frames", 0, f.currentState);
		assertEquals(0, f.locked);
		assertEquals(0, f.animTimer);

		// The throw is held for 10 ticks and leaves on the 11th, once its finished sprite is seen.
		// Action 33 lasts 20 ticks: still set after 10 + 1 + 8 = 19, cleared on the 20th.
		f.enterState((byte) 17, 10);
		f.moveLock = 4;
		f.setAction((byte) 33);
		tick(10);
		assertEquals(17, f.currentState);
		assertEquals(0, f.moveLock);
		tick(1);
		assertEquals("the throw ends with its lock", 0, f.currentState);
		tick(8);
		assertEquals(33, f.actionState);
		tick(1);
		assertEquals("the slip wears off", 0, f.actionState);
		// 1 * 14 = 14 ticks: still set after 13, cleared on the 14th.
		f.setActionFor((byte) 31, 1);
		tick(13);
		assertEquals(31, f.actionState);
		tick(1);
		assertEquals(0, f.actionState);
		// Counting from 0, the slot reaches 12 on the twelfth update and resets to -1.
		f.itemTargetSlot = 0;
		tick(12);
		assertEquals(-1, f.itemTargetSlot);
	}

	@Test
	public void spriteStepsThroughAnActionAndLoops() {
		Sprite s = new Sprite((short) 2);
		s.init(bank);
		// Action 4 on bank id 2, not looping. It is finished after 9 updates, and elapsed keeps
		// counting.
		s.start(4, false);
		for (int i = 0; i < 7; i++) {
			s.update();
		}
		assertEquals(0, s.finishedFlag);
		s.update();
		s.update();
		assertEquals(1, s.finishedFlag);
		assertEquals("elapsed keeps counting past the end", 9, s.elapsed);
		s.init(bank);
		assertEquals("binding again keeps the action", 9, s.elapsed);
		assertEquals(4, s.animId);
		// Idle loops: after 8 updates elapsed has wrapped back to 0, and finishedFlag stays 0.
		s.start(0, true);
		for (int i = 0; i < 8; i++) {
			s.update();
		}
		assertEquals(0, s.elapsed);
		assertEquals(0, s.finishedFlag);
	}

	@Test
	public void spriteBankParsesItsBanksAndFallsBack() {
		assertEquals("one image per bank", 2, bank.getCount());
		assertEquals(1, bank.getBankIndex((short) 2));
		assertEquals("an unknown id takes the first bank", 0, bank.getBankIndex((short) 9));
		int punch = bank.findIndex(1, 4);
		assertEquals(8, bank.getModuleCount(1, punch));
		assertEquals(20, bank.getModuleCount(1, bank.findIndex(1, 8)));
		assertEquals("a missing action takes the first rule", 0, bank.findIndex(1, 99));
		// A tick before the start gives -1; ticks past the end hold the last frame, 7.
		assertEquals(-1, bank.findFrame(1, punch, -1));
		assertEquals(3, bank.findFrame(1, punch, 3));
		assertEquals("the last frame holds", 7, bank.findFrame(1, punch, 50));
		assertEquals("no boxes in a placeholder frame", -1, bank.findValueIndex(1, punch, 0, 0));
	}

	@Test
	public void collidesBoxes() throws Exception {
		BoxingCanvas c = new GameDriver(tmp.getRoot()).canvas;
		// The second box starts exactly at a's right edge and the fourth starts below a's bottom
		// edge; neither counts as overlapping. A null box gives 0.
		int[] a = { 0, 0, 10, 10 };
		assertEquals(1, c.collidesBoxes(a, new int[] { 5, 5, 10, 10 }));
		assertEquals(1, c.collidesBoxes(a, new int[] { -5, 2, 20, 4 }));
		assertEquals("touching is not overlapping", 0, c.collidesBoxes(a, new int[] { 10, 0, 10, 10 }));
		assertEquals(0, c.collidesBoxes(a, new int[] { 2, 11, 4, 4 }));
		assertEquals(0, c.collidesBoxes(null, a));
	}
}
