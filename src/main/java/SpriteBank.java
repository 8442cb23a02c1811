/*
 * Loads sprite animation banks from ".anj" data streams and draws their frames out of image
 * pieces. load or loadAndPrepare store the requested ids, clear older state and call loadBanks,
 * which maps each id to a name through GameConfig and has FrameBank.readBank parse it. readBank
 * registers every image name it meets in the shared fileNames list, so banks that use the same
 * image share one slot. Images for those slots come at once from loadImages, or later from
 * ensureImage and mergeBanks. The draw and lookup methods reach a frame through a bank index, a
 * rule index and a position, and sequenceIndex turns the last two into a frame number.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteBank {
	// header value expected at the start of every .anj file
	public static final int MAGIC = 1634349568;
	public static void debugLog(String msg) {
	}

	/**
	 * Set only by the constructor, from BoxingCanvas.loader; releaseAll clears it.
	 */
	private ImageLoader loader;

	/**
	 * Slot i holds the image for fileNames[i]; a null slot means it is not loaded.
	 */
	private Image[] images;
	private Image[] imageCache;
	private FrameBank[] banks;
	private FrameBank[] parsedBanks;
	/**
	 * Distinct image names met while parsing, in first-seen order; only the first count entries
	 * are in use.
	 */
	public String[] fileNames;
	private String[] labels;
	private short[] tags;
	private int currentIndex;
	private String currentFileName;
	/**
	 * Number of names registered in fileNames; loadImages and load size the images array from it.
	 */
	private int count;
	private int bankCount;
	private int currentElement;
	private int currentSprite;
	/**
	 * Sprite ids from the last load, one per bank slot; getBankIndex searches it.
	 */
	private short[] ids;
	private String lastString;
	/**
	 * Stream of the bank being parsed; readBank and readString both read from it, so parsing only
	 * works inside loadBanks while it is open.
	 */
	private DataInputStream input;
	private int current;

	/**
	 * Zeroes the counters and, when a previous load left banks, drops ids, banks, fileNames and
	 * every image through releaseImageArray.
	 */
	private void reset() {
		bankCount = 0;
		count = 0;
		if (banks != null) {
			releaseImageArray();
		}
	}

	/**
	 * Reads exactly the given number of bytes and builds a String from them with the platform
	 * default encoding; a negative count throws NegativeArraySizeException.
	 */
	private String readString(int bytes) throws Exception {
		byte[] raw;
		raw = new byte[bytes];
		int i = 0;
		while (i < bytes) {
			raw[i] = input.readByte();
			i++;
		}
		lastString = new String(raw, 0, bytes);
		return lastString;
	}

	/**
	 * Finds id in GameConfig.indexTable and returns the spriteNames entry at the same position, or
	 * null when the table lacks it.
	 */
	private String nameForId(short id) {
		int i = 0;
		while (id != GameConfig.indexTable[i]) {
			i++;
			if (i == GameConfig.indexTable.length) {
				return null;
			}
		}
		return GameConfig.spriteNames[i];
	}

	/**
	 * Returns the slot of name in fileNames and appends the name when it is new. With fileNames
	 * [a, b] full at count 2, registering c grows the array to length 3 and returns 2. Registering
	 * b again returns 1 and leaves count unchanged.
	 */
	private int registerName(String name) {
		int index;
		if (count != 0) {
			index = 0;
			while (!name.equals(fileNames[index])) {
				index++;
				if (index == count) {
					break;
				}
			}
			if (index == count) {
				if (count == fileNames.length) {
					String[] old = fileNames;
					fileNames = new String[old.length + 1];
					int j = 0;
					while (j < old.length) {
						fileNames[j] = old[j];
						j++;
					}
				}
				fileNames[index] = name;
				count++;
			}
		} else {
			// The first name goes to slot 0, so fileNames needs a length of at least 1; load gives
			// it one slot per bank.
			fileNames[0] = name;
			index = 0;
			count++;
		}
		return index;
	}

	private boolean contains(int[] arr, int val) {
		int p = 0;
		while (p < arr.length) {
			if (arr[p] == val) {
				return true;
			}
			p++;
		}
		return false;
	}

	private void loadImages() {
		// A fresh array, so every registered name is loaded again and the earlier array is
		// dropped.
		images = new Image[count];
		imageCache = null;
		int i = 0;
		while (i < count) {
			if (images[i] == null) {
				images[i] = loader.loadImage(fileNames[i]);
			}
			i++;
		}
	}

	/**
	 * Parses every bank slot that is still null, one file per id. A file whose header does not
	 * match MAGIC stops the loop, so later banks stay unparsed. A bank whose file fails to open
	 * stays null.
	 */
	private void loadBanks() {
		parsedBanks = null;
		int ix = 0;
		while (ix < bankCount) {
			if (banks[ix] == null) {
				// A bank object is placed first; the checks below set the slot back to null when
				// the stream cannot be opened.
				banks[ix] = new FrameBank();
				currentFileName = nameForId(ids[ix]);
				try {
					input = loader.openDataStream(currentFileName + ".anj");
				} catch (Exception ex) {
					banks[ix] = null;
				}
				try {
					if (input == null) {
						banks[ix] = null;
					} else if (input.readInt() != MAGIC) {
						break;
					}
				} catch (IOException ex) {
				}
				if (banks[ix] != null) {
					try {
						// Any exception while parsing is swallowed, leaving the bank with whatever
						// arrays were filled before the failure.
						banks[ix].readBank();
					} catch (Exception ex) {
					}
				}
				// input is cleared after each stream, so a failed open for the next id leaves it
				// null and the null check above catches that.
				try {
					input.close();
				} catch (Exception ex) {
					input = null;
				} finally {
					input = null;
				}
			}
			ix++;
		}
	}

	public SpriteBank() {
		loader = BoxingCanvas.loader;
	}

	public int getModuleCount(int a, int b) {
		// Number of positions in rule b of bank a.
		return banks[a].ruleSizes[b];
	}

	/**
	 * Position of id in ids, or 0 when it is absent, so an unknown id falls back to the first
	 * bank.
	 */
	public int getBankIndex(short id) {
		int i = 0;
		while (id != ids[i]) {
			i++;
			if (i == bankCount) {
				i = 0;
				break;
			}
		}
		return i;
	}

	/**
	 * Returns one less than the position of the first rule value greater than value. With values
	 * [0, 5, 10], value 7 gives 1, value 12 gives 2 and value -1 gives -1.
	 */
	public short findFrame(int c, int d, int value) {
		int s = 0;
		while (s < banks[c].ruleSizes[d]) {
			if (value < banks[c].ruleValues[d][s]) {
				return (short) (s - 1);
			}
			s++;
		}
		return (short) (s - 1);
	}

	public short getElementValue(int b, int a, int seq, int targetId) {
		return (short) (banks[b].deltaB[banks[b].sequenceIndex[a][seq]][targetId]);
	}

	/**
	 * Unlike loadAndPrepare, this loads no image. When images is null it only allocates count
	 * empty slots, which ensureImage or mergeBanks fill later.
	 */
	public void load(int numBanks, short[] ids0) {
		reset();
		bankCount = numBanks;
		ids = null;
		ids = new short[numBanks];
		banks = null;
		banks = new FrameBank[numBanks];
		fileNames = null;
		fileNames = new String[numBanks];
		int f = 0;
		while (f < numBanks) {
			ids[f] = ids0[f];
			f++;
		}
		loadBanks();
		if (images == null) {
			images = new Image[count];
		}
	}

	public void drawSprite(Graphics dst, int anchorX, int anchorY, int opacity, int imageIdx, int frameIdx) {
		try {
			// opacity selects the bank and imageIdx the rule; a frameIdx past the rule's size
			// restarts at 0, and a negative one draws nothing.
			if (frameIdx >= banks[opacity].ruleSizes[imageIdx]) {
				frameIdx = 0;
			}
			if (frameIdx >= 0) {
				currentSprite = (banks[opacity].sequenceIndex[imageIdx][frameIdx]);
				int clipX;
				int clipY;
				int clipW;
				int clipH;
				clipX = dst.getClipX();
				clipY = dst.getClipY();
				clipW = dst.getClipWidth();
				clipH = dst.getClipHeight();
				int q = 0;
				while (q < banks[opacity].elementCountPerFrame[currentSprite]) {
					currentElement = (banks[opacity].elementIds[currentSprite][q]);
					// The piece's elementBankIndex picks one of the bank's names, and nameIndices
					// maps that name to its shared images slot.
					Image src = images[banks[opacity].nameIndices[banks[opacity].elementBankIndex[(int) currentElement]]];
					if (src != null) {
						byte frameOffX = banks[opacity].frameOffsetX[currentSprite];
						byte elemOffX = banks[opacity].elementOffsetX[currentSprite][q];
						short pieceOffX = banks[opacity].anchorX[(int) currentElement];
						int drawX = anchorX + frameOffX + elemOffX;
						int drawY = banks[opacity].frameOffsetY[currentSprite] + anchorY + banks[opacity].elementOffsetY[currentSprite][q];
						short pieceW = banks[opacity].pieceWidth[(int) currentElement];
						short pieceH = banks[opacity].pieceHeight[(int) currentElement];
						// Clips to the piece's rectangle, placed at the anchor plus the frame
						// offset plus the element offset.
						dst.setClip(anchorX + frameOffX + elemOffX, banks[opacity].frameOffsetY[currentSprite] + anchorY + banks[opacity].elementOffsetY[currentSprite][q], banks[opacity].pieceWidth[(int) currentElement], banks[opacity].pieceHeight[(int) currentElement]);
						if (src != null) {
							int gx = anchorX + frameOffX + elemOffX;
							int gy = anchorY + banks[opacity].elementOffsetY[currentSprite][q] + banks[opacity].frameOffsetY[currentSprite];
							int originY = banks[opacity].anchorY[(int) currentElement];
							// The source image is shifted by the piece origin so that point lands
							// on the clip corner. A drawSprite anchorX of 100, frame offset -10,
							// element offset 4 and piece anchorX 30 put the clip at 94 and the
							// image at 64.
							dst.drawImage(src, gx - pieceOffX, gy - originY, Graphics.TOP | Graphics.LEFT);
						}
						if (false) {
							debugLog("cur mod=" + currentElement + " x=" + drawX + " y=" + drawY + " w=" + pieceW + " h=" + pieceH);
							dst.setClip(0, 0, 176, 220);
							dst.setColor(16711680);
							dst.drawRect(anchorX + frameOffX + elemOffX, anchorY + banks[opacity].elementOffsetY[currentSprite][q] + banks[opacity].frameOffsetY[currentSprite], pieceW, pieceH);
						}
					}
					q++;
				}
				// Restores the caller's clip after the last piece.
				dst.setClip(clipX, clipY, clipW, clipH);
			}
		} catch (Exception ex) {
		}
	}

	public int findIndex(int bankIdx, int targetValue) {
		int m = 0;
		// Linear search for targetValue in ruleKeys that falls back to 0 when the key is missing.
		while (targetValue != banks[bankIdx].ruleKeys[m]) {
			m++;
			if (m != banks[bankIdx].ruleCount) {
				continue;
			} else {
				m = 0;
				break;
			}
		}
		return m;
	}

	/**
	 * Searches offsetA of the frame at rule k, position val, for curVal and returns its position.
	 * It returns -1 when the frame has no sub entries or none of them match.
	 */
	public int findValueIndex(int a, int k, int val, int curVal) {
		int g;
		if (banks[a].subCount[banks[a].sequenceIndex[k][val]] != 0) {
			int j = 0;
			while (true) {
				if (curVal == banks[a].offsetA[banks[a].sequenceIndex[k][val]][j]) {
					g = j;
					break;
				}
				j++;
				if (j != banks[a].subCount[banks[a].sequenceIndex[k][val]]) {
					continue;
				} else {
					g = -1;
					break;
				}
			}
		} else {
			g = -1;
		}
		return g;
	}

	/**
	 * Drops all loaded data but keeps loader, so load can run again.
	 */
	public void unloadAll() {
		currentIndex = 0;
		tags = null;
		parsedBanks = null;
		current = 0;
		labels = null;
		imageCache = null;
		currentFileName = null;
		ids = null;
		banks = null;
		lastString = null;
		fileNames = null;
		images = null;
	}

	/**
	 * Returns baseB minus half of deltaB for the frame at rule b, position seq. The shift rounds
	 * toward negative infinity: base 10 with delta 6 gives 7, and with delta -3 gives 12. The
	 * result is then cut to a byte.
	 */
	public byte getCenteredStartB(int a, int b, int seq, int valueIndex) {
		return (byte) (banks[a].baseB[banks[a].sequenceIndex[b][seq]][valueIndex] - (banks[a].deltaB[banks[a].sequenceIndex[b][seq]][valueIndex] >> 1));
	}

	/**
	 * Clears only parse leftovers and the cache; banks, fileNames and images stay, so drawing
	 * still works afterwards.
	 */
	public void releaseImages() {
		currentIndex = 0;
		tags = null;
		parsedBanks = null;
		current = 0;
		labels = null;
		imageCache = null;
	}

	public short getDeltaA(int bankId, int actionId, int idx, int subIndex) {
		return (short) (banks[bankId].deltaA[banks[bankId].sequenceIndex[actionId][idx]][subIndex]);
	}

	/**
	 * Besides everything unloadAll drops, this also clears loader, which only the constructor
	 * sets.
	 */
	public void releaseAll() {
		currentIndex = 0;
		tags = null;
		parsedBanks = null;
		current = 0;
		labels = null;
		imageCache = null;
		input = null;
		currentFileName = null;
		ids = null;
		banks = null;
		fileNames = null;
		images = null;
		tags = null;
		parsedBanks = null;
		labels = null;
		imageCache = null;
		lastString = null;
		loader = null;
		banks = null;
		ids = null;
		fileNames = null;
		images = null;
	}

	/**
	 * One parsed .anj stream: image names, pieces cut from those images, frames built from pieces,
	 * and rules that list frames as sequences.
	 */
	private final class FrameBank {
		public String[] names;
		private int ruleCount;
		private short frameTotal;
		private short elementTotal;
		private int[] nameIndices;
		private short[] ruleKeys;
		private short[] ruleSizes;
		/**
		 * ruleValues[r][t] is the threshold findFrame compares against, and sequenceIndex[r][t] is
		 * the frame at that position.
		 */
		private short[][] ruleValues;
		private short[][] sequenceIndex;
		private short[] pieceWidth;
		private short[] anchorX;
		private byte nameTotal;
		private short[] pieceHeight;
		/**
		 * For each piece, which of this bank's names holds it.
		 */
		private byte[] elementBankIndex;
		private byte[] frameOffsetX;
		private byte[] frameOffsetY;
		private byte[] subCount;
		private byte[][] offsetA;
		private byte[][] baseA;
		private byte[][] baseB;
		private byte[][] deltaA;
		private byte[][] deltaB;
		private byte[] elementCountPerFrame;
		private short[] anchorY;
		private short[][] elementIds;
		private byte[][] elementOffsetX;
		private short[][] elementOffsetY;
		private byte[][] elementFlags;

		/**
		 * Reads the body after the header in a fixed order that must match the stream: names, then
		 * pieces, then frames with their sub entries and elements, then rules.
		 */
		private void readBank() throws Exception {
			nameTotal = input.readByte();
			// nameTotal is a signed byte, so a count above 127 reads as negative and this
			// allocation throws.
			nameIndices = new int[nameTotal];
			names = new String[nameTotal];
			{
				int j = 0;
				while (j < nameTotal) {
					// Each name is preceded by a short that holds its length plus 3.
					String p = readString(input.readShort() - 3);
					nameIndices[j] = (registerName(p));
					names[j] = p;
					j++;
				}
			}
			// Piece fields are read as unsigned bytes, so each value lies in 0 to 255 and there
			// are at most 255 pieces.
			elementTotal = (short) input.readUnsignedByte();
			elementBankIndex = new byte[elementTotal];
			anchorX = new short[elementTotal];
			anchorY = new short[elementTotal];
			pieceWidth = new short[elementTotal];
			pieceHeight = new short[elementTotal];
			{
				int z = 0;
				while (z < elementTotal) {
					elementBankIndex[z] = (byte) (input.readByte());
					anchorX[z] = (short) (input.readUnsignedByte());
					anchorY[z] = (short) (input.readUnsignedByte());
					pieceWidth[z] = (short) (input.readUnsignedByte());
					pieceHeight[z] = (short) (input.readUnsignedByte());
					z++;
				}
			}
			frameTotal = input.readShort();
			frameOffsetX = new byte[frameTotal];
			frameOffsetY = new byte[frameTotal];
			subCount = new byte[frameTotal];
			offsetA = new byte[frameTotal][];
			baseA = new byte[frameTotal][];
			baseB = new byte[frameTotal][];
			deltaA = new byte[frameTotal][];
			deltaB = new byte[frameTotal][];
			elementCountPerFrame = new byte[frameTotal];
			elementIds = new short[frameTotal][];
			elementOffsetX = new byte[frameTotal][];
			elementOffsetY = new short[frameTotal][];
			elementFlags = new byte[frameTotal][];
			{
				int x = 0;
				while (x < frameTotal) {
					frameOffsetX[x] = input.readByte();
					frameOffsetY[x] = input.readByte();
					subCount[x] = input.readByte();
					// Frames with a zero or negative subCount keep null sub arrays; findValueIndex
					// checks subCount before it reads them.
					if (subCount[x] > 0) {
						offsetA[x] = new byte[subCount[x]];
						baseA[x] = new byte[subCount[x]];
						baseB[x] = new byte[subCount[x]];
						deltaA[x] = new byte[subCount[x]];
						deltaB[x] = new byte[subCount[x]];
						{
							int y = 0;
							while (y < subCount[x]) {
								offsetA[x][y] = input.readByte();
								baseA[x][y] = input.readByte();
								baseB[x][y] = input.readByte();
								deltaA[x][y] = input.readByte();
								deltaB[x][y] = input.readByte();
								y++;
							}
						}
					}
					elementCountPerFrame[x] = input.readByte();
					elementIds[x] = new short[elementCountPerFrame[x]];
					elementOffsetX[x] = new byte[elementCountPerFrame[x]];
					elementOffsetY[x] = new short[elementCountPerFrame[x]];
					elementFlags[x] = new byte[elementCountPerFrame[x]];
					{
						int s = 0;
						while (s < (elementCountPerFrame[x])) {
							// Element ids are unsigned, matching the 255-piece limit.
							elementIds[x][s] = (short) (input.readUnsignedByte());
							elementOffsetX[x][s] = input.readByte();
							elementOffsetY[x][s] = (short) (input.readByte());
							elementFlags[x][s] = input.readByte();
							s++;
						}
					}
					x++;
				}
			}
			// Each rule holds a key for findIndex, a size, and then that many pairs of threshold
			// and frame number.
			ruleCount = input.readByte();
			ruleKeys = new short[ruleCount];
			ruleSizes = new short[ruleCount];
			ruleValues = new short[ruleCount][];
			sequenceIndex = new short[ruleCount][];
			{
				int i = 0;
				while (i < ruleCount) {
					ruleKeys[i] = input.readShort();
					ruleSizes[i] = input.readShort();
					ruleValues[i] = new short[(ruleSizes[i])];
					sequenceIndex[i] = new short[(ruleSizes[i])];
					{
						int t = 0;
						while (t < (ruleSizes[i])) {
							ruleValues[i][t] = input.readShort();
							sequenceIndex[i][t] = input.readShort();
							t++;
						}
					}
					i++;
				}
			}
		}
	}

	public int getCount() {
		return count;
	}

	public void mergeBanks(final int arg1, final int arg2) {
		if (arg1 < 0 || arg1 >= banks.length || arg2 < 0
				|| arg2 >= banks.length) {
			return;
		}
		// Room for every name index of both banks; -1 marks an empty entry, because real indices
		// are never negative.
		final int[] temp = new int[banks[arg1].nameIndices.length
				+ banks[arg2].nameIndices.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = -1;
		}
		int ix = 0;
		// Copies each distinct index of the first bank, then of the second; names [0, 2] and [2,
		// 3] give temp [0, 2, 3, -1].
		for (int i = 0; i < banks[arg1].nameIndices.length; i++) {
			if (contains(temp, banks[arg1].nameIndices[i]) == false) {
				temp[ix] = banks[arg1].nameIndices[i];
				ix++;
			}
		}
		for (int i = 0; i < banks[arg2].nameIndices.length; i++) {
			if (contains(temp, banks[arg2].nameIndices[i]) == false) {
				temp[ix] = banks[arg2].nameIndices[i];
				ix++;
			}
		}
		// Drops every image that neither bank uses, so in that example slot 1 is cleared.
		for (int i = 0; i < images.length; i++) {
			if (contains(temp, i) == false) {
				images[i] = null;
			}
		}
		for (int i = 0; i < temp.length; i++) {
			// The first -1 ends the filled part of temp.
			if (temp[i] <= -1) {
				break;
			}
			final int index = temp[i];
			if (images[index] == null) {
				images[index] = loader.loadImage(fileNames[index]);
			}
		}
	}

	/**
	 * Loads the banks and all their images at once, then clears the parse leftovers through
	 * releaseImages.
	 */
	public void loadAndPrepare(int numBanks, short[] ids0) {
		reset();
		bankCount = numBanks;
		ids = new short[numBanks];
		banks = new FrameBank[numBanks];
		fileNames = new String[numBanks];
		int f = 0;
		while (f < numBanks) {
			ids[f] = ids0[f];
			f++;
		}
		loadBanks();
		loadImages();
		releaseImages();
	}

	/**
	 * Loads the image for slot index when it is missing and reports whether the slot now holds
	 * one; an index outside count or fileNames gives false.
	 */
	public boolean ensureImage(int index) {
		boolean result;
		if ((index < 0) || ((index >= count) || (index >= fileNames.length))) {
			result = false;
		} else {
			if (images[index] == null) {
				// With more than two banks, only names used by bank 0 or bank 1 are loaded; other
				// slots stay null and return false.
				if (banks.length > 2) {
					boolean inBank = false;
					if (contains(banks[0].nameIndices, index)) {
						inBank = true;
					}
					if (contains(banks[1].nameIndices, index)) {
						inBank = true;
					}
					if (inBank) {
						images[index] = null;
						images[index] = loader.loadImage(fileNames[index]);
					}
				} else {
					images[index] = null;
					images[index] = loader.loadImage(fileNames[index]);
				}
			}
			result = images[index] != null;
		}
		return result;
	}

	public byte getCenteredStartA(int bankId, int actionId, int idx, int arrIndex) {
		return (byte) (banks[bankId].baseA[banks[bankId].sequenceIndex[actionId][idx]][arrIndex] - (banks[bankId].deltaA[banks[bankId].sequenceIndex[actionId][idx]][arrIndex] >> 1));
	}

	/**
	 * Empties each slot before dropping the array; reset calls this when a previous load left
	 * banks.
	 */
	public void releaseImageArray() {
		ids = null;
		banks = null;
		fileNames = null;
		if (images != null) {
			int i = 0;
			while (i < (images.length)) {
				images[i] = null;
				i++;
			}
			images = null;
		}
	}
}
