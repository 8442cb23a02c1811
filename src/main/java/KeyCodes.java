/**
 * Maps raw device key codes to the game's key numbers and holds a few small constants and a bit
 * toggle.
 */
public final class KeyCodes {
	public static final boolean SUPPORTED = true;
	public static final int ZERO = 0;
	public static final int ONE = KeyCodes.ZERO + 1;

	// maps device key codes to game key indices; digit keys map to 10..19
	public static int mapKeyCode(final int code) {
		switch (code) {
			case 48: case 49: case 50: case 51: case 52: case 53: case 54: case 55: case 56:
			case 57: {
				return code - 48 + 10;
			}
		}
		switch (code) {
			case -6: {
				return 7;
			}
			case -7: {
				return 3;
			}
			case -1: {
				return 2;
			}
			case -8: {
				return 38;
			}
			case -4: {
				return 6;
			}
			case -3: {
				return 4;
			}
			case -5: {
				// The result depends on BoxingCanvas.kstate: 5 when it equals -5, otherwise 7, the
				// same as code -6.
				return (BoxingCanvas.kstate != -5) ? 7 : 5;
			}
			case -2: {
				return 8;
			}
		}
		// Codes not listed above come back unchanged.
		return code;
	}

	public static final byte MODE_FIVE = 5;
	public static final byte MODE_ONE = KeyCodes.ZERO + 1;
	public static final byte FLAG_ONE = (MODE_ONE) & (MODE_FIVE);
	/**
	 * 1 & ~5 is 0, while FLAG_ONE above is 1 & 5, which is 1.
	 */
	public static final byte ZERO_BYTE = (MODE_ONE) & (~MODE_FIVE);
	public static final boolean ENABLED_FLAG = true;
	public static int invertBit(int val) {
		// Any value other than 1, including 0 and negatives, yields 1.
		if (val == ONE) {
			return ZERO;
		} else {
			return ONE;
		}
	}
}
