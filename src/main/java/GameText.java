/**
 * Menu items and texts. Menu items lower-case to the GameConfig.mainMenuItems keys, so their label
 * images are found. Texts use "/n" for a new line and "/p" for a new page.
 */
public class GameText {
	/**
	 * Array order is the menu order. FightTest opens NewGame with fire on the first entry.
	 */
	static final String[] MAIN_MENU_ITEMS = {"NewGame", "HighScore", "Settings", "Help", "About", "Exit"};
	static final String[] SETTINGS_ITEMS = {"Volume"};
	/**
	 * The index is the mode: FightTest's mode(m) presses down m times. So 0 is career, 1 quick
	 * play, 2 team battle and 3 lucky hands.
	 */
	static final String[] GAME_MODES = {"Career Mode", "Quick Play", "TeamBattle", "LuckyHands"};
	static final String[] CONTINUE_OPTIONS = {"Continue", "NewGame"};
	/**
	 * Same order as GAME_MODES. This page is shown after a mode is chosen, which is why mode(m)
	 * presses fire once more.
	 */
	static final String[] MODE_DESCRIPTIONS = {
			"Career Mode/n/nChoose one fighter and knock down every opponent, stage by stage./n/nClear all three stages to win the golden belt. Each cleared stage unlocks a new fighter.",
			"Quick Play/n/nOne fast fight: you get a random fighter against a random opponent.",
			"Team Battle/n/nChoose two fighters as a team and defeat the opponent team.",
			"Lucky Hands/n/nYou get a random fighter. Play Rock, Paper, Scissors: the winner of each game gets the right to punch."
	};
	/**
	 * Indexed by fighterId. FightTest shows that 5 stays unpickable until a career stage is
	 * cleared.
	 */
	static final String[] FIGHTER_NAMES = {"Tiger", "Bear", "Squid", "Monkey", "Penguin", "Kangaroo", "Zebra", "Alien"};
	/**
	 * Same index as FIGHTER_NAMES: each fighter's own item, matching the fighterId that a picked
	 * box stores in itemSlot.
	 */
	static final String[] ITEM_DESCRIPTIONS = {
			"Item: Brick/nA hard hit that knocks the rival back.",
			"Item: Bamboo/nHits and takes the item of the rival away.",
			"Item: Ink/nBlinds the rival for a while.",
			"Item: Banana/nThe rival slips and cannot move for a while.",
			"Item: Ice/nHits and drains the power of the rival.",
			"Item: Kangaroo/nA kangaroo jumps in and knocks the rival back.",
			"Item: Horseshoe/nStuns the rival for a moment.",
			"Item: Thunder/nA lightning bolt strikes the rival."
	};
}
