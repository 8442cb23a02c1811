/*
 * Runs the menu side of a boxing game on a MIDP canvas whose own thread steps a fixed-rate loop.
 * Each pass drains queued key presses, runs the exit action of the current screen and the entry
 * action of a newly requested one, advances that screen, then repaints and waits out the frame.
 * Screens are numbered states; processKeys, updateGame and paint each switch on kstate to pick the
 * key handler, the per-frame update and the drawer. Handlers only write requestedState, which
 * updateState applies later in the same pass. While kstate is -5 the fight runs inside the
 * BattleCanvas held in play. Settings, career progress and an eight-row high-score table persist
 * in storage records 1 to 4, and a block wipe built from wipeCellGroups and cellUncovered covers
 * and uncovers the screen between the title and the menu.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable so the constructor can start a thread on the canvas itself; run is the game loop and
 * keeps going until running is set false.
 */
public class BoxingCanvas extends Canvas
		implements Runnable {
	static StringBuffer strbuf;
	/**
	 * Written by the sound prompt, the volume screen and the resume handler; showSoundPrompt
	 * clears it each time a sound or resume prompt is entered.
	 */
	static boolean soundOn = false;
	/**
	 * Bitmap font behind drawTextLine; its glyphs are loaded once by loadFontGlyphs in the
	 * constructor, so it must exist before any text is drawn.
	 */
	static BitmapFont font;
	/**
	 * Opened under the name "Boxing" by loadSettings. Record 1 holds the 60-byte progress block
	 * from saveData, records 2 and 3 the comma-separated high-score names and values, and record 4
	 * the player name.
	 */
	private static RecordStore storage;
	/**
	 * Current screen state read by processKeys, updateGame and paint; it starts at -1 so the first
	 * updateState sees a difference and enters the splash state -13.
	 */
	static byte kstate;
	/**
	 * Eleven groups of cell indices for the block wipe, one group covered or uncovered per
	 * transition frame; each group holds cells/9 slots, so the 192 cells of a 240x320 screen give
	 * 21 slots per group and 231 in all.
	 */
	private static short[][] wipeCellGroups;
	/**
	 * One wrapper shared by every text screen; each entry action resets its size, text and font
	 * before the screen draws, so a screen must not rely on text left by another.
	 */
	static TextWrapper textWrapper;
	/**
	 * UI images loaded in the constructor from GameConfig.uiImageNames: index 0 is drawn by
	 * drawSoftKey, 2 by drawLoading, 3 by drawCornerIcon, 4 backs borderTiles and 5 holds the
	 * volume bar pieces.
	 */
	static Image[] uiimgs;
	static ImageLoader loader;
	private static long frameStartTime;
	/**
	 * One flag per 20x20 screen cell, row by row; during the wipe every cell whose flag is false
	 * is painted black.
	 */
	private static boolean[] cellUncovered;
	/**
	 * Target state written by key handlers and per-frame updates; updateState runs its entry
	 * action once it differs from kstate.
	 */
	static byte requestedState;
	/**
	 * Created by initIntro; until then randomInt returns 0.
	 */
	private static Random rand;
	/**
	 * True from startGame until resetGame or a confirmed return to the main menu; it switches the
	 * main list to the pause items and the label lookup to the in-game table.
	 */
	static boolean inGame;
	// added to the cursor position when the main menu item is resolved
	private static byte menuOffset = 1;
	/**
	 * Volume from 0 to 5, changed one step at a time on the volume screen and saved in byte 0 of
	 * the progress record.
	 */
	static byte volumeLevel = 2;
	/**
	 * Size in pixels of one glyph in the wordImage sheet, used for the typed name and for the name
	 * cursor box.
	 */
	private static byte smallGlyphWidth = 7;
	private static byte smallGlyphHeight = 10;
	/**
	 * A value of 0 makes the confirm prompt ask about returning to the main menu, and any other
	 * value asks about exiting; handleKeyAction branches on it when Yes is chosen in a fight.
	 */
	public byte exitPromptMode;
	byte gameMode;
	/**
	 * Frame counter reset to 0 on every state entry; states use it differently, as the step number
	 * while loading, the reveal delay in the career intro, or an animation clock elsewhere.
	 */
	int stateTicks;
	/**
	 * Rank that the last recorded score beat, saved in byte 56; recordHighscore uses it on the
	 * next call to overwrite the same entry.
	 */
	byte highscoreRank;
	private int lastTypedKey;
	/**
	 * Position and width of the intro logo, set by initIntro and used to clip the reveal and to
	 * place the speckles.
	 */
	int logoY;
	int logoX;
	/**
	 * Position in opponentOrder of the next career opponent; saved in byte 41 and compared with
	 * the stage table length to find the final bout.
	 */
	byte opponentIndex;
	int logoWidth;
	/**
	 * Pixel width of the stamp overlay on fighter select. A value of 0 means no stamp. Any
	 * positive value means the reveal is running, which blocks handleCareerKey until
	 * updateCountdown or a state change resets it.
	 */
	private int stampRevealWidth;
	/**
	 * One-based insert position in playerName, so 1 is before the first character and length+1 is
	 * after the last; limited to maxNameLength.
	 */
	private byte nameCursor;
	int xjgs;
	/**
	 * Full-size fighter images, one per GameConfig.characterNames entry, cut into frames by
	 * portraitStrips.
	 */
	private Image[] menu;
	int speckleHeight;
	/**
	 * X of the intro reveal edge, advanced by scrollSpeed each frame until it passes the logo's
	 * right edge.
	 */
	int scrollX;
	/**
	 * Per-band widths of the intro speckle bands, all widened together as the reveal advances.
	 */
	byte[] speckleWidths;
	/**
	 * Count of career opponents already flashed past in the state 7 reveal.
	 */
	byte revealIndex;
	/**
	 * Fighter chosen for the current career, saved in byte 40 and put back into playMan[0] when a
	 * saved career is continued.
	 */
	byte careerFighter;
	private byte textPage;
	/**
	 * Four speckle colours; drawSpeckles gives band 0 the first, bands 1 to 3 a random pick from
	 * neighbouring pairs, and later bands the last.
	 */
	int[] speckleColors;
	/**
	 * Frame counter shared by the splash logos and the end of the intro wipe, reset by
	 * resetBackTimer.
	 */
	int splashFrames;
	private int centerX;
	/**
	 * Which character of the current key's group is pending; pressing the same key again moves to
	 * the next one and wraps to 0.
	 */
	private int keyCharIndex;
	/**
	 * Counts every frame and wraps after 60000; the bounce of the selected menu row and of the
	 * Yes/No answers is read from it.
	 */
	private int gameTick;
	/**
	 * Which pick is being made: 0 for the first fighter, 1 for the second in team battle; it
	 * indexes playMan.
	 */
	byte pickingPlayer;
	/**
	 * Label images indexed like GameConfig.mainMenuItems, filled one per loading frame by
	 * loadCutImage; a null slot makes drawLabelImage fall back to bitmap text.
	 */
	private Image[] templates;
	/**
	 * Rank returned by the previous recordHighscore call, saved in byte 57.
	 */
	byte previousHighscoreRank;
	private int screenWidth;
	byte speckleBands;
	/**
	 * requestedState saved by hideNotify and restored when the resume prompt is confirmed.
	 */
	byte stateBeforePause;
	/**
	 * Set on the first hide and cleared only by key 7 in handleFightKey; while it is set,
	 * updateState re-enters the requested state every frame and the confirm dialog hides its
	 * answers.
	 */
	boolean awaitingResume;
	/**
	 * X of the two banner copies on the main menu, kept 233 pixels apart so one follows the other
	 * as both scroll left.
	 */
	int secondBannerX;
	int firstBannerX;
	private int screenHeight;
	boolean running;
	/**
	 * Shared cursor whose meaning depends on the screen: menu row, fighter index, Yes (0) or No
	 * (1), or the name row, where 1 is the only row that edits playerName. Many entry actions
	 * reset it.
	 */
	byte cursorPos;
	/**
	 * Per-fighter icons in 13-pixel frames, drawn beside the fighter name.
	 */
	private ImageStrip iconStrip;
	/**
	 * Pixels the intro reveal edge moves per frame, growing to at most 8.
	 */
	int scrollSpeed;
	public byte menuPage;
	/**
	 * Frames since the last letter key on name entry; after more than 10 the pending character is
	 * committed and the next key inserts rather than replaces.
	 */
	private int idleFrames;
	/**
	 * Set while the canvas is hidden; run skips all frame work until showNotify or resume clears
	 * it.
	 */
	boolean hidden;
	/**
	 * Where the loading screen leads once done (0 to 5). The values 3 and 4 also skip releasing
	 * the battle and muting in resetGame, releasing assets in startGame, the career image reload
	 * in loadFighterAssets, and the sound restart in updateLoading and handleFightKey.
	 */
	byte loadDestination;
	/**
	 * Shuffled opponent order for the running career, saved from byte 46 on; null means no career
	 * is in progress, which sends "continue" to a new career instead.
	 */
	byte[] opponentOrder;
	private int keyQueueIndex;
	/**
	 * One row per number key 10 to 19: the first index into GameConfig.keyChars and the highest
	 * extra offset a repeated press may reach.
	 */
	private byte[][] keyGroups;
	/**
	 * Number of key events queued since the last processKeys; keyPressed stops adding at 5.
	 */
	private int queuedKeyCount;
	private Image cachedImage;
	byte unlockLevel;
	public Image wordImage;
	/**
	 * Character chosen by the current key but not yet committed to playerName; a space means none.
	 */
	private char pendingChar;
	Image splashLogo;
	/**
	 * State that the confirm prompt and the info screens return to, captured from kstate before
	 * they open.
	 */
	public byte returnState;
	/**
	 * Set when the menu should reapply the volume and drop the title images; tickAndReload
	 * consumes it on the menu's second frame outside a fight.
	 */
	boolean backtostart;
	/**
	 * Number of loading steps, set by resetGame to the character count plus the text sprite count
	 * plus 4; drawLoading fills the bar in proportion to stateTicks over it.
	 */
	int loadStepCount;
	/**
	 * Block wipe counter read by drawTransition: 12 down to 1 cover, 0 fills, and -1 to -11
	 * uncover; values below -11 mean idle.
	 */
	public int transitionTimer;
	boolean spareFlag;
	/**
	 * Animated portraits, one per fighter; slots 5 to 7 are rebuilt on each fighter select so
	 * their locked or unlocked form can change.
	 */
	private ImageStrip[] portraitStrips;
	Image introLogo;
	private Image iconImage;
	/**
	 * Career stage from 0 to 2, indexing GameConfig.frameIndexTable and statLabels; saved in byte
	 * 42.
	 */
	byte stageIndex;
	int speckleCount;
	private int screenCenterY;
	/**
	 * Battle canvas created by startGame and released by resetGame unless loadDestination is 3 or
	 * 4.
	 */
	BattleCanvas play;
	/**
	 * Saved in bytes 3 and 44; at 2 or above, team battle lets the cursor reach fighter 7.
	 */
	byte teamUnlockLevel;
	/**
	 * Minimum frame time in milliseconds that run waits for before its extra 10 ms sleep.
	 */
	int frameDelay = 70;
	/**
	 * Player-side fighters: index 0 is the single or first pick, index 1 the second pick in team
	 * battle.
	 */
	byte[] playMan = {2, 1};
	/**
	 * Opponent fighters, filled by random picks, by assignRoles or from the career order.
	 */
	byte[] opponentPick = {1, 2};
	/**
	 * Names matching highScores row for row; swapScores moves both together so they stay aligned.
	 */
	String[] namelist = {"???", "???", "???", "???", "???", "???", "???", "???"};
	/**
	 * Comma-separated names and scores with each field followed by a comma, as written by saveData
	 * and consumed field by field in loadSaveData.
	 */
	private String highScoreNamesCsv = "";
	private String highScoresCsv = "";
	/**
	 * Eight scores kept in descending order by sortScores.
	 */
	int[] highScores = {0, 0, 0, 0, 0, 0, 0, 0};

	public int[] sinPerDegreeTable = {
			0, 17, 35, 52, 70, 87,
			105, 122, 139, 156, 174, 191,
			208, 225, 242, 259, 276, 292,
			309, 326
	};
	/**
	 * Nineteen values from 0 to 1000 spanning a quarter cycle; sinLookup mirrors and negates them
	 * to cover indices 0 to 71.
	 */
	public int[] sinQuarterTable = {
			0, 87, 174, 259, 342, 423, 500, 574,
			643, 707, 766, 819, 866, 906, 940, 966, 985, 996, 1000
	};
	String playerName = "QQQ";
	/**
	 * Longest name accepted; typing commits and cursor moves stop at this length.
	 */
	private final byte maxNameLength;
	/**
	 * Queue of up to five key events, each holding a flag of 1 and the code from
	 * KeyCodes.mapKeyCode; filled on the event thread by keyPressed and drained by processKeys.
	 */
	private int[][] keyStrings;
	/**
	 * Replaced with a new instance on hide, so code must read the field again rather than keep an
	 * old reference.
	 */
	SoundPlayer soundPlayer;
	/**
	 * Sprite sheets from GameConfig.uiSpriteNames: index 0 is the title footer, 1 the menu banner
	 * and avatar frames, 2 the avatar box, 3 the title centre and 4 the stamp with two 37-pixel
	 * frames. They are released before a fight and reloaded during loading.
	 */
	private Image[] uiSpriteImages;
	/**
	 * Fighter avatars in 29-pixel frames, indexed by fighter.
	 */
	private ImageStrip fighterAvatarStrip;
	/**
	 * Border corner tiles in 7-pixel frames, used by drawFrame.
	 */
	private ImageStrip borderTiles;
	Image titleImage;
	Image titleBackground;
	Image menubg;

	/**
	 * Builds every field before starting the loop thread, so the thread starts only after all of
	 * the setup below is done.
	 */
	public BoxingCanvas() {
		maxNameLength = 8;
		setFullScreenMode(true);
		// Screen size must be set first: cellUncovered, textWrapper and all layout use it.
		setScreenSize();
		// Restores the saved volume, unlocks, career and scores before anything reads them.
		loadSettings();
		loader = new ImageLoader();
		// kstate -1 differs from requestedState -13, so the first updateState enters the splash
		// screen.
		kstate = -1;
		requestedState = -13;
		inGame = false;
		keyStrings = new int[5][2];
		soundPlayer = new SoundPlayer(9);
		// One cell per 20x20 block: 240/20 * 320/20 = 12 * 16 = 192 cells.
		cellUncovered = new boolean[screenWidth / 20 * (screenHeight / 20)];
		// 192 / 9 gives 21 slots per group, so the eleven groups hold 231 slots for 192 cells.
		int ksize = cellUncovered.length / 9;
		wipeCellGroups = new short[11][];
		int count = wipeCellGroups.length;
		for (int i = 0; i < count; i++)
			wipeCellGroups[i] = new short[ksize];
		font = new BitmapFont();
		textWrapper = new TextWrapper(this, screenWidth, screenHeight);
		// Glyph loading needs both font and loader, so it follows their creation.
		loadFontGlyphs();
		uiSpriteImages = new Image[GameConfig.uiSpriteNames.length];
		uiimgs = new Image[GameConfig.uiImageNames.length];
		count = GameConfig.uiSpriteNames.length;
		for (int j = 0; j < count; j++)
			uiSpriteImages[j] = loader.loadImage(GameConfig.uiSpriteNames[j]);

		count = GameConfig.uiImageNames.length;
		for (int l = 0; l < count; l++)
			uiimgs[l] = loader.loadImage(GameConfig.uiImageNames[l]);

		// Built from the images loaded just above; these strips and the title images stay until
		// releaseAll or releaseAssets drops them.
		fighterAvatarStrip = new ImageStrip(uiSpriteImages[1], 29);
		borderTiles = new ImageStrip(uiimgs[4], 7);
		titleImage = loader.loadImage("biaoti");
		titleBackground = loader.loadImage("bg");
		menubg = loader.loadImage("menubg");
		// resume sets running before the thread starts, so run's loop is entered at once.
		resume();
		(new Thread(this)).start();
	}

	public static void log(String s) {
	}

	/**
	 * Draws the about pages for state 1 on the menu background, with page arrows only when the
	 * text spans more than one page; stateTicks wraps at 60000 here.
	 */
	private void drawListScreen(Graphics g) {
		stateTicks++;
		if (stateTicks > 60000)
			stateTicks = 0;
		g.drawImage(menubg, 0, 0, 20);
		drawFrame(g, 10, 15, screenWidth - 20, screenHeight - 54);
		textWrapper.drawPageCentered(g, 10, 25, 0xffffff, textPage);
		if (textWrapper.getPageCount() > 1) {
			drawCornerIcon(g, centerX - 11 - 10, screenHeight - 30, 2);
			drawCornerIcon(g, centerX + 10, screenHeight - 30, 3);
		}
		drawSoftKey(g, "Back", 2);
	}

	/**
	 * Shows three logo images in turn, loading the next one at frames 0, 10 and 20. It asks for
	 * the intro state -9 when an image fails to load or after frame 30. Its return value is -1 in
	 * every path.
	 */
	private int updateSplash() {
		if (splashFrames == 0)
			splashLogo = loader.loadImage("Logo1");
		else if (splashFrames == 10)
			splashLogo = loader.loadImage("Logo2");
		else if (splashFrames == 20)
			splashLogo = loader.loadImage("Logo3");
		if (splashLogo == null || splashFrames > 30)
			requestedState = -9;
		splashFrames++;
		return -1;
	}

	/**
	 * Keys for state 9, the mode description: 3 goes back to the menu, 4/14 and 6/16 page
	 * backwards and forwards with wrap, and 5, 7 and 15 start the mode chosen on the mode list,
	 * whose index is still in cursorPos.
	 */
	private void handleSelectKey(int key) {
		switch (key) {
			default:
				break;

			case 3: // '\003'
				requestedState = -4;
				break;

			case 4: // '\004'
			case 14: // '\016'
				// Adding count-1 and taking the remainder steps back with wrap: with 3 pages, page
				// 0 becomes (0+2)%3 = 2.
				textPage = (byte) ((textPage + (textWrapper.getPageCount() - 1)) % textWrapper
						.getPageCount());
				break;

			case 6: // '\006'
			case 16: // '\020'
				textPage = (byte) ((textPage + 1) % textWrapper.getPageCount());
				break;

			case 5: // '\005'
			case 7: // '\007'
			case 15: // '\017'
				switch (cursorPos) {
					// Modes 1 and 3 give the player a random fighter from 0 to 6 and redraw the
					// opponent until it differs, then go straight to the fight.
					case 1: // '\001'
						playMan[0] = (byte) (randomInt(7));
						opponentPick[0] = (byte) (randomInt(7));
						for (; opponentPick[0] == playMan[0]; opponentPick[0] = (byte) (randomInt(7)))
							;
						requestedState = -5;
						break;

					case 3: // '\003'
						playMan[0] = (byte) (randomInt(7));
						opponentPick[0] = (byte) (randomInt(7));
						for (; opponentPick[0] == playMan[0]; opponentPick[0] = (byte) (randomInt(7)))
							;
						requestedState = -5;
						break;

					// Team battle goes to fighter select for the first of two picks.
					case 2: // '\002'
						pickingPlayer = 0;
						requestedState = 6;
						menuPage = 0;
						cursorPos = 0;
						break;

					// Career resumes through the continue list when a saved opponent order exists;
					// otherwise it starts with name entry.
					case 0: // '\0'
						if (opponentOrder != null) {
							cursorPos = 0;
							menuPage = 5;
							requestedState = -4;
						} else {
							requestedState = -11;
						}
						break;
				}
				break;
		}
	}

	/**
	 * Draws the eight high-score rows for state 4: rank, name and score on rows 16 pixels apart
	 * starting at y 50, with the score near the right edge.
	 */
	private void drawHighscores(Graphics g) {
		g.drawImage(menubg, 0, 0, 0);
		drawFrame(g, 20, 20, screenWidth - 40, screenHeight - 53);
		g.setClip(0, 0, screenWidth, screenHeight);
		drawLabelImage(g, "highscore", centerX, 3 + 25, 17, 1);
		for (int i = 0; i < 8; i++) {
			drawTextLine(g, i + 1 + "", 15 + 20, i * 16 + 45 + 5, 1, 0);
			drawTextLine(g, namelist[i], (15 + 20) + 50, i * 16 + 45 + 5, 1, 0);
			drawTextLine(g, highScores[i] + "", screenWidth - 20 - 15 - 10,
					i * 16 + 45 + 5, 1, 0);
		}

		drawSoftKey(g, "Back", 2);
	}

	/**
	 * Draws name entry for state -11: the typed name in the small glyph font and, at the insert
	 * point, either a blinking 2-pixel cursor or a black box holding the pending character. With
	 * centerX 120 and nameCursor 1 the cursor sits at x 120-40-7+7-2 = 78, one pixel left of the
	 * first glyph at 79.
	 */
	private void drawNameEntry(Graphics g) {
		drawBackgroundCentered(g);
		drawFrame(g, 10, 15, screenWidth - 20, screenHeight - 54);
		textWrapper.drawPage(g, 15, 25, 0xffffff, textPage);
		byte word = 40;
		drawTextLine(g, "Input Name: ", centerX, 50, 3, 0);
		byte yOffset = 72;
		drawSmallText(g, playerName, centerX - word - 1, yOffset,
				cursorPos != 1 ? 1 : 0);
		if (nameCursor <= 8) {
			if (pendingChar == ' ') {
				g.setColor(0);
				// blinking text cursor
				if (idleFrames / 2 % 2 == 0) {
					g.setClip(centerX - word - smallGlyphWidth + nameCursor * smallGlyphWidth
							- 2, (cursorPos - 1) * 25 + 71, 2, smallGlyphHeight + 1);
					g.fillRect(centerX - word - smallGlyphWidth + nameCursor
							* smallGlyphWidth - 2, (cursorPos - 1) * 25 + 71, 2, smallGlyphHeight
							+ 1);
				}
			} else {
				g.setColor(0);
				g.setClip(centerX - word - smallGlyphWidth + nameCursor * smallGlyphWidth
						- 2, (cursorPos - 1) * 25 + 71, smallGlyphWidth + 2, smallGlyphHeight + 1);
				g.fillRect(centerX - word - smallGlyphWidth + nameCursor * smallGlyphWidth
						- 2, (cursorPos - 1) * 25 + 71, smallGlyphWidth + 2, smallGlyphHeight + 1);
				drawSmallText(g, String.valueOf(pendingChar), (centerX - word - smallGlyphWidth)
						- 1 + nameCursor * smallGlyphWidth, (cursorPos - 1) * 25 + 72, 1);
			}
		}
		drawSoftKey(g, "Select", 1);
		drawSoftKey(g, "Back", 2);
	}

	/**
	 * Returns a permutation of 0..c-1. It starts from the identity and, for each slot from the
	 * last down to index 1, swaps it with a slot drawn by randomInt(c-2), that is from 0 to c-3.
	 * The first loop writes list[0] before testing, so c must be at least 1.
	 */
	private int[] shuffledIndices(int c) {
		int list[] = new int[c];
		int i = 0;
		do {
			list[i] = i;
		} while (++i < c);

		int t = 0;
		do {
			int rmi = randomInt(c - 2);
			int lst = list[c - t - 1];
			list[c - t - 1] = list[rmi];
			list[rmi] = lst;
			t++;
		} while (t < c - 1);

		return list;
	}

	/**
	 * Entry action for name entry: clears the name, installs the key-to-character table and glyph
	 * sheet that handleNameKey and drawSmallText need, and puts the cursor before the first
	 * character.
	 */
	private void enterCareerMode() {
		playerName = "";
		// first character index and number of extra characters per number key
		byte list[][] = {
				{
						0, 0
				}, {
				1, 0
		}, {
				2, 3
		}, {
				6, 3
		}, {
				10, 3
		}, {
				14, 3
		}, {
				18, 3
		}, {
				22, 4
		}, {
				27, 3
		}, {
				31, 4
		}
		};
		// Row n serves key 10+n; key 12 uses row {2, 3}, so repeated presses cycle through
		// keyChars[2] to keyChars[5].
		keyGroups = list;
		wordImage = loader.loadImage("/word0");
		pendingChar = ' ';
		cursorPos = 1;
		nameCursor = 1;
		textPage = 0;
		// Text box sized to the frame that drawNameEntry draws.
		textWrapper.setSize(screenWidth - 30, screenHeight - 54 - 10);
		textWrapper.setText(GameText.MODE_DESCRIPTIONS[gameMode]);
		textWrapper.setText("-|-career mode/n/n/n");
		textWrapper.setFont(Font.getFont(64, 0, 8));
	}

	private void releaseResources() {
	}

	/**
	 * Press-any-key handler: any mapped key other than -1 starts the wipe at 12, but only while no
	 * wipe is running.
	 */
	private void updateKeyTransition(int key) {
		if (transitionTimer < -11 && key != -1)
			transitionTimer = 12;
	}

	/**
	 * Draws state -3: a plain screen with "Loading..." and a 152-pixel bar centred horizontally,
	 * at (240-152)/2 = 44 on a 240-wide screen.
	 */
	private void drawLoading(Graphics g) {
		int i1 = centerX;
		int rowY = screenCenterY - 19;
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(16776885);
		g.fillRect(0, 0, screenWidth, screenHeight);
		drawTextLine(g, "Loading...", i1, rowY, 1, 0);
		int width = 152;
		i1 = (screenWidth - width) / 2;
		rowY += 20;
		// The bar is revealed by clipping: width 152*stateTicks/loadStepCount pixels.
		g.setClip(i1, rowY, (stateTicks * width) / loadStepCount, 50);
		g.drawImage(uiimgs[2], i1, rowY, 20);
	}

	/**
	 * Per-frame update of fighter select (state 6). Once a pick starts the stamp, it widens by 3
	 * pixels a frame. When it passes half the stamp image width, the pick is stored in
	 * playMan[pickingPlayer] and the mode decides what follows.
	 */
	private void updateCountdown() {
		stateTicks++;
		if (stampRevealWidth > 0)
			stampRevealWidth += 3;
		if (stampRevealWidth > uiSpriteImages[4].getWidth() / 2) {
			stampRevealWidth = 0;
			playMan[pickingPlayer] = cursorPos;
			switch (gameMode) {
				default:
					break;

				// Career stores the fighter and moves on to the opponent reveal, state 7.
				case 0: // '\0'
					careerFighter = cursorPos;
					requestedState = 7;
					break;

				// Team battle: the first pick only advances to the second. The second counts only
				// when it differs from the first; otherwise the stamp resets and the player picks
				// again. After both picks, assignRoles fills the opponents and the fight starts.
				case 2: // '\002'
					if (pickingPlayer == 0) {
						pickingPlayer++;
						break;
					}
					if (cursorPos != playMan[0]) {
						pickingPlayer++;
						if (pickingPlayer >= playMan.length) {
							assignRoles();
							requestedState = -5;
							// Keeps the width past the threshold so the stamp stays fully drawn
							// until the state changes.
							stampRevealWidth = uiSpriteImages[4].getWidth() / 2 + 2;
						}
					}
					break;
			}
		}
	}

	/**
	 * Keys for the sound prompt (state -8): confirming Yes (cursor 0) turns sound on at level 2
	 * and plays on channel 0, while No sets level 0. Both continue to the press-any-key title,
	 * state -2.
	 */
	private void handleSoundKey(int key) {
		switch (key) {
			default:
				break;

			case 5: // '\005'
			case 7: // '\007'
			case 15: // '\017'
				if (cursorPos == 0) {
					soundOn = true;
					volumeLevel = 2;
					soundPlayer.setChannel(0);
					soundPlayer.setVolume(volumeLevel);
					soundPlayer.play(-1);
				} else {
					soundOn = false;
					volumeLevel = 0;
				}
				requestedState = -2;
				cursorPos = 0;
				break;

			// Any of these four keys toggles between Yes and No, since the cursor only takes 0 and
			// 1 here.
			case 2: // '\002'
			case 8: // '\b'
			case 12: // '\f'
			case 18: // '\022'
				cursorPos++;
				if (cursorPos > 1)
					cursorPos = 0;
				break;
		}
	}

	/**
	 * Anchor 3 is HCENTER|VCENTER, so the background is centred on the screen.
	 */
	private void drawBackgroundCentered(Graphics g) {
		g.drawImage(menubg, centerX, screenCenterY, 3);
	}

	/**
	 * Entry for the career reveal, state 7, run before loadFighterAssets reloads the portraits.
	 */
	private void resetRoundState() {
		stateTicks = 0;
		stampRevealWidth = 0;
		revealIndex = 0;
		cursorPos = 0;
	}

	/**
	 * Keys for name entry: back, cursor moves, confirm, multi-tap letters on keys 10 to 19, and
	 * delete on 38.
	 */
	private void handleNameKey(int key) {
		switch (key) {
			default:
				break;

			// Back returns to the mode list; with text before the cursor it first deletes one
			// character.
			case 3: // '\003'
				if (nameCursor == 1) {
					menuPage = 3;
					requestedState = -4;
					cursorPos = 0;
					break;
				}
				deleteChar();
				menuPage = 3;
				requestedState = -4;
				cursorPos = 0;
				break;

			case 4: // '\004'
				if (nameCursor > 1)
					nameCursor--;
				break;

			// Confirm needs a non-empty name; it drops the glyph sheet and goes to fighter select.
			case 5: // '\005'
			case 7: // '\007'
				if (!playerName.equals("")) {
					cursorPos = 0;
					loadDestination = 0;
					requestedState = 6;
					wordImage = null;
				}
				break;

			// With no pending character this moves the cursor one place right. With one, on the
			// name row and within length, it appends it, moves the cursor after it and resets the
			// key cycle.
			case 6: // '\006'
				if (nameCursor <= playerName.length()) {
					if (pendingChar == ' ')
						nameCursor++;
					if (pendingChar != ' ' && nameCursor <= 8 && cursorPos == 1) {
						playerName = playerName + pendingChar;
						nameCursor = (byte) (playerName.length() + 1);
						keyCharIndex = 0;
					}
					pendingChar = ' ';
				}
				break;

			case 10: // '\n'
			case 11: // '\013'
			case 12: // '\f'
			case 13: // '\r'
			case 14: // '\016'
			case 15: // '\017'
			case 16: // '\020'
			case 17: // '\021'
			case 18: // '\022'
			case 19: // '\023'
				// A full name ignores letter keys.
				if (cursorPos == 1 && playerName.length() >= 8)
					break;
				// repeated presses of the same key cycle through its characters
				if (lastTypedKey != key) {
					keyCharIndex = 0;
					lastTypedKey = key;
				} else if (keyCharIndex < keyGroups[key - 10][1])
					keyCharIndex++;
				else
					keyCharIndex = 0;
				pendingChar = GameConfig.keyChars[keyGroups[key - 10][0] + keyCharIndex];
				// Editing inside the name: after a pause the character is inserted at the cursor,
				// while during a quick repeat it replaces the one at the cursor. With "AB" and
				// nameCursor 1, a pause gives cAB and a quick press gives cB.
				if (cursorPos == 1 && nameCursor <= playerName.length()) {
					if (idleFrames > 10) {
						playerName = playerName.substring(0, nameCursor - 1) + pendingChar
								+ playerName.substring(nameCursor - 1, playerName.length());
					} else {
						playerName = playerName.substring(0, nameCursor - 1) + pendingChar
								+ playerName.substring(nameCursor, playerName.length());
					}
				}
				// Restarts the pause count that updateTyping uses to commit the character.
				idleFrames = 0;
				break;

			case 38: // '&'
				deleteChar();
				break;
		}
	}

	/**
	 * Draws fighter select (state 6) and the career opponent reveal (state 7) on one layout: an
	 * animated portrait, stamp overlays, and an info panel with avatar, name, icon and description
	 * text.
	 */
	private void drawCharSelect(Graphics g) {
		g.drawImage(menubg, 0, 0, 20);
		if (kstate == 6) {
			// The arrows bob 5 pixels, switching every two frames.
			drawCornerIcon(g, stateTicks / 2 % 2 * 5 + 10, screenCenterY, 3);
			drawCornerIcon(g, screenWidth - 10 - 11 - stateTicks / 2 % 2 * 5, screenCenterY, 2);
		}
		if (kstate == 6) {
			drawTextLine(g, "Select fighter", centerX, 10, 1, 0);
			if (gameMode == 0)
				drawTextLine(g, playerName, centerX, (screenHeight - 100) - 75 - 50, 1, 0);
		} else {
			drawTextLine(g, "Waiting Rival", centerX, 10, 1, 0);
		}
		int fighterIndex;
		switch (gameMode) {
			default:
				fighterIndex = cursorPos;
				break;

			case 2: // '\002'
				fighterIndex = cursorPos;
				break;

			// In the career reveal the portrait follows revealIndex through opponentOrder. It
			// stays on the current opponent once the reveal has passed the last shuffled slot, and
			// uses the table length minus one once every shuffled opponent is beaten.
			case 0: // '\0'
				if (kstate == 6)
					fighterIndex = cursorPos;
				else if (opponentIndex >= GameConfig.frameIndexTable[stageIndex].length - 1)
					fighterIndex = GameConfig.frameIndexTable[stageIndex].length - 1;
				else if (revealIndex > GameConfig.frameIndexTable[stageIndex].length - 2) {
					fighterIndex = opponentOrder[opponentIndex];
				} else {
					fighterIndex = opponentOrder[revealIndex];
				}
				break;
		}
		if (fighterIndex > -1 && fighterIndex < portraitStrips.length && portraitStrips[fighterIndex] != null) {
			// The portrait advances one frame every third paint.
			if (stateTicks % 3 == 0)
				portraitStrips[fighterIndex].nextFrame();
			portraitStrips[fighterIndex].drawCurrentFrame(g, centerX, (screenHeight - 100) - 50, 33);
		}
		if (gameMode == 2) {
			if (pickingPlayer < 1)
				drawTextLine(g, "player 1", centerX, 25, 1, 0);
			else
				drawTextLine(g, "player 2", centerX, 25, 1, 0);
		}
		// In team battle the first pick is stamped with stamp frame 0 while the second player
		// browses.
		if (fighterIndex == playMan[0] && pickingPlayer > 0 && gameMode == 2)
			drawImageStrip(g, uiSpriteImages[4], 0, 37, (centerX - 18),
					((screenHeight - 100) - 38) - 50);
		// During the reveal, career opponents already beaten, those before opponentIndex, get
		// stamp frame 1.
		boolean flag = kstate != 6 && gameMode == 0
				&& (revealIndex < opponentIndex && opponentIndex < GameConfig.frameIndexTable[stageIndex].length - 1);
		if (flag)
			drawImageStrip(g, uiSpriteImages[4], 1, 37, (centerX - 18),
					((screenHeight - 100) - 38) - 50);
		// The stamp of a pick in progress is revealed left to right by clipping, capped at its
		// 37-pixel frame width.
		if (stampRevealWidth > 0) {
			int k = stampRevealWidth;
			if (k > 37)
				k = 37;
			g.setClip(centerX - 18, ((screenHeight - 100) - 38) - 50, k, 38);
			g.drawImage(uiSpriteImages[4], (centerX - 18), ((screenHeight - 100) - 38) - 50, 0);
		}
		// The info panel sits 90 pixels above the bottom: y 230 on a 320-high screen, with the
		// avatar at 245.
		int j = screenHeight - 90;
		drawFrame(g, 18, j, screenWidth - 22, 60);
		int j1 = j + 15;
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(uiSpriteImages[2], 4, j1, 0);
		fighterAvatarStrip.drawFrame(fighterIndex, g, 4 + 5, j1 + 5, 0);
		int k1 = screenWidth - 51;
		int i2 = drawTextLine(g, GameText.FIGHTER_NAMES[fighterIndex], 18 + 29, j + 4, 0, 0) + 10;
		if (iconStrip != null)
			iconStrip.drawFrame(fighterIndex, g, i2 + 47, j + 4 - 2, 0);
		// Text is reset on each paint to the selected fighter's description in state 6 or the
		// stage stats in state 7, and drawn from its first page.
		textPage = 0;
		textWrapper.setSize(k1 + 47 - 40, 4 + j + 62 + 15);
		if (kstate == 6)
			textWrapper.setText(GameText.ITEM_DESCRIPTIONS[fighterIndex]);
		else
			textWrapper.setText(GameConfig.statLabels[stageIndex][fighterIndex]);
		textWrapper.setFont(Font.getFont(64, 0, 8));
		j += 15;
		textWrapper.drawPage(g, 18 + 29, j, 0xffffff, 0);
		if (kstate == 6) {
			drawSoftKey(g, "Select", 1);
			drawSoftKey(g, "Back", 2);
		}
	}

	/**
	 * Entry for state -7; updateGame calls exitApp in that state on the same frame.
	 */
	private void enterCreditsState() {
		stateTicks = 0;
		textWrapper.setSize(screenWidth - 32, screenHeight - 32);
	}

	/**
	 * Keys for the resume prompt, state -12: key 7 returns to the state saved on hide and clears
	 * awaitingResume, and other keys are ignored.
	 */
	private void handleFightKey(int key) {
		if (awaitingResume) {
			switch (key) {
				default:
					break;

				case 7: // '\007'
					requestedState = stateBeforePause;
					// Outside a fight, and unless loading for career reload 3 or 4, the menu music
					// restarts on channel 0 at the saved level, or at 0 when muted.
					if (soundPlayer != null && !inGame && loadDestination != 3
							&& loadDestination != 4) {
						if (volumeLevel > 0) {
							soundOn = true;
							soundPlayer.setChannel(0);
							soundPlayer.setVolume(volumeLevel);
							soundPlayer.play(-1);
						} else {
							soundOn = false;
							soundPlayer.setChannel(0);
							soundPlayer.setVolume(0);
							soundPlayer.play(-1);
						}
					}
					// In a fight only the volume is reapplied.
					if (inGame) {
						if (volumeLevel > 0)
							soundOn = true;
						soundPlayer.setVolume(volumeLevel);
					}
					awaitingResume = false;
					break;
			}
		}
	}

	/**
	 * Draws the mode description for state 9 in a framed box, with page arrows and Select/Back.
	 */
	private void drawLeaderboard(Graphics g) {
		drawBackgroundCentered(g);
		drawFrame(g, 10, 15, screenWidth - 20, screenHeight - 54);
		textWrapper.drawPage(g, 15, 25, 0xffffff, textPage);
		if (textWrapper.getPageCount() > 1) {
			drawCornerIcon(g, (centerX - 10) - 11, screenHeight - 30, 2);
			drawCornerIcon(g, centerX + 10, screenHeight - 30, 3);
		}
		drawSoftKey(g, "Select", 1);
		drawSoftKey(g, "Back", 2);
	}

	/**
	 * Entry for the main menu, state -4: resets counters, places the two banner copies side by
	 * side and puts the cursor on the first row.
	 */
	private void resetMenuState() {
		stateTicks = 0;
		stampRevealWidth = 0;
		firstBannerX = 0;
		secondBannerX = 233;
		exitPromptMode = 0;
		gameTick = 0;
		cursorPos = 0;
	}

	/**
	 * Loads one label image on demand, allocating the array on first use; ids out of range and
	 * slots already filled are left alone.
	 */
	private void loadCutImage(int id) {
		int c = GameConfig.textSpriteNames.length;
		if (templates == null)
			templates = new Image[c];
		if (id > -1 && id < c && templates[id] == null)
			templates[id] = loader.loadImage(GameConfig.textSpriteNames[id]);
	}

	/**
	 * Entry for state 2: fills the text box with the help pages, starting on the first.
	 */
	private void showHelpText() {
		textPage = 0;
		textWrapper.setSize(screenWidth - 11, screenHeight - 58);
		textWrapper.setText("-|-howtoplay/n/n2/up: use items/n4/left: dodge left/n5/ok key: punch/n6/right: dodge right/n8/down: Block/n0: hard punch/n/p-|-gamemode/n/ncareer mode/nBelt:/nPlayer choose one role./nAfter player knocked down all opponents,will win golden belt [different fighter has different property attribute]./pQuick Play:/nPlayer choose one role./nAfter player knocked down each opponent,will be asked if go on game or quit to be back to previous menu./n/pTeam Battle:/nPlayer choose two roles as a team to defeat opponent team./n/pRock, Paper, Scissors:/nPlayer will be given one role by random to fight against opponent in a finger-guessing game./nThe winner of RPS [Rock/nPaper, Scissors] game gets right to punch opponent./n");
		textWrapper.setFont(Font.getFont(64, 0, 8));
	}

	/**
	 * High scores react only to back, which returns to the menu.
	 */
	private void handleLeaderKey(int key) {
		switch (key) {
			default:
				break;

			case 3: // '\003'
				requestedState = -4;
				break;
		}
	}

	/**
	 * Draws a splash logo centred on white; half of the spare width and height gives the top-left
	 * corner.
	 */
	private void drawLogoFade(Graphics g) {
		if (splashLogo != null) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			int x = (screenWidth - splashLogo.getWidth()) >> 1;
			int y = (screenHeight - splashLogo.getHeight()) >> 1;
			g.drawImage(splashLogo, x, y, 20);
		}
	}

	/**
	 * Keys for the help pages, state 2: back, and paging with wrap in both directions.
	 */
	private void handleRoundKey(int key) {
		switch (key) {
			default:
				break;

			case 3: // '\003'
				requestedState = -4;
				break;

			case 4: // '\004'
			case 14: // '\016'
				textPage = (byte) ((textPage + (textWrapper.getPageCount() - 1)) % textWrapper
						.getPageCount());
				break;

			case 6: // '\006'
			case 16: // '\020'
				textPage = (byte) ((textPage + 1) % textWrapper.getPageCount());
				break;
		}
	}

	/**
	 * Deletes the character left of the cursor and moves the cursor back, editing only on the name
	 * row. With "ABC" and the cursor after C (4), it drops to 3 and removes index 2, leaving "AB".
	 * When the decremented cursor is still past the end, the last character is dropped and any
	 * pending character is cleared.
	 */
	private void deleteChar() {
		if (nameCursor > 1) {
			nameCursor--;
			if (cursorPos == 1) {
				if (nameCursor <= playerName.length()) {
					playerName = playerName.substring(0, nameCursor - 1)
							+ playerName.substring(nameCursor, playerName.length());
				} else {
					pendingChar = ' ';
					playerName = playerName.substring(0, playerName.length() - 1);
				}
				keyCharIndex = 0;
			}
		}
	}

	/**
	 * Keys for state 8: 5 and 15 start the fight on the first menu page, and 3 returns to the mode
	 * list with the cursor on the current mode.
	 */
	private void handleSelectRoleKey(int key) {
		switch (key) {
			default:
				break;

			case 5: // '\005'
			case 15: // '\017'
				requestedState = -5;
				menuPage = 0;
				break;

			case 3: // '\003'
				requestedState = -4;
				menuPage = 3;
				cursorPos = gameMode;
				break;
		}
	}

	/**
	 * Draws the menu background, the title centre image and, on the first menu page, the footer
	 * image anchored at the bottom centre (anchor 33).
	 */
	private void drawTitleBg(Graphics g) {
		int i1 = centerX;
		int titleY = screenCenterY;
		int s = screenHeight - 1;
		drawBackgroundCentered(g);
		g.setClip(0, 0, screenWidth, screenHeight);
		if (uiSpriteImages[3] != null) {
			g.drawImage(uiSpriteImages[3], i1, titleY, 3);
		}
		if (uiSpriteImages[0] != null && menuPage == 0) {
			g.drawImage(uiSpriteImages[0], i1, s, 33);
		}
	}

	/**
	 * Each frame loads one asset in step with stateTicks, so the progress bar in drawLoading fills
	 * gradually; loadDestination picks where loading leads once done.
	 */
	private void updateLoading() {
		// Steps: 0 allocates the fighter arrays, 1 to T load text sprites, the next C steps load
		// one portrait each, and later steps up to loadStepCount reload the UI sprites if
		// released. The step after that routes by loadDestination. T and C are the text sprite and
		// character counts, so m1 = T+1 is the first portrait step.
		int m1 = 1 + GameConfig.textSpriteNames.length;
		if (stateTicks == 0) {
			// The arrays survive from earlier loads unless releaseAssets nulled them.
			if (portraitStrips == null && menu == null) {
				menu = new Image[GameConfig.characterNames.length];
				portraitStrips = new ImageStrip[GameConfig.characterNames.length];
			}
		} else if (stateTicks < GameConfig.textSpriteNames.length + 1) {
			loadCutImage(stateTicks - 1);
		} else if (stateTicks - m1 >= 0 && stateTicks - m1 < menu.length) {
			loadPortrait(stateTicks - m1);
			// Except for career reloads, sound is silenced on channel 0 and backtostart is set so
			// the menu reapplies the volume.
			if (loadDestination != 3 && loadDestination != 4) {
				soundPlayer.setVolume(0);
				soundPlayer.setChannel(0);
				soundPlayer.play(-1);
				backtostart = true;
			}
		} else if (stateTicks <= loadStepCount) {
			// Rebuilt only when releaseAssets has dropped them before a fight.
			if (uiSpriteImages == null) {
				uiSpriteImages = new Image[GameConfig.uiSpriteNames.length];
				int count = GameConfig.uiSpriteNames.length;
				for (int i = 0; i < count; i++)
					uiSpriteImages[i] = loader.loadImage(GameConfig.uiSpriteNames[i]);
				if (fighterAvatarStrip == null) {
					int frameW = 29;
					fighterAvatarStrip = new ImageStrip(uiSpriteImages[1],
							frameW);
				}
			}
		} else if (stateTicks > loadStepCount) {
			if (loadDestination == 0) {
				menuPage = 0;
				requestedState = -4;
			} else if (loadDestination == 1) {
				menuPage = 3;
				requestedState = -4;
			} else if (loadDestination == 2) {
				cursorPos = 0;
				requestedState = 6;
			} else if (loadDestination == 3) {
				cursorPos = 0;
				requestedState = 7;
			} else if (loadDestination == 4) {
				requestedState = 7;
				cursorPos = 0;
				if (stageIndex == 0)
					stageIndex = 1;
				else if (stageIndex == 1)
					stageIndex = 2;
				else if (stageIndex == 2) {
					stageIndex = 2;
					menuPage = 3;
					requestedState = -4;
				}
				opponentOrder = new byte[GameConfig.frameIndexTable[stageIndex].length - 1];
				opponentOrder[0] = careerFighter;
				opponentOrder = null;
				opponentOrder = new byte[GameConfig.frameIndexTable[stageIndex].length - 1];
				int[] order = shuffledIndices(GameConfig.frameIndexTable[stageIndex].length - 1);
				for (int i = 0; i < GameConfig.frameIndexTable[stageIndex].length - 1; i++)
					opponentOrder[i] = (byte) order[i];
				revealIndex = 0;
				opponentIndex = 0;
				saveData();
			} else if (loadDestination == 5) {
			}
		}
		stateTicks++;
	}

	/**
	 * Sets backtostart; used as the exit action of the title state.
	 */
	private void requestRedraw() {
		backtostart = true;
	}

	/**
	 * Keys for the menu lists (state -4): 2/12 and 8/18 move the cursor with wrap, 3 goes back a
	 * page, and 5/7/15 act on the selected row of the current page.
	 */
	private void handleMenuNav(int key) {
		// Menu keys are ignored while a transition is running, that is while transitionTimer is -11 or
		// above.
		if (transitionTimer < -11) {
			// Index of the last row on the current page, which is the wrap limit.
			int flag;
			switch (menuPage) {
				default:
					flag = 1;
					break;

				case 0: // '\0'
					// menuOffset does not change the count; both branches read the main menu
					// length.
					flag = ((inGame ? GameConfig.pauseMenuItems.length
							: menuOffset == 0 ? GameText.MAIN_MENU_ITEMS.length
							: GameText.MAIN_MENU_ITEMS.length) - 1);
					break;

				case 1: // '\001'
					flag = GameText.SETTINGS_ITEMS.length - 1;
					break;

				case 3: // '\003'
					flag = GameText.GAME_MODES.length - 1;
					break;

				case 5: // '\005'
					flag = GameText.CONTINUE_OPTIONS.length - 1;
					break;
			}
			switch (key) {
				default:
					break;
				case 2: // '\002'
				case 12: // '\f'
					// Moving up from row 0 wraps to the last row, and moving down from the last
					// row wraps back to 0.
					if (cursorPos > 0)
						cursorPos--;
					else
						cursorPos = (byte) flag;
					break;

				case 8: // '\b'
				case 18: // '\022'
					if (cursorPos < flag)
						cursorPos++;
					else
						cursorPos = 0;
					break;

				case 3: // '\003'
					switch (menuPage) {
						default:
							break;

						case 0: // '\0'
							if (inGame)
								requestedState = -5;
							break;

						// Back from the settings page puts the cursor on the row that opened it, 3
						// - menuOffset.
						case 1: // '\001'
							menuPage = 0;
							cursorPos = (byte) (3 - menuOffset);
							break;

						case 3: // '\003'
							menuPage = 0;
							cursorPos = (byte) (1 - menuOffset);
							break;

						case 5: // '\005'
							menuPage = 3;
							cursorPos = gameMode;
							break;
					}
					break;

				case 5: // '\005'
				case 7: // '\007'
				case 15: // '\017'
					if (menuPage == 0) {
						// On the pause list, row 0 resumes the fight, 1 opens volume, 2 help, 3
						// asks about returning to the main menu and 4 asks about exiting.
						if (inGame) {
							switch (cursorPos) {
								case 0: // '\0'
									requestedState = -5;
									break;

								case 1: // '\001'
									requestedState = 3;
									break;

								case 2: // '\002'
									returnState = kstate;
									requestedState = 2;
									break;

								case 3: // '\003'
									returnState = kstate;
									requestedState = -6;
									exitPromptMode = 0;
									break;

								case 4: // '\004'
									returnState = kstate;
									requestedState = -6;
									exitPromptMode = 1;
									break;
							}
							break;
						}
						// The offset maps the visible row to an action. With menuOffset 1, row 0
						// opens the mode list, row 1 the high scores (state 4), row 2 volume, row
						// 3 help, row 4 about and row 5 the exit prompt.
						switch (cursorPos + menuOffset) {
							case 0:
								cursorPos = 4;
								break;

							case 1:
								menuPage = 3;
								cursorPos = 0;
								break;

							case 2:
								requestedState = 4;
								break;

							case 3:
								requestedState = 3;
								break;

							case 4:
								returnState = kstate;
								requestedState = 2;
								break;

							case 5:
								returnState = kstate;
								requestedState = 1;
								break;

							case 6:
								returnState = kstate;
								exitPromptMode = 1;
								requestedState = -6;
								break;

							default:
								break;
						}
						break;
					}
					if (menuPage == 1) {
						if (cursorPos == 0)
							requestedState = 3;
						break;
					}
					// Choosing a mode stores it in gameMode and opens its description, state 9.
					if (menuPage == 3) {
						gameMode = cursorPos;
						requestedState = 9;
						break;
					}
					// On the continue page, row 0 with a saved career sets the player and the next
					// opponent and starts the fight. Once every shuffled slot has been passed, it
					// uses the table's last index as the opponent. Without a saved career it
					// clears the career and returns to the mode list. Any other row discards the
					// career and starts name entry.
					if (menuPage == 5) {
						if (cursorPos == 0) {
							if (opponentOrder != null) {
								playMan[0] = careerFighter;
								if (opponentIndex > GameConfig.frameIndexTable[stageIndex].length - 2)
									opponentPick[0] = (byte) (GameConfig.frameIndexTable[stageIndex].length - 1);
								else
									opponentPick[0] = opponentOrder[opponentIndex];
								requestedState = -5;
								break;
							}
							opponentIndex = 0;
							opponentOrder = null;
							saveData();
							cursorPos = 0;
							menuPage = 3;
							requestedState = -4;
							break;
						}
						opponentIndex = 0;
						opponentOrder = null;
						saveData();
						cursorPos = 0;
						requestedState = -11;
					}
					break;
			}
		}
	}

	/**
	 * Draws the help pages for state 2, over the fight background when paused in a fight.
	 */
	private void drawInfoScreen(Graphics g) {
		stateTicks++;
		if (stateTicks > 60000)
			stateTicks = 0;
		if (inGame) {
			if (play != null)
				play.paintBackground(g);
			else
				g.drawImage(menubg, 0, 0, 0);
		} else {
			g.drawImage(menubg, 0, 0, 0);
		}
		drawFrame(g, 5, 20, screenWidth - 10, screenHeight - 58);
		textWrapper.drawPage(g, 9, 25, 0xffffff, textPage);
		if (textWrapper.getPageCount() > 1) {
			drawCornerIcon(g, (centerX - 11) - 10, (screenHeight - 30) - 13, 2);
			drawCornerIcon(g, centerX + 10, (screenHeight - 30) - 13, 3);
		}
		drawSoftKey(g, "Back", 2);
	}

	/**
	 * Releases every resource, stops the loop and asks the MIDlet to destroy itself; it runs
	 * inside updateGame, so the loop ends when run next checks running.
	 */
	private void exitApp() {
		releaseAll();
		stopRunning();
		MidMain20100827115651406.instance.destroyApp(false);
	}

	/**
	 * Entry for the intro, state -9: creates the random generator, loads the intro logo and sets
	 * up the reveal and the speckle bands.
	 */
	private void initIntro() {
		rand = new Random();
		strbuf = new StringBuffer("");
		introLogo = loader.loadImage("Logosoco");
		if (introLogo == null)
			requestedState = -3;
		speckleColors = new int[]{16766143, 16755585, 16546876, 16733440};
		speckleWidths = new byte[]{7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
		speckleBands = (byte) speckleWidths.length;
		speckleCount = 30;
		scrollX = 0;
		scrollSpeed = 5;
		logoX = (screenWidth - introLogo.getWidth()) >> 1;
		// The logo is centred, then shifted down by a sixth of the height, 53 pixels on a 320-high
		// screen.
		logoY = ((screenHeight - introLogo.getHeight()) >> 1) + screenHeight / 6;
		logoWidth = introLogo.getWidth();
		speckleHeight = 10;
		splashFrames = 0;
	}

	/**
	 * Keys for the about pages, state 1, with the same paging rules as the help.
	 */
	private void handleHelpKey(int key) {
		switch (key) {
			default:
				break;

			case 3: // '\003'
				requestedState = -4;
				break;

			case 4: // '\004'
			case 14: // '\016'
				textPage = (byte) ((textPage + (textWrapper.getPageCount() - 1)) % textWrapper
						.getPageCount());
				break;

			case 6: // '\006'
			case 16: // '\020'
				textPage = (byte) ((textPage + 1) % textWrapper.getPageCount());
				break;
		}
	}

	/**
	 * Entry for fighter select and the career reveal: rebuilds portraits 5 to 7 in the form the
	 * mode allows, and loads the icon strip if it is missing.
	 */
	private void loadFighterAssets() {
		// every fighter select starts with the first pick, also after a team battle's two picks
		pickingPlayer = 0;
		// Team battle loads these three images without the second argument, the same call used for
		// unlocked fighters.
		if (gameMode == 2) {
			stampRevealWidth = 0;
			menu[5] = null;
			menu[5] = loader.loadImage(GameConfig.characterNames[5]);
			menu[6] = null;
			menu[6] = loader.loadImage(GameConfig.characterNames[6]);
			menu[7] = null;
			menu[7] = loader.loadImage(GameConfig.characterNames[7]);
		} else if (gameMode == 0 && loadDestination != 3 && loadDestination != 4) {
			// fighters above the unlocked level are loaded in their locked form
			if (unlockLevel == 0) {
				menu[5] = null;
				menu[5] = loader.loadImage(GameConfig.characterNames[5], 1);
				menu[6] = null;
				menu[6] = loader.loadImage(GameConfig.characterNames[6], 1);
				menu[7] = null;
				menu[7] = loader.loadImage(GameConfig.characterNames[7], 1);
			} else if (unlockLevel == 1) {
				menu[5] = null;
				menu[5] = loader.loadImage(GameConfig.characterNames[5]);
				menu[6] = null;
				menu[6] = loader.loadImage(GameConfig.characterNames[6], 1);
				menu[7] = null;
				menu[7] = loader.loadImage(GameConfig.characterNames[7], 1);
			} else if (unlockLevel == 2) {
				menu[5] = null;
				menu[5] = loader.loadImage(GameConfig.characterNames[5]);
				menu[6] = null;
				menu[6] = loader.loadImage(GameConfig.characterNames[6]);
				menu[7] = null;
				menu[7] = loader.loadImage(GameConfig.characterNames[7], 1);
			} else if (unlockLevel == 3) {
				menu[5] = null;
				menu[5] = loader.loadImage(GameConfig.characterNames[5]);
				menu[6] = null;
				menu[6] = loader.loadImage(GameConfig.characterNames[6]);
				menu[7] = null;
				menu[7] = loader.loadImage(GameConfig.characterNames[7]);
			}
		}
		// The strips are rebuilt from menu even when no image was reloaded above, as during career
		// reloads.
		portraitStrips[5] = null;
		portraitStrips[5] = new ImageStrip(menu[5], GameConfig.portraitFrameWidths[5]);
		portraitStrips[6] = null;
		portraitStrips[6] = new ImageStrip(menu[6], GameConfig.portraitFrameWidths[6]);
		portraitStrips[7] = null;
		portraitStrips[7] = new ImageStrip(menu[7], GameConfig.portraitFrameWidths[7]);
		if (iconImage == null) {
			iconImage = loader.loadImage(GameConfig.uiImageNames[1]);
			if (iconStrip == null)
				iconStrip = new ImageStrip(iconImage, 13);
		}
	}

	/**
	 * Draws the menu lists for state -4 over the title or the paused fight, with the selected row
	 * bouncing. It then advances the wipe, so the cover started on the title is uncovered here.
	 */
	private void drawMainList(Graphics g) {
		String[] items = GameText.MAIN_MENU_ITEMS;
		if (inGame) {
			if (play != null)
				play.paintBackground(g);
		} else {
			drawTitleBg(g);
		}
		if (!inGame) {
			// two copies of the banner scroll left side by side
			g.drawImage(uiSpriteImages[1], firstBannerX -= 3, 20, 20);
			g.drawImage(uiSpriteImages[1], secondBannerX -= 3, 20, 20);
			// Each copy moves 3 pixels a frame. After 78 frames the first reaches -234, past -233,
			// and the pair is reset so the second is at 0 and the first follows at 233.
			if (firstBannerX <= -233) {
				firstBannerX = 233;
				secondBannerX = 0;
			} else if (secondBannerX <= -233) {
				firstBannerX = 0;
				secondBannerX = 233;
			}
		}
		switch (menuPage) {
			default:
				break;

			case 0: // '\0'
				if (inGame) {
					items = GameConfig.pauseMenuItems;
					break;
				}
				items = GameText.MAIN_MENU_ITEMS;
				break;

			case 1: // '\001'
				items = GameText.SETTINGS_ITEMS;
				break;

			case 3: // '\003'
				items = GameText.GAME_MODES;
				break;

			case 5: // '\005'
				items = GameText.CONTINUE_OPTIONS;
				break;
		}
		// Rows start a third of the way down the screen, 106 on a 320-high screen, and are 20
		// pixels apart; the selected row is offset by GameConfig.bounceOffsets[gameTick/2 % 8].
		int top = screenHeight / 3;
		int length = items.length;
		for (int i = 0; i < length; i++) {
			if (i == cursorPos) {
				int u = gameTick / 2 % 8;
				byte bounce = GameConfig.bounceOffsets[u];
				drawLabelImage(g, items[i], centerX, i * 20 + top + bounce, 17, 0);
			} else {
				drawLabelImage(g, items[i], centerX, top + i * 20, 17, 0);
			}
		}
		drawSoftKey(g, "Select", 1);
		if (inGame || menuPage != 0)
			drawSoftKey(g, "Back", 2);
		// transitionTimer counts 12 down to 0, jumps to -11, then counts up; on reaching 0 it is parked
		// at -22, which leaves the -11..12 wipe range and turns menu navigation back on.
		if (transitionTimer >= -11) {
			g.setClip(0, 0, screenWidth, screenHeight);
			drawTransitionView(g);
			if (transitionTimer > 0) {
				transitionTimer--;
			} else if (transitionTimer == 0) {
				transitionTimer = -11;
			} else {
				transitionTimer++;
				if (transitionTimer == 0)
					transitionTimer = -22;
			}
		}
	}

	/**
	 * Draws a menu label as its prepared image when one exists, or else as bitmap text, and
	 * returns the width drawn. The lowercased label is looked up in the in-game or main menu name
	 * table; a label that is not found leaves index at the table length, and any index from 14 up
	 * is drawn as text.
	 */
	public int drawLabelImage(Graphics g, String str, int i, int y,
	                          int z, int did) {
		int index;
		String s = str.toLowerCase();
		if (inGame) {
			int k = GameConfig.inGameMenuItems.length;
			for (index = 0; index < k; index++)
				if (GameConfig.inGameMenuItems[index].compareTo(s) == 0)
					break;
		} else {
			int j = GameConfig.mainMenuItems.length;
			for (index = 0; index < j; index++)
				if (GameConfig.mainMenuItems[index].compareTo(s) == 0)
					break;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		int width;
		if (index >= 14)
			width = drawTextLine(g, str, i, y, z, did);
		else if (inGame) {
			// In a fight the images come from the battle canvas, so play must be set.
			if (play.bonusImages[index] != null) {
				g.drawImage(play.bonusImages[index], i, y, z);
				width = play.bonusImages[index].getWidth();
			} else {
				width = drawTextLine(g, str, i, y, z, did);
			}
		} else if (templates[index] != null) {
			g.drawImage(templates[index], i, y, z);
			width = templates[index].getWidth();
		} else {
			width = drawTextLine(g, str, i, y, z, did);
		}
		return width;
	}

	public void drawTransitionView(Graphics g) {
		drawTransition(g);
	}

	public void drawWipeEffect(Graphics g, int i, int j, int k) {
		g.setClip(0, 0, screenWidth, screenHeight);
		// Brightness and arrow length pulse over an 8-frame cycle: stateTicks&7 of 0 or 4 gives an
		// offset of 4 or 0 and a grey of 191 or 255.
		int grey = 255 - (Math.abs(4 - (stateTicks & 7)) << 4);
		g.setColor(grey, grey, grey);
		switch (k) {
			case 0:
				for (int i2 = Math.abs(4 - (stateTicks & 7)); i2 < 9 - Math.abs(4 - (stateTicks & 7)); i2++)
					g.drawLine(i, j + 4, i + 10, j + i2);
				break;

			case 1:
				for (int i2 = Math.abs(4 - (stateTicks & 7)); i2 < 9 - Math.abs(4 - (stateTicks & 7)); i2++)
					g.drawLine(i, j + i2, i + 10, j + 4);
				break;
		}
	}

	/**
	 * Records highscoreRank as the first rank the new score beats. With opponentIndex 0 the score
	 * replaces the last place and is sorted up into position; otherwise it overwrites the rank kept
	 * from the previous call, so one run keeps replacing its own entry.
	 */
	public void recordHighscore(int score) {
		int newRank = -1;
		previousHighscoreRank = highscoreRank;
		for (int i = 0; i < highScores.length; i++) {
			// The comparison is strict, so a score equal to an entry ranks below it; if no entry
			// is lower, nothing is recorded.
			if (highScores[i] < score) {
				highscoreRank = (byte) i;
				newRank = i;
				break;
			}
		}
		if (newRank >= 0) {
			if (opponentIndex == 0) {
				// A first bout's score takes the last row, and sortScores moves it up to its rank.
				highScores[7] = score;
				namelist[7] = playerName;
				sortScores(highScores, namelist, 8);
			} else {
				highScores[previousHighscoreRank] = score;
				namelist[previousHighscoreRank] = playerName;
				sortScores(highScores, namelist, 8);
			}
		}
	}

	/**
	 * Exit action of the intro: drops its logo and speckle arrays.
	 */
	private void releaseIntro() {
		speckleWidths = null;
		speckleColors = null;
		introLogo = null;
	}

	/**
	 * Entry for the fight, state -5. On the first entry from the menus it frees menu images
	 * (unless reloading a career bout), marks the game running, and either creates the battle
	 * canvas or sets its states to -1 and 53 when it already exists. Re-entry while inGame only
	 * resets the cursor and menu page.
	 */
	private void startGame() {
		cursorPos = 0;
		menuPage = 0;
		if (!inGame) {
			if (loadDestination != 3 && loadDestination != 4)
				releaseAssets();
			inGame = true;
			if (play == null)
				play = new BattleCanvas(this);
			else {
				play.currentState = -1;
				play.nextState = 53;
			}
		}
	}

	/**
	 * Entry for the title, state -2: -12 is below the wipe range, so the first key press can start
	 * the wipe.
	 */
	private void enterLoadState() {
		stateTicks = 0;
		transitionTimer = -12;
	}

	/**
	 * Entry for state 1: builds the about text by replacing the "-ver-" marker with the
	 * MIDlet-Version property, where s is the text before the marker and t the text after it.
	 */
	private void showAboutText() {
		textPage = 0;
		textWrapper.setSize(screenWidth - 20, screenHeight - 54 - 10);
		String ver = MidMain20100827115651406.instance.getAppProperty("MIDlet-Version");
		String str;
		int i = "-|-ABOUT/n/nVersion: -ver-/nInformation and /nSupport/nExample Games/nInc./nCopyright/n( 2007 EXAMPLE GAMES/n"
				.indexOf("-ver-");
		String s = "-|-ABOUT/n/nVersion: -ver-/nInformation and /nSupport/nExample Games/nInc./nCopyright/n( 2007 EXAMPLE GAMES/n"
				.substring(0, i);
		String t = "-|-ABOUT/n/nVersion: -ver-/nInformation and /nSupport/nExample Games/nInc./nCopyright/n( 2007 EXAMPLE GAMES/n"
				.substring(i + "-ver-".length());
		str = s + ver + t;
		textWrapper.setText(str);
		textWrapper.setFont(Font.getFont(64, 0, 8));
	}

	/**
	 * Draws the title for state -2, showing "Press Any Key" while bit 3 of stateTicks is set, 8
	 * frames on and 8 off. Once a key starts the wipe, this counts it from 12 to 0 while covering,
	 * then requests loading. The counter is left at 0, so drawMainList later fills the screen and
	 * uncovers it.
	 */
	private void drawPressAnyKey(Graphics g) {
		g.drawImage(titleBackground, centerX, screenCenterY, 3);
		g.drawImage(titleImage, centerX, screenCenterY, 3);
		if ((stateTicks & 8) != 0)
			drawTextLine(g, "Press Any Key", centerX, screenHeight - 10, 33, 0);
		if (transitionTimer > 0) {
			drawTransitionView(g);
			transitionTimer--;
			if (transitionTimer == 0)
				requestedState = -3;
		}
	}

	/**
	 * Entry for the confirm prompt, state -6: sets the question from exitPromptMode and puts the
	 * cursor on No.
	 */
	public void showExitPrompt() {
		String s;
		if (exitPromptMode == 0)
			s = "back to main menu?";
		else if (exitPromptMode == 1)
			s = "exit game?";
		else
			s = "exit game?";
		textWrapper.setText(s);
		cursorPos = 1;
	}

	private void tickCounter() {
		if (stateTicks > 60000)
			stateTicks = 0;
		stateTicks++;
	}

	/**
	 * Returns a value from 0 to k-1 for positive k: the remainder of nextInt() by k lies between
	 * -(k-1) and k-1, and its absolute value folds it into range. A k of 0 returns 0 instead of
	 * dividing by zero, as does any call before initIntro creates rand.
	 */
	static int randomInt(int k) {
		if (k == 0 || rand == null)
			return 0;
		return Math.abs(rand.nextInt() % k);
	}

	/**
	 * Entry for loading, state -3: leaves the game and, except for career reloads, releases the
	 * battle and mutes sound; loadStepCount gets one step per character and per text sprite, plus
	 * 4.
	 */
	private void resetGame() {
		xjgs = 0;
		stateTicks = 0;
		frameDelay = 70;
		inGame = false;
		if (play != null && loadDestination != 3 && loadDestination != 4) {
			play.releaseAll();
			play = null;
		}
		if (loadDestination != 3 && loadDestination != 4)
			soundPlayer.setVolume(0);
		loadStepCount = GameConfig.characterNames.length + GameConfig.textSpriteNames.length + 4;
		System.gc();
	}

	/**
	 * Per-frame update of the career reveal, state 7. Each time stateTicks passes 10, revealIndex
	 * moves one opponent on and stateTicks restarts. Once the reveal passes the last shuffled
	 * slot, the stamp widens 3 pixels a frame and the fight starts at 37 against
	 * opponentOrder[opponentIndex]. With six table entries, five shuffled opponents are shown,
	 * then the stamp takes 13 frames to go from 1 to 37.
	 */
	private void updateBattleIntro() {
		stateTicks++;
		if (stateTicks > 10)
			if (revealIndex > GameConfig.frameIndexTable[stageIndex].length - 2) {
				if (stampRevealWidth < 1) {
					stampRevealWidth = 1;
				} else {
					stampRevealWidth += 3;
					if (stampRevealWidth >= 37) {
						requestedState = -5;
						opponentPick[0] = opponentOrder[opponentIndex];
					}
				}
			} else if (opponentIndex >= GameConfig.frameIndexTable[stageIndex].length - 1) {
				stampRevealWidth += 3;
				if (stampRevealWidth >= 37) {
					opponentPick[0] = GameConfig.frameIndexTable[stageIndex][opponentIndex];
					requestedState = -5;
				}
			} else {
				revealIndex++;
				stateTicks = 0;
			}
	}

	/**
	 * Keys for the volume screen, state 3: 6/16 raise the level to at most 5, 4/14 lower it to no
	 * less than 0, and back applies it.
	 */
	private void handleVolumeKey(int key) {
		switch (key) {
			default:
				break;

			// Back sets soundOn from the level and applies the volume at once in a fight;
			// otherwise it leaves that to tickAndReload through backtostart.
			case 3: // '\003'
				if (volumeLevel > 0)
					soundOn = true;
				else
					soundOn = false;
				if (inGame)
					soundPlayer.setVolume(volumeLevel);
				requestedState = -4;
				backtostart = true;
				break;

			case 6: // '\006'
			case 16: // '\020'
				if (volumeLevel < 5)
					volumeLevel++;
				if (!inGame && volumeLevel <= 5)
					;
				break;

			case 4: // '\004'
			case 14: // '\016'
				if (volumeLevel > 0)
					volumeLevel--;
				if (!inGame && volumeLevel > 0)
					;
				break;
		}
	}

	/**
	 * Draws the volume screen: five bars, the first volumeLevel of them filled with a base piece,
	 * a column of 4-pixel middle pieces and a top piece.
	 */
	private void drawVolumeScreen(Graphics g) {
		stateTicks++;
		if (stateTicks > 60000)
			stateTicks = 1;
		if (inGame) {
			if (play != null)
				play.paintBackground(g);
		} else {
			drawTitleBg(g);
		}
		drawLabelImage(g, "volume", centerX, screenHeight >> 2, 33, 1);
		g.setColor(195, 73, 56);
		int i = screenCenterY + 10;
		// On a 240x320 screen the bars are 240/2/5+5 = 29 apart and start at (240-(33*5-2))>>1 =
		// 38, and the outline step xls is 320/2/7/2-1 = 10.
		int barSpacing = ((screenWidth >> 1) / 5) + 5;
		int xls = ((screenHeight >> 1) / 7) / 2 - 1;
		int ix = screenWidth - ((barSpacing + 4) * 5 - 2) >> 1;
		int xz = (stateTicks / 3) % 2;
		for (int j = 0; j < 5; j++) {
			if (j < volumeLevel) {
				drawImageStrip(g, uiimgs[5], 0, 9,
						ix + 10 + (j * barSpacing), i - 4);
				int heights[] = {
						1, 1, 1, 1, 1
				};
				// Bar j has 3, 6, 8, 10 or 13 middle pieces, so the filled bars step up in height.
				if (j == 0)
					heights[j] = 3;
				else if (j == 1)
					heights[j] = 6;
				else if (j == 2)
					heights[j] = 8;
				else if (j == 3)
					heights[j] = 10;
				else if (j == 4)
					heights[j] = 13;
				for (byte k = 1; k <= heights[j]; k++)
					drawImageStrip(g, uiimgs[5], 2, 9, ix + 10
							+ (j * barSpacing), i - 4 - (k * 4));

				drawImageStrip(g, uiimgs[5], 1, 9, ix + 10
						+ (j * barSpacing), (i - 8) - (heights[j] * 4));
			}
			// Each bar also gets a floor line and a right edge whose top is (j+2)*xls+1 pixels
			// above the base, 21 for the first bar.
			g.drawLine(ix + 9 + (j * barSpacing), i + 1, ix + 20
					+ (j * barSpacing), i + 1);
			g.drawLine(ix + 20 + (j * barSpacing), (i - (j + 2) * xls) - 1,
					ix + 20 + (j * barSpacing), i + 1);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		// The left arrow bobs 3 pixels and the right one 1, switching every 3 frames.
		drawCornerIcon(g, xz * 3 + 10, screenCenterY, 2);
		xz = ((screenWidth - 10) - xz) - 11;
		drawCornerIcon(g, xz, screenCenterY, 3);
		drawSoftKey(g, "Back", 2);
	}

	/**
	 * Entry for the resume prompt (-12) and the sound prompt (-8): picks the question from
	 * awaitingResume, turns sound off, and mutes the player unless a battle exists.
	 */
	private void showSoundPrompt() {
		if (awaitingResume)
			textWrapper.setText("press left softkey");
		else
			textWrapper.setText("Enable Sound?");
		soundOn = false;
		if (soundPlayer != null && play == null)
			soundPlayer.setVolume(0);
	}

	private void setScreenSize() {
		// The constant selects the 240x320 layout; centerX and screenCenterY are the screen centre.
		switch (5) {
			case 0: // '\0'
				screenWidth = 176;
				screenHeight = 208;
				centerX = screenWidth / 2;
				screenCenterY = screenHeight / 2;
				break;

			case 1: // '\001'
				screenWidth = 176;
				screenHeight = 220;
				centerX = screenWidth / 2;
				screenCenterY = screenHeight / 2;
				break;

			case 5: // '\005'
				screenWidth = 240;
				screenHeight = 320;
				centerX = screenWidth / 2;
				screenCenterY = screenHeight / 2;
				break;

			default:
				break;
		}
	}

	/**
	 * Per-frame name entry update. It counts idle frames and, after more than 10 (at least 880 ms,
	 * since each frame takes at least 80 ms), commits the pending character and moves the cursor
	 * on.
	 */
	private void updateTyping() {
		idleFrames++;
		// a pending character is committed after a short pause
		if (idleFrames > 10 && pendingChar != ' ' && nameCursor <= maxNameLength) {
			nameCursor++;
			// Only a cursor past the end appends; a character typed inside the name was already
			// placed by handleNameKey.
			if (cursorPos == 1 && nameCursor > playerName.length()) {
				playerName = playerName + pendingChar;
			}
			pendingChar = ' ';
			// Clearing lastTypedKey makes the next press of the same key start its cycle afresh.
			lastTypedKey = 0;
		}
	}

	/**
	 * Entry for the splash, state -13: restarts the logo sequence at frame 0.
	 */
	private void resetBackTimer() {
		splashFrames = 0;
	}

	/**
	 * Loads one fighter image and its strip unless they are already loaded.
	 */
	private void loadPortrait(int characterIndex) {
		if (menu[characterIndex] == null) {
			menu[characterIndex] = loader.loadImage(GameConfig.characterNames[characterIndex]);
			portraitStrips[characterIndex] = null;
			portraitStrips[characterIndex] = new ImageStrip(menu[characterIndex],
					GameConfig.portraitFrameWidths[characterIndex]);
		}
	}

	/**
	 * Draws the intro: a black screen, the logo clipped to the part left of the reveal edge, then
	 * speckles trailing just past the edge at scrollX+5.
	 */
	private void drawIntroAnim(Graphics g) {
		if (introLogo != null) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			int i = Math.max(0, scrollX - logoX);
			int l = (screenHeight - introLogo.getHeight()) >> 1;
			g.setClip(logoX, l, i, introLogo.getHeight());
			l = (screenHeight - introLogo.getHeight()) >> 1;
			g.drawImage(introLogo, (screenWidth - introLogo.getWidth()) >> 1, l,
					20);
			g.setClip(0, 0, screenWidth, screenHeight);
			int k = 5;
			drawSpeckles(g, speckleWidths, speckleBands, speckleCount, scrollX + k, scrollSpeed, logoX,
					logoY, logoWidth, speckleHeight, speckleColors);
		}
	}

	/**
	 * Frees menu-only images before a fight; updateLoading and loadFighterAssets rebuild what they
	 * need afterwards. Strips get clearImage before being dropped.
	 */
	public void releaseAssets() {
		int c = 0;
		wordImage = null;
		keyGroups = null;
		if (uiSpriteImages != null) {
			c = uiSpriteImages.length;
			for (int i = 0; i < c; i++)
				uiSpriteImages[i] = null;

			uiSpriteImages = null;
		}
		if (menu != null) {
			c = menu.length;
			for (int i = 0; i < c; i++)
				menu[i] = null;

			menu = null;
		}
		if (templates != null) {
			c = templates.length;
			for (int i = 0; i < c; i++)
				templates[i] = null;

			templates = null;
		}
		if (portraitStrips != null) {
			c = portraitStrips.length;
			for (int i = 0; i < c; i++) {
				if (portraitStrips[i] != null)
					portraitStrips[i].clearImage();
				portraitStrips[i] = null;
			}

			portraitStrips = null;
		}
		fighterAvatarStrip = null;
		iconImage = null;
		if (iconStrip != null)
			iconStrip.clearImage();
		iconStrip = null;
	}

	/**
	 * Final teardown from exitApp: stops and releases sound, releases the font, text wrapper and
	 * loader, clears every image and the battle canvas, and nulls the tables.
	 */
	public void releaseAll() {
		highScores = null;
		namelist = null;
		highScoreNamesCsv = null;
		highScoresCsv = null;
		sinQuarterTable = null;
		sinPerDegreeTable = null;
		playerName = null;
		wordImage = null;
		keyGroups = null;
		if (font != null)
			font.release();
		font = null;
		rand = null;
		if (fighterAvatarStrip != null)
			fighterAvatarStrip.clearImage();
		fighterAvatarStrip = null;
		if (borderTiles != null)
			borderTiles.clearImage();
		borderTiles = null;
		if (portraitStrips != null) {
			int l = portraitStrips.length;
			for (int i = 0; i < l; i++) {
				if (portraitStrips[i] != null)
					portraitStrips[i].clearImage();
				portraitStrips[i] = null;
			}

			portraitStrips = null;
		}
		if (iconStrip != null)
			iconStrip.clearImage();
		iconStrip = null;
		if (menubg != null)
			menubg = null;
		if (uiSpriteImages != null) {
			int j = uiSpriteImages.length;
			for (int i = 0; i < j; i++)
				uiSpriteImages[i] = null;

			uiSpriteImages = null;
		}
		if (templates != null) {
			int k = templates.length;
			for (int i = 0; i < k; i++)
				templates[i] = null;

			templates = null;
		}
		if (menu != null) {
			int l = menu.length;
			for (int i = 0; i < l; i++)
				menu[i] = null;

			menu = null;
		}
		iconImage = null;
		if (loader != null)
			loader.reset();
		loader = null;
		if (textWrapper != null)
			textWrapper.release();
		textWrapper = null;
		storage = null;
		keyStrings = null;
		cellUncovered = null;
		wipeCellGroups = null;
		if (soundPlayer != null) {
			soundPlayer.stopCurrent();
			soundPlayer.release();
			soundPlayer = null;
		}
		font = null;
		strbuf = null;
		rand = null;
		fighterAvatarStrip = null;
		borderTiles = null;
		portraitStrips = null;
		iconStrip = null;
		menubg = null;
		uiSpriteImages = null;
		uiimgs = null;
		menu = null;
		templates = null;
		iconImage = null;
		playMan = null;
		opponentPick = null;
		loader = null;
		textWrapper = null;
		soundPlayer = null;
		storage = null;
		keyStrings = null;
		if (play != null) {
			play.releaseAll();
		}
		play = null;
	}

	/**
	 * Per-frame menu update: on the menu's second frame, if backtostart was set outside a fight,
	 * it reapplies the volume and drops the title images and the cached image.
	 */
	private void tickAndReload() {
		stateTicks++;
		if (stateTicks > 60000)
			stateTicks = 0;
		if (stateTicks == 2 && !inGame && backtostart) {
			soundPlayer.setVolume(volumeLevel);
			backtostart = false;
			titleImage = null;
			titleBackground = null;
			if (cachedImage != null)
				cachedImage = null;
		}
	}

	/**
	 * Per-frame intro update: moves the reveal edge right, speeding up to 8 pixels a frame. Once
	 * the edge is past the first band's share of the logo width, fewer bands remain and all of
	 * them widen. When the edge passes the logo's right edge, the bands vanish and the sound
	 * prompt, state -8, is requested.
	 */
	private void updateIntroWipe() {
		if (scrollX < logoX + logoWidth) {
			scrollX += scrollSpeed;
			if (stateTicks % 3 == 0 && scrollSpeed < 8)
				scrollSpeed++;
			if (scrollX > logoX + logoWidth / speckleWidths.length) {
				// With a 200-pixel logo each band is 20 pixels: at 60 pixels past the logo's left
				// edge, 10-3 = 7 bands remain, each (10-7)*2+7 = 13 wide.
				speckleBands = (byte) (speckleWidths.length - (scrollX - logoX) / (logoWidth / speckleWidths.length));
				for (int i = 0; i < 10; i++)
					speckleWidths[i] = (byte) ((10 - speckleBands) * 2 + 7);

			}
		} else {
			speckleBands = 0;
			splashFrames++;
			if (splashFrames > 0)
				requestedState = -8;
		}
	}

	/**
	 * Keys for fighter select, state 6; they are ignored while a stamp reveal runs.
	 */
	private void handleCareerKey(int key) {
		if (stampRevealWidth > 0)
			return;
		switch (key) {
			default:
				break;

			case 4: // '\004'
			case 14: // '\016'
				// Moving left from the first fighter wraps to the last: 7 in career, and 6 or 7 in
				// team battle depending on teamUnlockLevel.
				cursorPos--;
				if (cursorPos < 0)
					switch (gameMode) {
						case 0: // '\0'
							cursorPos = 7;
							break;

						case 2: // '\002'
							if (teamUnlockLevel < 2)
								cursorPos = 6;
							else
								cursorPos = 7;
							break;
					}
				break;

			case 6: // '\006'
			case 16: // '\020'
				cursorPos++;
				switch (gameMode) {
					case 0: // '\0'
						if (cursorPos > 7)
							cursorPos = 0;
						break;

					case 2: // '\002'
						if (teamUnlockLevel < 2) {
							if (cursorPos > 6)
								cursorPos = 0;
							break;
						}
						if (cursorPos > 7)
							cursorPos = 0;
						break;
				}
				break;

			// Back returns to the mode list, on row 0 from career and on row 2 from other modes.
			case 3: // '\003'
				switch (gameMode) {
					default:
						break;

					case 0: // '\0'
						menuPage = 3;
						cursorPos = 0;
						break;

					case 1: // '\001'
					case 2: // '\002'
					case 3: // '\003'
						menuPage = 3;
						cursorPos = 2;
						break;
				}
				requestedState = -4;
				break;

			case 5: // '\005'
			case 7: // '\007'
			case 15: // '\017'
				if (gameMode == 0) {
					// the last three fighters are locked until unlocked in career mode
					if (cursorPos == 5 && unlockLevel < 1)
						break;
					if (cursorPos == 6 && unlockLevel < 2)
						break;
					if (cursorPos == 7 && unlockLevel < 3) {
						break;
					}
					// A new career starts at stage 0 with the chosen fighter and a freshly
					// shuffled opponent order one shorter than the stage table.
					stageIndex = 0;
					revealIndex = 0;
					opponentIndex = 0;
					playMan[0] = cursorPos;
					careerFighter = playMan[0];
					opponentOrder = new byte[GameConfig.frameIndexTable[stageIndex].length - 1];
					opponentOrder[0] = careerFighter;
					opponentOrder = null;
					opponentOrder = new byte[GameConfig.frameIndexTable[stageIndex].length - 1];
					int[] order = shuffledIndices(
							GameConfig.frameIndexTable[stageIndex].length - 1);
					for (int k = 0; k < GameConfig.frameIndexTable[stageIndex].length - 1; k++)
						opponentOrder[k] = (byte) order[k];

				}
				// Starting the stamp hands the pick over to updateCountdown.
				stampRevealWidth = 1;
				break;
		}
	}

	private void drawNothing(Graphics g) {
	}

	/**
	 * Loads one glyph set from the "w" sheet per GameConfig.specialNames entry, then lets the font
	 * drop unused glyphs.
	 */
	private void loadFontGlyphs() {
		int m = GameConfig.specialNames.length;
		for (int k = 0; k < m; k++)
			font.loadGlyphs(loader, "w", 47, smallGlyphWidth, smallGlyphHeight, k, false);

		font.trimUnusedGlyphs();
	}

	/**
	 * Entry for state 9: shows the description of the chosen mode from its first page.
	 */
	private void enterOptions() {
		textPage = 0;
		textWrapper.setSize(screenWidth - 30, screenHeight - 54 - 10);
		textWrapper.setText(GameText.MODE_DESCRIPTIONS[gameMode]);
		textWrapper.setFont(Font.getFont(64, 0, 8));
	}

	/**
	 * Exit actions, run before updateState when a change is pending: leaving the intro frees its
	 * assets, and leaving the title sets backtostart.
	 */
	public void checkStateChange() {
		if (requestedState != kstate) {
			switch (kstate) {
				case -9: // 247
					releaseIntro();
					break;

				case -2: // 254
					requestRedraw();
					break;
			}
		}
	}

	public void stopRunning() {
		running = false;
	}

	/**
	 * Tests whether two axis-aligned boxes {x, y, w, h} overlap, doubling the centre distance to
	 * avoid division: |2(x1-x2)+w1-w2| < w1+w2. Boxes {0,0,10,10} and {9,0,10,10} give 18 < 20 and
	 * overlap. At x 10 they only touch, 20 < 20 fails and 0 is returned. Null boxes return 0.
	 */
	public byte collidesBoxes(int[] k, int[] otherBox) {
		if (k == null || otherBox == null)
			return 0;
		if (Math.abs(((k[0] - otherBox[0]) << 1) + k[2] - otherBox[2]) < k[2]
				+ otherBox[2]
				&& Math.abs(((k[1] - otherBox[1]) << 1) + k[3] - otherBox[3]) < k[3]
				+ otherBox[3])
			return 1;
		return 0;
	}

	public int drawTextLine(Graphics g, String s, int i, int y,
	                        int z, int did) {
		return font.drawString(g, s, i, y, z, did);
	}

	/**
	 * Entry actions run once when requestedState differs from kstate, and again after a hide while
	 * awaitingResume is set, so the resume prompt is rebuilt.
	 */
	public void updateState() {
		// The battle's runState is called on every frame while the fight is requested, not only on
		// entry.
		if (requestedState == -5 && play != null)
			play.runState();
		if (requestedState != kstate || awaitingResume) {
			// Every entry restarts stateTicks, which the new state's update and drawing count
			// from.
			stateTicks = 0;
			switch (requestedState) {
				case -13: // 243
					resetBackTimer();
					break;

				case -12: // 244
				case -8: // 248
					showSoundPrompt();
					break;

				case -11: // 245
					enterCareerMode();
					break;

				case -9: // 247
					initIntro();
					break;

				case -7: // 249
					enterCreditsState();
					break;

				case -6: // 250
					showExitPrompt();
					break;

				case -5: // 251
					startGame();
					break;

				case -4: // 252
					resetMenuState();
					break;

				case -3: // 253
					resetGame();
					break;

				case -2: // 254
					enterLoadState();
					break;

				case 1: // '\001'
					showAboutText();
					break;

				case 2: // '\002'
					showHelpText();
					break;

				case 4: // '\004'
					releaseResources();
					break;

				case 6: // '\006'
					loadFighterAssets();
					break;

				case 7: // '\007'
					resetRoundState();
					loadFighterAssets();
					break;

				case 9: // '\t'
					enterOptions();
					break;
			}
			// kstate is updated only after the entry action has run.
			kstate = requestedState;
		}
	}

	/**
	 * Keys for the confirm prompt, state -6: 2, 8, 12 and 18 toggle between Yes and No, back
	 * returns to returnState, and 5, 7 and 15 act on the answer.
	 */
	public void handleKeyAction(int key) {
		switch (key) {
			case 2: // '\002'
			case 8: // '\b'
			case 12: // '\f'
			case 18: // '\022'
				cursorPos++;
				if (cursorPos > 1)
					cursorPos = 0;
				break;

			case 3: // '\003'
				// Back returns to the state saved in returnState before the prompt was shown.
				requestedState = returnState;
				break;

			default:
				break;
			case 5: // '\005'
			case 7: // '\007'
			case 15: // '\017'
				// Yes in a fight with exitPromptMode 0 leaves the game through loading back to the
				// main menu, and with exitPromptMode 1 saves and exits. Outside a fight, Yes saves
				// and exits. No returns to returnState.
				if (cursorPos == 0) {
					if (inGame) {
						if (exitPromptMode == 0) {
							inGame = false;
							loadDestination = 0;
							requestedState = -3;
						} else if (exitPromptMode == 1) {
							loadDestination = 0;
							saveData();
							requestedState = -7;
						}
					} else {
						saveData();
						requestedState = -7;
					}
				} else
					requestedState = returnState;
				break;
		}
	}

	/**
	 * Draws one 13-pixel frame of uiimgs[3]: directions 0 and 1 use frames 0 and 1, while
	 * directions 2 and 3 use frames 3 and 2.
	 */
	public void drawCornerIcon(Graphics g, int x, int y, int dir) {
		switch (dir) {
			case 0: // '\0'
				drawImageStrip(g, uiimgs[3], 0, 13, x, y);
				break;
			case 1: // '\001'
				drawImageStrip(g, uiimgs[3], 1, 13, x, y);
				break;
			case 2: // '\002'
				drawImageStrip(g, uiimgs[3], 3, 13, x, y);
				break;
			case 3: // '\003'
				drawImageStrip(g, uiimgs[3], 2, 13, x, y);
				break;
		}
	}

	/**
	 * Draws a filled box framed by three bands 3, 3 and 1 pixel wide, with a corner tile at each
	 * corner. x and y are shifted 4 and 5 inwards and the width shrinks by 8, so (10, 15, 220,
	 * 266) fills from (14, 20) with a width of 212.
	 */
	public void drawFrame(Graphics g, int x, int y, int width, int height) {
		int innerWidth = width - 4 * 2;
		x += 4;
		y += 5;
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(43415);
		g.fillRect(x, y, innerWidth, height);
		// Anchors 40, 36, 24 and 20 are BOTTOM|RIGHT, BOTTOM|LEFT, TOP|RIGHT and TOP|LEFT, so each
		// tile sits outside its corner of the fill.
		borderTiles.drawFrame(0, g, x, y, 40);
		borderTiles.drawFrame(1, g, x + innerWidth, y, 36);
		borderTiles.drawFrame(2, g, x, y + height, 24);
		borderTiles.drawFrame(3, g, x + innerWidth, y + height, 20);
		g.setColor(43415);
		g.fillRect(x, y - 3, innerWidth, 3);
		g.fillRect(x - 3, y, 3, height);
		g.fillRect(x + innerWidth, y, 3, height);
		g.fillRect(x, y + height, innerWidth, 3);
		g.setColor(24698);
		g.fillRect(x, y - 3 - 3, innerWidth, 3);
		g.fillRect(x - 3 - 3, y, 3, height);
		g.fillRect(x + innerWidth + 3, y, 3, height);
		g.fillRect(x, y + height + 3, innerWidth, 3);
		g.setColor(16777215);
		g.fillRect(x, y - 3 - 3 - 1, innerWidth, 1);
		g.fillRect(x - 3 - 3 - 1, y, 1, height);
		g.fillRect(x + innerWidth + 3 + 3, y, 1, height);
		g.fillRect(x, y + height + 3 + 3, innerWidth, 1);
	}

	/**
	 * Draws a 14-pixel slice of the soft-key image at a bottom corner: the right corner when
	 * KeyCodes.invertBit(i) is 1, the left otherwise. The label text itself is not drawn; only
	 * "Menu" picks a different slice.
	 */
	public void drawSoftKey(Graphics g, String s, int i) {
		int j = screenHeight - 2;
		int iconHeight = uiimgs[0].getHeight();
		if (KeyCodes.invertBit(i) == 1) {
			int x = screenWidth - 2;
			g.setClip(x - 14, j - iconHeight, 14, iconHeight);
			g.drawImage(uiimgs[0], 14 + (x + 14), j, 40);
		} else {
			if (s.compareTo("Menu") == 0) {
				int l = 14 * 2;
				g.setClip(2, j - iconHeight, 14, iconHeight);
				// Shifting the image 28 pixels left shows its third 14-pixel slice in the clip.
				g.drawImage(uiimgs[0], 2 - l, j, 36);
			} else {
				g.setClip(2, j - iconHeight, 14, iconHeight);
				g.drawImage(uiimgs[0], 2, j, 36);
			}
		}
	}

	/**
	 * The glyph sheet holds A-Z in frames 0-25 and digits in frames 26-35, each smallGlyphWidth
	 * wide; upper and lower case use the same frames and other characters are skipped. wordImage
	 * must be loaded first.
	 */
	public void drawSmallText(Graphics g, String str, int i, int y,
	                          int z) {
		for (int j = 0; j < str.length(); j++) {
			g.setClip(smallGlyphWidth * j + i, y, smallGlyphWidth, smallGlyphHeight);
			// Each glyph is shown by moving the sheet left by its frame number times the glyph
			// width under a one-glyph clip: 'C' at position 0 draws the sheet at i-14, and '1' at
			// position 2 draws it at i-7+14-182.
			if (str.charAt(j) >= 'a' && str.charAt(j) <= 'z')
				g.drawImage(wordImage, (i - (str.charAt(j) - 97) * smallGlyphWidth)
						+ smallGlyphWidth * j, y, 20);
			else if (str.charAt(j) >= 'A' && str.charAt(j) <= 'Z')
				g.drawImage(wordImage,
						i - (str.charAt(j) - 65) * smallGlyphWidth + smallGlyphWidth * j,
						y, 20);
			else if (str.charAt(j) >= '0' && str.charAt(j) <= '9')
				g.drawImage(wordImage, i - (str.charAt(j) - 48) * smallGlyphWidth
						+ smallGlyphWidth * j - smallGlyphWidth * 26, y, 20);
		}

	}

	/**
	 * Draws frame i of a horizontal strip of width-pixel frames at (k, y) by clipping and
	 * offsetting the image, then restores the caller's clip. Frame 2 of a 9-pixel strip is drawn
	 * with the image at k-18.
	 */
	void drawImageStrip(Graphics g, Image img, int i, int width, int k, int y) {
		int xx = g.getClipX();
		int yy = g.getClipY();
		int ww = g.getClipWidth();
		int hh = g.getClipHeight();
		g.setClip(k, y, width, img.getHeight());
		g.drawImage(img, k - i * width, y, 20);
		g.setClip(xx, yy, ww, hh);
	}

	/**
	 * Scatters dotsPerBand random 1-pixel dots in each of len bands; band i takes colour pair i-1/i
	 * for i 1-3, a single colour otherwise, and its height grows by 6 per band.
	 */
	void drawSpeckles(Graphics g, byte bandWidths[], byte len, int dotsPerBand, int edgeX,
	                  int direction, int bi, int bj, int bk, int bl, int colors[]) {
		// A single band is moved 3 pixels back from the edge.
		if (len == 1)
			edgeX -= 3;
		int bandOffset = 0;
		for (int i = 0; i < len; i++) {
			int bandColors[];
			bandOffset += bandWidths[i];
			switch (i) {
				case 0: // '\0'
					bandColors = (new int[]{
							colors[0]
					});
					break;

				case 1: // '\001'
				case 2: // '\002'
				case 3: // '\003'
					bandColors = (new int[]{
							colors[i - 1], colors[i]
					});
					break;

				default:
					bandColors = (new int[]{
							colors[3]
					});
					break;
			}
			// bandOffset sums the widths so far; with a positive direction the bands stack
			// leftwards from edgeX, otherwise rightwards. Each band also starts 3 pixels higher
			// than the previous one.
			int nbx = direction > 0 ? edgeX - bandOffset : (edgeX + bandOffset) - bandWidths[i];
			byte width = bandWidths[i];
			int nby = bj - i * 3;
			int bl2 = i * 6 + bl;
			for (int j = 0; j < dotsPerBand; j++) {
				g.setColor(bandColors[randomInt(bandColors.length)]);
				g.fillRect(randomInt(width) + nbx, randomInt(bl2) + nby, 1, 1);
			}
		}
	}

	/**
	 * Insertion sort into descending order over the first len entries, moving names with their
	 * scores; the strict comparison keeps equal scores in their existing order.
	 */
	void sortScores(int num[], String str[], int len) {
		for (int i = 1; i < len; i++)
			for (int j = i; j > 0 && num[j] > num[j - 1]; j--)
				swapScores(num, str, j, j - 1);
	}

	void swapScores(int num[], String str[], int i, int j) {
		int n = num[i];
		String s = str[i];
		num[i] = num[j];
		str[i] = str[j];
		num[j] = n;
		str[j] = s;
	}

	/**
	 * Picks team battle opponents. With two different picks, the first opponent is the player's
	 * second pick and the second is a random fighter from 0 to 6 that matches neither pick. With
	 * equal picks, both opponents are random and redrawn until they differ.
	 */
	public void assignRoles() {
		if (playMan[0] != playMan[1]) {
			opponentPick[0] = playMan[1];
			opponentPick[1] = (byte) randomInt(7);
			for (; opponentPick[1] == playMan[0] || opponentPick[1] == playMan[1]; opponentPick[1] = (byte) randomInt(7))
				;
			return;
		}
		opponentPick[0] = (byte) randomInt(7);
		opponentPick[1] = (byte) randomInt(7);
		for (; opponentPick[0] == opponentPick[1]; opponentPick[1] = (byte) randomInt(7))
			;
	}

	/**
	 * Looks up an index on a 72-step cycle by mirroring the quarter table: 0-18 direct, 19-36
	 * mirrored, 37-54 negated and 55-71 mirrored and negated. For example, 20 reads entry 16 and
	 * 40 reads the negation of entry 4. The index must not be negative, since % keeps the sign.
	 */
	public int sinLookup(int i) {
		i %= 72;
		if (i <= 18)
			return sinQuarterTable[i];
		if (i <= 36)
			return sinQuarterTable[36 - i];
		if (i <= 54)
			return -sinQuarterTable[i - 36];
		else
			return -sinQuarterTable[72 - i];
	}

	// block wipe between screens: 12 shuffles the blocks, 11..1 cover, 0 fills, negative values uncover
	public void drawTransition(Graphics g) {
		int k = transitionTimer;
		if (k <= 12 && k >= -11) {
			// There are 12 columns on a 240-wide screen; cell i is drawn at ((i % 12) * 20, (i /
			// 12) * 20), so cell 25 is at (20, 40).
			int tx = screenWidth / 20;
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			if (k == 12) {
				// Every cell starts free so each shuffled index can be claimed once; the loop
				// below retries until it hits a free cell, so it never ends unless wipeCellGroups
				// holds no more slots than cellUncovered has cells.
				for (int h = 0; h < cellUncovered.length; h++)
					cellUncovered[h] = true;

				short ix = 0;
				for (int h = 0; h < wipeCellGroups.length; h++) {
					for (int i = 0; i < wipeCellGroups[h].length; i++) {
						// Stops once every cell has been placed, leaving any remaining slots in
						// wipeCellGroups at their previous values.
						if (ix > cellUncovered.length - 1)
							break;
						boolean searching = true;
						while (searching) {
							int cellIndex = randomInt(cellUncovered.length);
							if (cellUncovered[cellIndex]) {
								cellUncovered[cellIndex] = false;
								wipeCellGroups[h][i] = (short) cellIndex;
								ix++;
								searching = false;
							}
						}
					}

				}

				// After shuffling, every flag is set back to uncovered so the covering steps start
				// from a clear screen.
				for (int i = 0; i < cellUncovered.length; i++)
					cellUncovered[i] = true;

			} else if (k > 0 && k <= 11) {
				// transitionTimer 11 covers group 0 and transitionTimer 1 covers group 10, so the eleven steps
				// cover all eleven groups of wipeCellGroups.
				int groupIndex = 11 - k;
				if (groupIndex < 0 || groupIndex >= wipeCellGroups.length)
					;
				else {
					for (int i = 0; i < wipeCellGroups[groupIndex].length; i++) {
						short cellIndex = wipeCellGroups[groupIndex][i];
						if (cellIndex < 0 || cellIndex >= cellUncovered.length)
							;
						else
							cellUncovered[cellIndex] = false;
					}

					for (int i = 0; i < cellUncovered.length; i++) {
						if (cellUncovered[i])
							continue;
						g.fillRect((i % tx) * 20, (i / tx) * 20, 20, 20);
					}

				}
			} else if (k == 0) {
				g.setClip(0, 0, screenWidth, screenHeight);
				g.fillRect(0, 0, screenWidth, screenHeight);
			} else if (k < 0) {
				// transitionTimer -1 uncovers group 0 and -11 uncovers group 10.
				int groupIndex = k * -1 - 1;
				if (groupIndex < 0 || groupIndex >= wipeCellGroups.length)
					;
				else {
					for (int i = 0; i < wipeCellGroups[groupIndex].length; i++) {
						short cellIndex = wipeCellGroups[groupIndex][i];
						if (cellIndex < 0 || cellIndex >= cellUncovered.length)
							;
						else
							cellUncovered[cellIndex] = true;
					}

					for (int i = 0; i < cellUncovered.length; i++) {
						if (cellUncovered[i])
							continue;
						g.fillRect((i % tx) * 20, (i / tx) * 20, 20, 20);
					}

				}
			}
		}
	}

	/**
	 * Lets run's loop proceed; the constructor calls it before the thread starts.
	 */
	public void resume() {
		running = true;
		hidden = false;
	}

	/**
	 * Reads the 60-byte block of record 1 and the name, score and player records, then rebuilds
	 * the high-score table by splitting the CSV strings at each comma. Eight fields of each are
	 * expected, as saveData writes them.
	 */
	public void loadSaveData() {
		byte[] data = storage.readRecord(1);
		if (data != null) {
			volumeLevel = data[0];
			teamUnlockLevel = data[3];
			careerFighter = data[40];
			opponentIndex = data[41];
			stageIndex = data[42];
			unlockLevel = data[43];
			teamUnlockLevel = data[44];
			// data[45] holds the opponent count and entries start at offset 46, so the order can
			// hold at most 10 entries before reaching highscoreRank at 56.
			if (data[45] > 0) {
				opponentOrder = new byte[data[45]];
				int end = data[45];
				for (int i = 46; i <= end + 45; i++)
					opponentOrder[i - 46] = data[i];

			}
			highscoreRank = data[56];
			previousHighscoreRank = data[57];
		}
		if (storage.readString(2) != null)
			highScoreNamesCsv = storage.readString(2);
		if (storage.readString(3) != null)
			highScoresCsv = storage.readString(3);
		if (storage.readString(4) != null)
			playerName = storage.readString(4);
		// The table is reset to "???" and 0 before parsing, so missing records leave the defaults.
		namelist = null;
		highScores = null;
		highScores = new int[]{
				0, 0, 0, 0, 0, 0, 0, 0
		};
		namelist = new String[]{
				"???", "???", "???", "???", "???", "???", "???", "???"
		};
		if (highScoreNamesCsv.length() > 0 && highScoresCsv.length() > 0) {
			// Each pass takes the text up to the first comma and keeps the rest: "AAA,BBB," gives
			// "AAA" and leaves "BBB,".
			for (int i = 0; i < 8; i++) {
				int pos = highScoreNamesCsv.indexOf(",");
				namelist[i] = highScoreNamesCsv.substring(0, pos);
				highScoreNamesCsv = highScoreNamesCsv.substring(pos + 1);

				pos = highScoresCsv.indexOf(",");
				highScores[i] = Integer.parseInt(highScoresCsv.substring(0, pos));
				highScoresCsv = highScoresCsv.substring(pos + 1);
			}
		}
	}

	/**
	 * Opens the store and loads the saved data only when record 1 exists.
	 */
	public void loadSettings() {
		storage = new RecordStore("Boxing");
		int s = 1;
		byte[] data = storage.readRecord(s);
		if (data != null)
			loadSaveData();
	}

	/**
	 * On the first hide only, remembers the requested state and raises awaitingResume so the
	 * resume prompt appears on return. It then stops and releases the sound player and creates a
	 * new one.
	 */
	@Override
	protected void hideNotify() {
		if (!awaitingResume) {
			stateBeforePause = requestedState;
			awaitingResume = true;
			hidden = true;
			if (soundPlayer != null) {
				soundPlayer.stopCurrent();
				soundPlayer.release();
				soundPlayer = null;
			}
			soundPlayer = null;
			soundPlayer = new SoundPlayer(9);
		}
	}

	/**
	 * Queues a mapped key for the game thread; a sixth press before the next processKeys is
	 * dropped.
	 */
	@Override
	public void keyPressed(int keyCode) {
		if (queuedKeyCount < 5) {
			keyStrings[queuedKeyCount][0] = 1;
			keyStrings[queuedKeyCount][1] = KeyCodes.mapKeyCode(keyCode);
			queuedKeyCount++;
		}
	}

	/**
	 * Adds 90 to the index, which after the modulo is 18 steps, a quarter cycle ahead, so 0 reads
	 * entry 18, the table's 1000.
	 */
	public int sinDegrees(int strength) {
		return sinLookup(strength + 90);
	}

	/**
	 * Draws the Yes/No dialog shared by the sound, resume and confirm prompts. With screenCenterY
	 * 160 the question is at 140, Yes at 180 and No at 200. The selected answer takes the bounce
	 * offset and colour 0, the other colour 2.
	 */
	public void drawConfirmDialog(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		int j = screenCenterY - 20;
		int k = j + 40;
		int li = k + 20;
		int u = (gameTick / 2) % 8;
		int h = GameConfig.bounceOffsets[u];
		int yesColor;
		int noColor;
		// the selected answer bounces, the other one is drawn in the second color
		if (cursorPos == 0) {
			noColor = 2;
			yesColor = 0;
			u = 0;
		} else {
			noColor = 0;
			yesColor = 2;
			u = h;
			h = 0;
		}
		// When the battle is in its state 58 and not resuming, the battle's CPU sprite backs a
		// "Continue?" question, which in career mode also shows 3 minus the player's miss count.
		if (play != null) {
			if (play.currentState == 58 && !awaitingResume) {
				play.paintCpuSprite(g);
				textWrapper.setText("Continue?");
				if (gameMode == 0)
					drawTextLine(g, textWrapper.text + " "
							+ (3 - play.playerMissCount), centerX, j, 17, 0);
				else
					drawTextLine(g, textWrapper.text, centerX, j, 17, 0);
			} else {
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				drawTextLine(g, textWrapper.text, centerX, j, 17, 0);
			}
		} else {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			drawTextLine(g, textWrapper.text, centerX, j, 17, 0);
		}
		// While resuming, only the question and Select are shown.
		if (!awaitingResume) {
			drawTextLine(g, "Yes", centerX, k + h, 3, yesColor);
			drawTextLine(g, "No", centerX, li + u, 3, noColor);
		}
		drawSoftKey(g, "Select", 1);
		if (!awaitingResume && inGame && play.currentState != 58)
			drawSoftKey(g, "Back", 2);
	}

	/**
	 * Drains the key queue through the handler of the current state, then empties it; keys that
	 * arrive in a state without a handler are discarded.
	 */
	public void processKeys() {
		keyQueueIndex = 0;
		switch (kstate) {
			case -12: // 244
				while (keyQueueIndex < queuedKeyCount)
					if (keyStrings[keyQueueIndex][0] == 1)
						handleFightKey(keyStrings[keyQueueIndex++][1]);
					else
						keyQueueIndex++;
				break;

			case -11: // 245
				while (keyQueueIndex < queuedKeyCount)
					if (keyStrings[keyQueueIndex][0] == 1)
						handleNameKey(keyStrings[keyQueueIndex++][1]);
					else
						keyQueueIndex++;
				break;

			case -8: // 248
				while (keyQueueIndex < queuedKeyCount)
					if (keyStrings[keyQueueIndex][0] == 1)
						handleSoundKey(keyStrings[keyQueueIndex++][1]);
					else
						keyQueueIndex++;
				break;

			case -6: // 250
				while (keyQueueIndex < queuedKeyCount)
					if (keyStrings[keyQueueIndex][0] == 1)
						handleKeyAction(keyStrings[keyQueueIndex++][1]);
					else
						keyQueueIndex++;
				break;

			case -5: // 251
				// only the most recent key is passed to the fight
				if (queuedKeyCount > 0)
					keyQueueIndex = queuedKeyCount - 1;
				while (keyQueueIndex < queuedKeyCount)
					if (keyStrings[keyQueueIndex][0] == 1) {
						final int kc = keyStrings[keyQueueIndex++][1];
						play.onKey(kc);
					} else {
						keyQueueIndex++;
					}
				break;

			case -4: // 252
				while (keyQueueIndex < queuedKeyCount)
					if (keyStrings[keyQueueIndex][0] == 1)
						handleMenuNav(keyStrings[keyQueueIndex++][1]);
					else
						keyQueueIndex++;
				break;

			case -2: // 254
				while (keyQueueIndex < queuedKeyCount)
					if (keyStrings[keyQueueIndex][0] == 1)
						updateKeyTransition(keyStrings[keyQueueIndex++][1]);
					else
						keyQueueIndex++;
				break;

			case 1: // '\001'
				while (keyQueueIndex < queuedKeyCount)
					if (keyStrings[keyQueueIndex][0] == 1)
						handleHelpKey(keyStrings[keyQueueIndex++][1]);
					else
						keyQueueIndex++;
				break;

			case 2: // '\002'
				while (keyQueueIndex < queuedKeyCount)
					if (keyStrings[keyQueueIndex][0] == 1)
						handleRoundKey(keyStrings[keyQueueIndex++][1]);
					else
						keyQueueIndex++;
				break;

			case 3: // '\003'
				while (keyQueueIndex < queuedKeyCount)
					if (keyStrings[keyQueueIndex][0] == 1)
						handleVolumeKey(keyStrings[keyQueueIndex++][1]);
					else
						keyQueueIndex++;
				break;

			case 4: // '\004'
				while (keyQueueIndex < queuedKeyCount)
					if (keyStrings[keyQueueIndex][0] == 1)
						handleLeaderKey(keyStrings[keyQueueIndex++][1]);
					else
						keyQueueIndex++;
				break;

			case 6: // '\006'
				while (keyQueueIndex < queuedKeyCount)
					if (keyStrings[keyQueueIndex][0] == 1)
						handleCareerKey(keyStrings[keyQueueIndex++][1]);
					else
						keyQueueIndex++;
				break;

			case 8: // '\b'
				while (keyQueueIndex < queuedKeyCount)
					if (keyStrings[keyQueueIndex][0] == 1)
						handleSelectRoleKey(keyStrings[keyQueueIndex++][1]);
					else
						keyQueueIndex++;
				break;

			case 9: // '\t'
				while (keyQueueIndex < queuedKeyCount)
					if (keyStrings[keyQueueIndex][0] == 1)
						handleSelectKey(keyStrings[keyQueueIndex++][1]);
					else
						keyQueueIndex++;
				break;

			default:
				break;
		}
		queuedKeyCount = 0;
	}

	/**
	 * Picks the drawer for kstate after resetting the clip; states without a case are not drawn
	 * this frame.
	 */
	@Override
	protected void paint(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		switch (kstate) {
			default:
				break;

			case -13:
				drawLogoFade(g);
				break;

			case -12:
			case -8:
				drawConfirmDialog(g);
				break;

			case -11:
				drawNameEntry(g);
				break;

			case -9:
				drawIntroAnim(g);
				break;

			case -7:
				drawNothing(g);
				break;

			case -6:
				drawConfirmDialog(g);
				break;

			case -5:
				play.paint(g);
				break;

			case -4:
				drawMainList(g);
				break;

			case -3:
				drawLoading(g);
				break;

			case -2:
				drawPressAnyKey(g);
				break;

			case 1: // '\001'
				drawListScreen(g);
				break;

			case 2: // '\002'
				drawInfoScreen(g);
				break;

			case 3: // '\003'
				drawVolumeScreen(g);
				break;

			case 4: // '\004'
				drawHighscores(g);
				break;

			case 6: // '\006'
			case 7: // '\007'
				drawCharSelect(g);
				break;

			case 9: // '\t'
				drawLeaderboard(g);
				break;
		}
	}

	@Override
	public void run() {
		// Fixed-step loop: input, state change, update, then a synchronous repaint, then a busy
		// wait until frameDelay (70) ms have passed since the frame began, plus a 10 ms sleep.
		while (running) {
			if (!hidden) {
				frameStartTime = System.currentTimeMillis();
				processKeys();
				checkStateChange();
				updateState();
				updateGame();
				repaint();
				try {
					// Waits for paint to finish before the busy wait, so drawing and the next
					// frame's updates do not run at the same time; exceptions from it are ignored.
					serviceRepaints();
				} catch (Exception exception) {
				}
				while (System.currentTimeMillis() - frameStartTime < frameDelay)
					Thread.yield();
				try {
					Thread.sleep(10L);
				} catch (Exception exception1) {
				}
			}
		}

	}

	/**
	 * Writes the progress block and the three text records. In the block, byte 0 holds the volume,
	 * 3 and 44 the team unlock, 40 the career fighter, 41 the opponent index, 42 the stage, 43 the
	 * unlock level, 45 the order length, 46 onward the order, and 56 and 57 the high-score ranks.
	 */
	public void saveData() {
		byte[] data = new byte[60];
		data[0] = volumeLevel;
		data[3] = teamUnlockLevel;
		data[40] = careerFighter;
		data[41] = opponentIndex;
		data[42] = stageIndex;
		data[43] = unlockLevel;
		data[44] = teamUnlockLevel;
		if (opponentOrder != null) {
			data[45] = (byte) opponentOrder.length;
			byte max = (byte) opponentOrder.length;
			for (int i = 46; i <= max + 45; i++)
				data[i] = opponentOrder[i - 46];

		}
		data[56] = highscoreRank;
		data[57] = previousHighscoreRank;
		storage.writeBytes(1, data);
		// Each name and score is followed by a comma, giving "name,name,...," and "0,0,...," for
		// loadSaveData to split.
		highScoreNamesCsv = "";
		highScoresCsv = "";
		for (int i = 0; i < 8; i++) {
			highScoreNamesCsv = highScoreNamesCsv + namelist[i];
			highScoresCsv = highScoresCsv + Integer.toString(highScores[i]);
			highScoreNamesCsv += ",";
			highScoresCsv += ",";
		}

		storage.writeBytes(2, (new String(highScoreNamesCsv)).getBytes());
		storage.writeBytes(3, (new String(highScoresCsv)).getBytes());
		storage.writeBytes(4, (new String(playerName)).getBytes());
	}

	/**
	 * On return from a hide, the resume prompt, state -12, is requested; while awaitingResume is
	 * set it is re-entered every frame until key 7 clears it.
	 */
	@Override
	protected void showNotify() {
		hidden = false;
		if (awaitingResume) {
			requestedState = -12;
		}
	}

	/**
	 * Per-frame update by state after wrapping the counters; states without a case only count
	 * frames.
	 */
	public void updateGame() {
		if (stateTicks > 60520)
			stateTicks = 0;
		gameTick++;
		if (gameTick > 60000)
			gameTick = 0;
		switch (kstate) {
			default:
				break;

			case -13:
				updateSplash();
				break;

			case -11:
				updateTyping();
				break;

			case -9:
				updateIntroWipe();
				break;

			case -7:
				exitApp();
				break;

			case -5:
				play.update();
				break;

			case -4:
				tickAndReload();
				break;

			case -3:
				updateLoading();
				break;

			case -2:
				tickCounter();
				break;

			case 6: // '\006'
				updateCountdown();
				break;

			case 7: // '\007'
				updateBattleIntro();
				break;
		}
	}

}
