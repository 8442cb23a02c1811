/**
 * One boxer's state machine. BattleCanvas reads and writes the fields directly and decides
 * damage, hits and AI; this class keeps the state, its timers and the sprite action in step.
 * The sprite action key is the state number; only idle (0) and knocked down (9) loop.
 */
public final class Fighter {
	public byte currentState;
	public byte actionState;
	/**
	 * Counts down once per update. While it is above zero, requestState refuses states 1..5 and
	 * update will not send a timed state back to idle.
	 */
	public int stateTimer;
	/**
	 * Keeps the length that enterState armed, since stateTimer itself runs down to zero.
	 */
	public int stateDuration;
	public int moveLock;
	/**
	 * Updates left until battle.applyHitEffect runs for this fighter; zero means nothing is
	 * pending.
	 */
	public int hitFlashTimer;
	/**
	 * Dodge frame counter, 0..9. Every enter resets it.
	 */
	public int animTimer;
	public byte locked;
	public int power;
	// health, 0..maxHealth
	public int score;
	public int maxHealth;
	public int combo;
	public short comboHits;
	public short defense;
	public int dodgeChance;
	public int guardChance;
	public int counterChance;
	public int attackChance;
	public byte fighterId;
	/**
	 * -1 means no item. A picked-up box sets it to this fighter's own fighterId.
	 */
	public byte itemSlot = -1;
	public byte lastItem = -1;
	public byte rivalAction = -1;
	/**
	 * -1 means idle. Any other value counts up once per update and drops back to -1 on reaching
	 * 12, so starting at 0 lasts 12 updates.
	 */
	public int itemTargetSlot = -1;
	public int hitCount;
	public int outcome;
	public boolean dodging;
	public boolean isPlayer;
	public Sprite sprite;
	private BattleCanvas battle;
	/**
	 * Countdown that clears actionState when it reaches zero. A zero timer leaves actionState held
	 * until something else changes it.
	 */
	private int actionTimer;

	public Fighter(BoxingCanvas canvas, BattleCanvas battle) {
		this.battle = battle;
	}

	/**
	 * Always restarts the sprite and animTimer, so entering the current state again replays its
	 * animation. locked is recomputed on every call, so entering any state other than 2 or 3 ends
	 * a dodge.
	 */
	private void enter(byte s) {
		currentState = s;
		animTimer = 0;
		// locked marks a dodge in progress
		locked = (byte) (s == 2 || s == 3 ? 1 : 0);
		// Only state 8 clears the action and its timer. Each entry into 9 adds to hitCount, and
		// requestState filters out repeated requests. State 14 clears combo.
		if (s == 8) {
			actionState = 0;
			actionTimer = 0;
		} else if (s == 9) {
			hitCount++;
		} else if (s == 14) {
			combo = 0;
		}
		sprite.start(s, s == 0 || s == 9);
	}

	/**
	 * Guard, dodges and punches (1..5) start only from idle or guard, with no lock and no dodge
	 * running. Every other state is imposed and always taken. Asking again for the state already
	 * shown does nothing.
	 */
	public void requestState(byte s) {
		// The state number alone is not enough. If the sprite shows another action, the state is
		// entered again to bring the two back in step.
		if (s == currentState && sprite.animId == s) {
			return;
		}
		// currentState > 1 refuses a move from any state except idle (0) and guard (1). This lets
		// a punch follow a guard.
		if (s >= 1 && s <= 5 && (stateTimer > 0 || locked != 0 || currentState > 1)) {
			return;
		}
		enter(s);
	}

	/**
	 * Entered unconditionally, then held. For those frames, update keeps the fighter in the state
	 * and requestState refuses moves. A value of 0 gives no hold.
	 */
	public void enterState(byte s, int frames) {
		enter(s);
		stateTimer = frames;
		stateDuration = frames;
	}

	public void setAction(byte a) {
		actionState = a;
		// Action 33 lasts 20 updates; every other action lasts 5.
		actionTimer = a == 33 ? 20 : 5;
	}

	// n is in units of about one second (14 ticks).
	public void setActionFor(byte a, int n) {
		actionState = a;
		// For example, n = 1 holds the action for 14 updates, and n = 3 holds it for 42.
		actionTimer = n * 14;
	}

	public void update() {
		if (itemTargetSlot >= 0) {
			itemTargetSlot++;
			if (itemTargetSlot >= 12) {
				itemTargetSlot = -1;
			}
		}
		// The thrown item reaches this fighter when the timer runs out.
		if (hitFlashTimer > 0) {
			hitFlashTimer--;
			if (hitFlashTimer == 0) {
				battle.applyHitEffect(isPlayer);
			}
		}
		if (stateTimer > 0) {
			stateTimer--;
		}
		if (moveLock > 0) {
			moveLock--;
		}
		if (actionTimer > 0) {
			actionTimer--;
			if (actionTimer == 0) {
				actionState = 0;
			}
		}
		// A dodge ends by time alone, ignoring stateTimer and the sprite: animTimer climbs 0..9
		// and the tenth update enters idle.
		if (currentState == 2 || currentState == 3) {
			// At the widest point of the dodge the box or medicine on that side is picked up.
			int i = isPlayer ? 1 : 0;
			// The player checks slot 1 and the opponent checks slot 0. The pickup needs an active
			// cooldown, and cooldownFaces must match the dodge side, where state 2 counts as true.
			if (animTimer == 4 && battle.cooldowns[i] > 0 && battle.cooldownFaces[i] == (currentState == 2)) {
				battle.cooldowns[i] = 0;
				if (battle.cooldownFlags[i]) {
					// Heals a fifth of maxHealth, capped at the maximum. For example, maxHealth
					// 125 adds 25.
					score += maxHealth / 5;
					if (score > maxHealth) {
						score = maxHealth;
					}
					// Taking medicine also empties this side's power in the battle.
					if (isPlayer) {
						battle.playerPower = 0;
					} else {
						battle.opponentPower = 0;
					}
				} else {
					// Otherwise the box gives the fighter's own item.
					itemSlot = fighterId;
				}
			}
			if (animTimer < 9) {
				animTimer++;
			} else {
				enter((byte) 0);
			}
		} else if (currentState != 0 && currentState != 9 && currentState != 15 && stateTimer == 0
				&& sprite.finishedFlag == 1) {
			enter((byte) 0);
		}
	}

	/**
	 * Capped at 60 with no lower bound. For example, 55 + 6 gives 60.
	 */
	public void addPower(int n) {
		power += n;
		if (power > 60) {
			power = 60;
		}
	}

	/**
	 * Clears the bout state but not score, maxHealth, the chances, fighterId or the sprite. The
	 * sprite is not restarted, so it keeps its current action until the next enter.
	 */
	public void reset() {
		currentState = 0;
		actionState = 0;
		actionTimer = 0;
		stateTimer = 0;
		stateDuration = 0;
		moveLock = 0;
		hitFlashTimer = 0;
		animTimer = 0;
		locked = 0;
		itemSlot = -1;
		itemTargetSlot = -1;
		lastItem = -1;
		rivalAction = -1;
		power = 0;
		combo = 0;
		hitCount = 0;
		outcome = 0;
		dodging = false;
	}

	public void release() {
		sprite = null;
		battle = null;
	}
}
