/**
 * The texts shown after each cleared career stage: [0] stage 1, [1] stage 2, [2] stage 3.
 */
public class StoryText {
	/**
	 * Indexed by the stage just cleared; each entry names the fighter it unlocks. FightTest checks
	 * that entry 0 appears after the first stage's six bouts, with unlockLevel at 1.
	 */
	static final String[] lines = {
			"Stage 1 cleared!/n/nThe crowd loves your punches. Kangaroo has watched your fights and wants to join in./n/nKangaroo is now unlocked./n/nStronger fighters wait in the next stage.",
			"Stage 2 cleared!/n/nOnly the champions are left now. Zebra joins the game./n/nZebra is now unlocked./n/nOne more stage to the golden belt.",
			"Stage 3 cleared!/n/nYou knocked down every champion and won the golden belt!/n/nA visitor from space wants to fight the new champion./n/nAlien is now unlocked."
	};
}
