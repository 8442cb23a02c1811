/*
 * Tracks which frame of the current action to draw. start picks the action, update advances the
 * tick count and frame, and paint draws the frame with an optional shake offset. Frame timing
 * comes from SpriteBank.findFrame, so until init binds a bank, update only counts ticks and paint
 * draws nothing.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One fighter's animation: an action (rule) of one SpriteBank bank, advanced one tick per update.
 * The action key is the rule key; elapsed counts ticks since start and keeps counting after a
 * non-looping action ends on its last frame.
 */
public final class Sprite {
	public int elapsed;
	public int finishedFlag;
	public int animId;
	private short id;
	private SpriteBank bank;
	private int bankPos;
	private int rule;
	private int frame;
	private int endTick;
	private boolean loop = true;
	private boolean shakeX;
	private boolean shakeY;
	private int shakeAmount;
	private int shakeFrames;

	public Sprite(short bankId) {
		id = bankId;
	}

	// Binds the bank; the current action and its elapsed time are kept.
	public void init(SpriteBank b) {
		bank = b;
		bankPos = b.getBankIndex(id);
		resolve();
	}

	// The action ends one tick after the tick its last frame starts.
	private void resolve() {
		rule = bank.findIndex(bankPos, animId);
		int last = bank.getModuleCount(bankPos, rule) - 1;
		int t = 0;
		// Scans ticks until the last frame index is reached. For example, 8 frames stepping one
		// per tick reach frame 7 at t = 7, giving endTick 8.
		while (bank.findFrame(bankPos, rule, t) < last) {
			t++;
		}
		endTick = t + 1;
		frame = bank.findFrame(bankPos, rule, elapsed);
	}

	public void start(int action, boolean loop) {
		animId = action;
		this.loop = loop;
		elapsed = 0;
		finishedFlag = 0;
		if (bank != null) {
			resolve();
		}
	}

	public void update() {
		elapsed++;
		if (bank == null) {
			return;
		}
		// Looping actions restart at tick 0. Others only raise finishedFlag, and elapsed keeps
		// growing.
		if (elapsed >= endTick) {
			if (loop) {
				elapsed = 0;
			} else {
				finishedFlag = 1;
			}
		}
		// Past the last threshold findFrame keeps returning the last frame.
		frame = bank.findFrame(bankPos, rule, elapsed);
	}

	public void paint(Graphics g, int x, int y) {
		if (bank == null) {
			return;
		}
		if (shakeFrames > 0) {
			int dx = shakeX ? shakeAmount : 0;
			int dy = shakeY ? shakeAmount : 0;
			// Odd counts flip dx and even counts flip dy, so the image jumps back and forth.
			// shakeFrames counts paints, not updates.
			if ((shakeFrames & 1) == 1) {
				dx = -dx;
			} else {
				dy = -dy;
			}
			x += dx;
			y += dy;
			shakeFrames--;
		}
		bank.drawSprite(g, x, y, bankPos, rule, frame);
	}

	// Hit jitter for the next paints; the animation itself keeps running.
	public void configure(boolean shakeX, boolean shakeY, int amount, int frames) {
		this.shakeX = shakeX;
		this.shakeY = shakeY;
		shakeAmount = amount;
		shakeFrames = frames;
	}

	public void release() {
		bank = null;
	}
}
