/*
 * Drives the whole game through GameDriver from the main menu. mode enters a game mode, then each
 * test presses keys, steps frames and reads the canvas, the battle and the fighters directly.
 * fight sets up a bout's outcome: it holds the loser at 1 health and, for a win, zeroes the
 * rival's chances, then punches until the caller's condition holds. Every mode call starts a new
 * game over the same temporary folder, so saved progress carries across calls within one test
 * only.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The game modes, the fight and its pause, from the main menu with keys and stepped frames. */
public class FightTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	GameDriver g;

	/** Starts the game and picks game mode m from NewGame, past its description. */
	void mode(int m) throws Exception {
		mode(m, false);
	}

	void mode(int m, boolean sound) throws Exception {
		// Uses the same folder on every call, which is what lets careerMode find its saved
		// progress.
		g = new GameDriver(tmp.getRoot());
		g.toMainMenu(sound);
		// Fire on NewGame, down m times through the modes, fire to choose, then fire again past
		// the description.
		g.press(-5);
		for (int i = 0; i < m; i++) {
			g.press(-2);
		}
		g.press(-5);
		g.press(-5);
	}

	BattleCanvas play() {
		return g.canvas.play;
	}

	Fighter player() {
		// The index picks the team member currently in the ring; outside team battles it stays on
		// the only fighter.
		return play().playerFighters[play().playerIndex];
	}

	Fighter opponent() {
		return play().opponentFighters[play().opponentIndex];
	}

	Object field(String name) {
		return GameDriver.field(BattleCanvas.class, play(), name);
	}

	void untilState(int s) {
		// kstate -5 is the running-fight screen; pausing switches it to -4, as pauseAndResume
		// shows.
		g.stepUntil("fight state " + s, 3000, () -> BoxingCanvas.kstate == -5 && play().currentState == s);
	}

	/** Fights until done: the loser is held at 1 health and a losing rival stops moving; the player punches to win. */
	void fight(boolean win, BooleanSupplier done) {
		g.stepUntil("fight over", 6000, () -> {
			// Only in states 41 and 49. The loser's health is clamped every frame, so the next hit
			// ends the bout.
			if (play().currentState == 41 || play().currentState == 49) {
				Fighter f = win ? opponent() : player();
				f.score = Math.min(f.score, 1);
				if (win) {
					f.attackChance = f.dodgeChance = f.guardChance = 0;
				}
				// The player punches with key 53 in a won bout and in state 49. A lost normal bout
				// just waits for the rival's hit.
				if (win || play().currentState == 49) {
					g.canvas.keyPressed(53);
				}
			}
			return done.getAsBoolean();
		});
	}

	void fight(boolean win) {
		// By default, waits for result state 51 once transitionTimer has dropped below -11, the
		// same settle point toMainMenu waits for.
		fight(win, () -> play().currentState == 51 && g.canvas.transitionTimer < -11);
	}

	@Test
	public void careerMode() throws Exception {
		mode(0);
		g.press(-5);
		assertEquals("an empty name is refused", -11, BoxingCanvas.kstate);
		// Two presses of 50 type "b", then 56 types "t". The 12-frame waits keep the letters
		// apart.
		g.press(50);
		g.press(50);
		g.step(12);
		g.press(56);
		g.step(12);
		assertEquals("bt", g.canvas.playerName);
		// Key -8 deletes the last letter.
		g.press(-8);
		assertEquals("b", g.canvas.playerName);
		g.press(-5);
		assertEquals(6, BoxingCanvas.kstate);
		// Five steps land on fighter 5, which is refused until a stage is cleared. Four more steps
		// leave the pick on fighterId 1, which the bouts below assert.
		for (int i = 0; i < 5; i++) {
			g.press(-4);
		}
		g.press(-5);
		g.step(30);
		assertEquals("Kangaroo stays locked", 6, BoxingCanvas.kstate);
		assertNotEquals(5, g.canvas.playMan[0]);
		for (int i = 0; i < 4; i++) {
			g.press(-4);
		}
		g.press(-5);
		untilState(41);
		// The stage's five rivals in a shuffled order, checked to be a permutation of 0..4.
		byte[] ladder = g.canvas.opponentOrder.clone();
		byte[] sorted = ladder.clone();
		Arrays.sort(sorted);
		assertArrayEquals(new byte[] { 0, 1, 2, 3, 4 }, sorted);
		int total = 0;
		// Six bouts: the five shuffled rivals, then fighter 5 last. Every won bout adds to the
		// high score.
		for (int k = 0; k < 6; k++) {
			assertEquals(1, player().fighterId);
			assertEquals(k < 5 ? ladder[k] : 5, opponent().fighterId);
			fight(true);
			g.press(-5);
			assertEquals(46, play().currentState);
			// A bout scores (timeLeft / 12 + remaining health) * 10 + outcome * 100. For example,
			// timeLeft 120, health 100 and outcome 1 give (10 + 100) * 10 + 100 = 1200.
			total += ((Integer) field("timeLeft") / 12 + player().score) * 10 + player().outcome * 100;
			assertEquals("the score goes to the high-score table", total, g.canvas.highScores[0]);
			assertEquals("b", g.canvas.namelist[0]);
			g.press(-5);
			// After a bout comes either the next rival (41) or, after the last one, the stage
			// story (57).
			g.stepUntil("next bout", 600,
					() -> BoxingCanvas.kstate == -5 && (play().currentState == 41 || play().currentState == 57));
		}
		assertEquals(57, play().currentState);
		assertEquals(StoryText.lines[0], BoxingCanvas.textWrapper.text);
		assertEquals(1, g.canvas.unlockLevel);
		g.press(-5);
		untilState(41);
		assertEquals(1, g.canvas.stageIndex);
		assertEquals(6, g.canvas.opponentOrder.length);
		byte next = opponent().fighterId;

		mode(0);
		// A saved career opens the continue choice. Fire takes Continue, the first
		// CONTINUE_OPTIONS entry.
		assertEquals("progress was saved", 5, g.canvas.menuPage);
		g.press(-5);
		untilState(41);
		assertEquals(1, g.canvas.stageIndex);
		assertEquals(1, player().fighterId);
		assertEquals(next, opponent().fighterId);

		mode(0);
		// Down to NewGame starts a fresh career, yet the unlock survives, as the final check
		// shows.
		g.press(-2);
		g.press(-5);
		g.press(50);
		g.step(12);
		g.press(-5);
		for (int i = 0; i < 5; i++) {
			g.press(-4);
		}
		g.press(-5);
		assertEquals("a stage won unlocks Kangaroo", 5, g.canvas.playMan[0]);
	}

	@Test
	public void careerLossAndContinue() throws Exception {
		mode(0);
		g.press(50);
		g.step(12);
		g.press(-5);
		g.press(-5);
		untilState(41);
		byte rival = opponent().fighterId;
		// With 1 health, the rival's next hit knocks the player down into battle state 50.
		player().score = 1;
		untilState(50);
		assertEquals("knocked down", 9, player().currentState);
		assertEquals(1, player().hitCount);
		// Pressing 53 while down refills health; the bout resumes once state 41 returns.
		for (int i = 0; i < 6; i++) {
			g.press(53);
		}
		assertEquals("pressing on gets health back", 35, player().score);
		untilState(41);
		assertEquals(125, player().score);
		// Four losses. The first three offer Continue with playerMissCount at 0, 1, 2 and the same
		// rival again. The fourth ends the career and returns to the game modes page (menuPage 3).
		for (int miss = 0; miss < 4; miss++) {
			fight(false);
			g.press(-5);
			if (miss < 3) {
				assertEquals(58, play().currentState);
				assertEquals("Continue? counts down", miss, play().playerMissCount);
				g.press(-5);
				untilState(41);
				assertEquals(rival, opponent().fighterId);
			}
		}
		g.stepUntil("game modes", 300, () -> BoxingCanvas.kstate == -4 && g.canvas.menuPage == 3);
		assertNull("a loss with no continue left ends the career", g.canvas.opponentOrder);
	}

	@Test
	public void quickPlay() throws Exception {
		mode(1);
		untilState(41);
		assertNotEquals(player().fighterId, opponent().fighterId);
		fight(true);
		assertTrue(player().score > opponent().score);
		g.press(-5);
		// The first fire leaves the result screen. In state 58, fire goes on, while down then fire
		// quits back to the game modes.
		assertEquals("go on or quit", 58, play().currentState);
		g.press(-5);
		untilState(41);
		assertNotEquals(player().fighterId, opponent().fighterId);
		fight(false);
		g.press(-5);
		g.press(-2);
		g.press(-5);
		g.stepUntil("game modes", 300, () -> BoxingCanvas.kstate == -4 && g.canvas.menuPage == 3);
	}

	@Test
	public void aWonBoutStartsTheWinJingle() throws Exception {
		mode(1, true);
		untilState(41);
		// Frames keep the run loop's pace, so the countdown and the last punch's sound end before the result.
		fight(true, () -> {
			try {
				Thread.sleep(g.canvas.frameDelay);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return play().currentState == 51;
		});
		// Entry 1 of the sound players is the one this test expects to be playing after a won
		// bout.
		assertEquals(Player.STARTED, SoundTest.players(g.canvas.soundPlayer)[1].getState());
	}

	@Test
	public void teamBattle() throws Exception {
		mode(2);
		assertEquals(6, BoxingCanvas.kstate);
		// Fire picks fighter 0 for the first member. A second fire on the same fighter is refused,
		// and -4 then moves to fighter 1.
		g.press(-5);
		g.step(20);
		assertEquals("player 2 picks", 1, g.canvas.pickingPlayer);
		g.press(-5);
		g.step(20);
		assertEquals("not the same fighter", 1, g.canvas.pickingPlayer);
		g.press(-4);
		g.press(-5);
		untilState(41);
		assertArrayEquals(new byte[] { 0, 1 }, g.canvas.playMan);
		assertEquals(1, opponent().fighterId);
		Fighter first = opponent();
		// State 54 follows a knocked-out team member. The beaten fighter stays in state 15 while
		// the next one enters.
		fight(true, () -> play().currentState == 54);
		untilState(41);
		assertEquals("the next rival comes in", 1, play().opponentIndex);
		assertEquals(15, first.currentState);
		Fighter mine = player();
		fight(false, () -> play().currentState == 54);
		untilState(41);
		assertEquals(1, play().playerIndex);
		assertEquals(1, player().fighterId);
		assertEquals(15, mine.currentState);
		fight(true);
		assertTrue(player().score > 0);
		assertTrue(opponent().score < 1);
	}

	@Test
	public void careerPickAfterTeamPicks() throws Exception {
		mode(2);
		g.press(-5);
		g.step(20);
		g.press(-4);
		g.press(-5);
		untilState(41);
		// Left softkey pauses. Three downs and fire reach "back to main menu?", and up then fire
		// confirms.
		g.press(-6);
		for (int i = 0; i < 3; i++) {
			g.press(-2);
		}
		g.press(-5);
		g.press(-1);
		g.press(-5);
		g.stepUntil("main menu", 400, () -> BoxingCanvas.kstate == -4 && g.canvas.transitionTimer < -11);
		// NewGame, career, past the description, name "b", confirm, one step through the fighters,
		// pick.
		g.press(-5);
		g.press(-5);
		g.press(-5);
		g.press(50);
		g.step(12);
		g.press(-5);
		g.press(-4);
		g.press(-5);
		g.step(30);
		assertEquals("the career pick is the first pick", 1, g.canvas.playMan[0]);
		untilState(41);
		assertEquals(1, player().fighterId);
	}

	@Test
	public void rockPaperScissors() throws Exception {
		mode(3);
		untilState(49);
		assertNotEquals(player().fighterId, opponent().fighterId);
		for (int k = 0; k < 3; k++) {
			int ps = player().score;
			int os = opponent().score;
			// Key 53 is pressed every frame until a hand is decided. Each won hand punches for 25,
			// and the winner's health stays as it was.
			g.stepUntil("a punch", 1000, () -> {
				g.canvas.keyPressed(53);
				return player().score != ps || opponent().score != os;
			});
			boolean playerWon = opponent().score < os;
			Fighter winner = playerWon ? player() : opponent();
			assertEquals(25, playerWon ? os - opponent().score : ps - player().score);
			assertEquals(playerWon ? ps : os, winner.score);
			assertTrue("the winner punches", winner.currentState == 4 || winner.currentState == 5
					|| winner.currentState == 17);
		}
		fight(true);
		assertTrue(opponent().score < 1);
	}

	@Test
	public void fightKeys() throws Exception {
		mode(1);
		untilState(41);
		Fighter p = player();
		Fighter o = opponent();
		o.actionState = 32;
		// Each row is a key and the one or two states it may start: 53 and fire punch (4 or 5), 56
		// guards (1), 52 and 54 dodge (2 and 3).
		int[][] keys = { { 53, 4, 5 }, { -5, 4, 5 }, { 56, 1, 1 }, { 52, 2, 2 }, { 54, 3, 3 } };
		for (int[] k : keys) {
			g.stepUntil("key " + k[0], 300, () -> {
				if (p.currentState == 0) {
					g.canvas.keyPressed(k[0]);
				}
				return p.currentState == k[1] || p.currentState == k[2];
			});
		}
		assertEquals("dodging", 1, p.locked);

		int t = (Integer) field("timeLeft");
		// 24 frames take 12 off timeLeft, so the clock drops by one every two frames.
		g.step(24);
		assertEquals("the clock", t - 12, field("timeLeft"));
		// With full health, both pixels on row 15 share the bar colour. At a tenth of maxHealth
		// the pixel at x = 60 changes.
		int full = g.screen().getRGB(60, 15);
		assertEquals(full, g.screen().getRGB(10, 15));
		p.score = p.maxHealth / 10;
		g.step(1);
		assertNotEquals("the health bar", full, g.screen().getRGB(60, 15));
		p.score = p.maxHealth;

		// With full power, key 48 starts the hard punch. Battle state 48 is its rhythm sequence,
		// and the power is spent to 0.
		p.power = 60;
		g.stepUntil("hard punch", 300, () -> {
			if (play().currentState == 48) {
				return true;
			}
			if (p.currentState == 0 && p.locked == 0 && o.locked == 0) {
				g.canvas.keyPressed(48);
			}
			return false;
		});
		assertEquals(0, p.power);
		byte[] pattern = ((byte[][]) field("rhythmPatterns"))[g.canvas.stageIndex];
		int os = o.score;
		// Each even entry of the pattern is one icon. The test waits until ballFlightX plus that
		// icon's stageTimes offset is within 12 of x = 120, then presses 48 plus the entry.
		// Hitting every icon ends with state 8, outcome 1 and 30 damage to the rival.
		for (int i = 0; i < pattern.length; i += 2) {
			int icon = i;
			g.stepUntil("icon " + i, 200,
					() -> Math.abs((Short) field("ballFlightX") + GameConfig.stageTimes[icon] - 120) < 12);
			g.press(48 + pattern[i]);
		}
		assertEquals(8, p.currentState);
		assertEquals(1, p.outcome);
		untilState(55);
		assertEquals("the power punch", os - 30, o.score);
		untilState(41);

		// A box is set on the player's side (slot 1), facing dodge state 2 (key 52), with the flag
		// false so that it holds an item.
		g.stepUntil("item picked up", 300, () -> {
			if (p.currentState == 0) {
				play().cooldowns[1] = 30;
				play().cooldownFlags[1] = false;
				play().cooldownFaces[1] = true;
				g.canvas.keyPressed(52);
			}
			return p.itemSlot == p.fighterId;
		});
		// Key 50 throws the item: the player enters state 17 and the rival's hitFlashTimer is set
		// to 5. Five frames later the effect lands.
		g.stepUntil("item thrown", 300, () -> {
			if (p.currentState == 0) {
				g.canvas.keyPressed(50);
			}
			return p.itemSlot < 0;
		});
		assertEquals(17, p.currentState);
		assertEquals(5, o.hitFlashTimer);
		int before = o.score;
		g.step(5);
		assertEquals(0, o.hitFlashTimer);
		assertTrue("the item hits", before - o.score >= 30);
	}

	@Test
	public void strikeDamageAndKnockOut() throws Exception {
		mode(1);
		// State 52 comes before the bout. Zeroing the rival's chances keeps it from dodging,
		// guarding, countering or attacking.
		untilState(52);
		Fighter p = player();
		Fighter o = opponent();
		o.dodgeChance = o.guardChance = o.counterChance = o.attackChance = 0;
		untilState(41);
		// A landed punch does 20 - defense. It gives 6 power to the fighter hit and 3 to the
		// puncher.
		int damage = 20 - o.defense;
		int[] last = { o.score };
		boolean[] hit = { false };
		g.stepUntil("a punch lands", 600, () -> {
			hit[0] |= last[0] - o.score == damage;
			last[0] = o.score;
			if (!hit[0] && p.currentState == 0) {
				g.canvas.keyPressed(53);
			}
			return hit[0];
		});
		assertTrue(o.currentState == 6 || o.currentState == 7);
		assertEquals(6, o.power);
		assertEquals(3, p.power);

		// The rival is forced into guard (1) just before each punch. actionState 34 marks the
		// guarded hit, and health must not drop.
		g.stepUntil("a guarded punch", 600, () -> {
			if (o.actionState == 34) {
				return true;
			}
			last[0] = o.score;
			if (p.currentState == 0 && o.currentState == 0) {
				o.requestState((byte) 1);
				g.canvas.keyPressed(53);
			}
			return false;
		});
		assertEquals("a guard stops the punch", last[0], o.score);

		o.attackChance = 100;
		int[] mine = { p.score };
		hit[0] = false;
		g.stepUntil("the rival's punch", 600, () -> {
			// The rival's hit is recognised by a drop of comboHits - 10 in the player's health.
			hit[0] |= mine[0] - p.score == o.comboHits - 10;
			mine[0] = p.score;
			return hit[0];
		});
		o.attackChance = 0;

		// With health equal to one punch, the next landed punch knocks the rival out, leading to
		// 55 and then 51.
		o.score = damage;
		g.stepUntil("knock-out", 600, () -> {
			if (p.currentState == 0) {
				g.canvas.keyPressed(53);
			}
			return o.score < 1;
		});
		untilState(55);
		untilState(51);
		assertTrue(p.score > o.score);
	}

	@Test
	public void timeOver() throws Exception {
		mode(1);
		untilState(41);
		// Huge health rules out a knock-out, so the clock reaches zero in state 55 with both
		// fighters standing.
		player().score = player().maxHealth = 100000;
		opponent().score = opponent().maxHealth = 100000;
		g.stepUntil("time over", 4000, () -> play().currentState == 55 && (Integer) field("timeLeft") < 1);
		assertTrue(player().score > 0 && opponent().score > 0);
		untilState(51);
	}

	@Test
	public void pauseAndResume() throws Exception {
		mode(1);
		untilState(41);
		// Left softkey pauses into the menu (kstate -4) with inGame still true, and frameCounter
		// stops.
		g.press(-6);
		assertEquals(-4, BoxingCanvas.kstate);
		assertTrue(BoxingCanvas.inGame);
		int frame = play().frameCounter;
		g.step(30);
		assertEquals("the fight waits", frame, play().frameCounter);
		g.press(-2);
		g.press(-5);
		assertEquals("settings", 3, BoxingCanvas.kstate);
		g.press(-7);
		g.press(-2);
		g.press(-2);
		g.press(-5);
		assertEquals("help", 2, BoxingCanvas.kstate);
		g.press(-7);
		g.press(-1);
		g.press(-5);
		assertEquals("exit game?", BoxingCanvas.textWrapper.text);
		g.press(-5);
		assertEquals(-4, BoxingCanvas.kstate);
		g.press(-5);
		assertEquals("resume", -5, BoxingCanvas.kstate);
		assertEquals(41, play().currentState);
		g.step(5);
		assertTrue(play().frameCounter > frame);

		// Hiding and showing the display pauses into kstate -12, which asks for the left softkey.
		// Frames stay frozen until it is pressed.
		Display.getDisplay(g.midlet).setShown(false);
		Display.getDisplay(g.midlet).setShown(true);
		frame = play().frameCounter;
		g.step(5);
		assertEquals(-12, BoxingCanvas.kstate);
		assertEquals("press left softkey", BoxingCanvas.textWrapper.text);
		assertEquals(frame, play().frameCounter);
		g.press(-6);
		assertEquals(-5, BoxingCanvas.kstate);
		g.step(5);
		assertTrue(play().frameCounter > frame);

		// Quitting to the main menu this way also drops the battle, leaving play null.
		g.press(-6);
		for (int i = 0; i < 3; i++) {
			g.press(-2);
		}
		g.press(-5);
		assertEquals("back to main menu?", BoxingCanvas.textWrapper.text);
		g.press(-1);
		g.press(-5);
		g.stepUntil("main menu", 400, () -> BoxingCanvas.kstate == -4 && !BoxingCanvas.inGame);
		assertNull(g.canvas.play);
	}
}
