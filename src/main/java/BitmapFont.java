import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont
{  
	///////////////////////////////////////////////////////////////////////////
	//  Constants
	///////////////////////////////////////////////////////////////////////////

	public static final byte digitOffset = 26;
	public static final int padding = 2;
	public static final byte defaultFlags = 0;
	public static final byte punctuationOffset = 36;
	
	/** Punctuation characters; a glyph's index is punctuationOffset plus the position in this array */
	public static char[] punctuationChars = new char[] {'.', ',', '/', '?', '!', '@', '[', ']', ':', '(', '-'};
	
	int clipX = 0;
	int clipY = 0;
	int clipWidth = 0;
	int clipHeight = 0;

	private Image[][] glyphImages = new Image[3][]; // first index is the font index
	public int[] advanceWidths = new int[3];
	public int[] glyphHeights = new int[3];
	public int[] baselines = new int[3];
	
	public static void ignore(String ignore) {}

	public int getLineCount(String s)
	{
		return 1;
	}

	public int getStringWidth(String s, int fontIndex)
	{
		// Returns 0 for an out-of-range font index rather than throwing; drawString and
		// getSpanWidth do no such check.
		return (fontIndex < 0 || fontIndex >= 3) ? 0 : (s.length() * advanceWidths[fontIndex]);
	}
	
	public int getSpanWidth(String s, int pos, int length, int fontIndex)
	{
		return advanceWidths[fontIndex] * length;
	}

	public int drawString(Graphics g, String s, int x, int y, int anchor, int fontIndex)
	{
		// we adjust our x position based on the various alignment parameters
		if ((anchor & Graphics.HCENTER) > 0)
		{
			// Alignment uses the monospaced width, length times advance width; with 7 characters
			// at width 6, HCENTER shifts x left by 21.
			x -= (s.length() * advanceWidths[fontIndex]) / 2;
		}
		else if ((anchor & Graphics.RIGHT) > 0)
		{
			x -= (s.length() * advanceWidths[fontIndex]);
		}
	
		// we adjust our y position based on the various alignment parameters	
		if ((anchor & Graphics.VCENTER) > 0)
		{
			y -= glyphHeights[fontIndex] / 2;
		}
		else if ((anchor & Graphics.BOTTOM) > 0)
		{
			y -= glyphHeights[fontIndex];
		}

		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) >= 'a' && s.charAt(i) <= 'z' || s.charAt(i) >= 'A' && s.charAt(i) <= 'Z')
			{
				if (s.charAt(i) >= 97)
				{
					// indexed lowercase letter
					int index = s.charAt(i);
					index -= 97;
					index += 0;

					if (index < glyphImages[fontIndex].length)
					{
						g.drawImage(glyphImages[fontIndex][index], (advanceWidths[fontIndex] * i) + x, y, Graphics.LEFT | Graphics.TOP);
					}
				}
				else
				{
					// indexed uppercase letter
					int index = s.charAt(i);
					index -= 65;
					index += 0;

					if (index < glyphImages[fontIndex].length)
					{
						g.drawImage(glyphImages[fontIndex][index], (advanceWidths[fontIndex] * i) + x, y, Graphics.LEFT | Graphics.TOP);
					}
				}
			}
			else if (s.charAt(i) >= '0' && s.charAt(i) <= '9') // Digits
			{
				// indexed digit
				int index = s.charAt(i);
				index -= 48;
				index += digitOffset;

				if (index < glyphImages[fontIndex].length)
				{
					g.drawImage(glyphImages[fontIndex][index], (advanceWidths[fontIndex] * i) + x, y, Graphics.LEFT | Graphics.TOP);
				}
			}
			else // Punctuation, etc. (anything else besides lowercase and uppercase letters, digits)
			{
				// Characters not in punctuationChars, including space, draw nothing yet still take
				// one advance width, so spacing stays monospaced.
				for (int j = 0; j < punctuationChars.length; j++)
				{
					if (punctuationChars[j] == s.charAt(i))
					{
						int index = punctuationOffset + j;
						if (index < glyphImages[fontIndex].length)
						{
							g.drawImage(glyphImages[fontIndex][index], (advanceWidths[fontIndex] * i) + x, y, Graphics.LEFT | Graphics.TOP);
						}
						break;
					}
				}
			}
		}

		return s.length() * advanceWidths[fontIndex];
	}

	/**
	 * Releases the glyph images of font 2 except the ones listed below.
	 */
	public void trimUnusedGlyphs()
	{
		// Only these glyph indices of font 2 are kept; every other entry becomes null.
		int[] usedIndices =
		{
			4, 13, 14, 18, 24
		};
		
		if (glyphImages != null)
		{
			// Assumes font 2 has been loaded; glyphImages[2] is null otherwise.
			for (int i = 0; i < glyphImages[2].length; i++)
			{
				boolean set = false;
				for (int k = 0; k < usedIndices.length; k++)
				{
					if (i == usedIndices[k])
					{
						set = true;
					}
				}
				
				if (set == false)
				{
					glyphImages[2][i] = null;
				}
			}
		}
	}

	public void setClipRect(int x, int y, int width, int height)
	{
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	// We load our array of Image objects for the glyph images
	public void loadGlyphs(ImageLoader imageLoader, String textImageSrc, int length, int advanceWidth, int height, int fontIndex, boolean usePalette)
	{
		// The byte cast keeps only the low 8 bits, so widths and heights must stay within
		// -128..127; a height of 200 would be stored as -56.
		advanceWidths[fontIndex] = (byte)advanceWidth;
		glyphHeights[fontIndex] = (byte)height;

		// we establish and load our array of Image objects
		glyphImages[fontIndex] = new Image[length];
		for (int i = 0; i < length; i++)
		{
			if (usePalette)
			{
				// Glyph images are named by appending the glyph index to the source name, e.g.
				// prefix "font" gives "font0", "font1" and so on.
				glyphImages[fontIndex][i] = imageLoader.loadImageWithPalette(textImageSrc + "" + i, 0);
			}
			else
			{
				glyphImages[fontIndex][i] = imageLoader.loadImage(textImageSrc + "" + i);
			}
		}
	}

	// Draws the upper-cased text wrapped to the clip width, stopping at the bottom of the clip rectangle
	public void drawWrappedString(Graphics g, String s, int x, int y, int anchor, int fontIndex, int numLines)
	{
		if (fontIndex < 0 || fontIndex >= 3)
		{
			return;
		}
		
		int passCounter = 0;
		int len = s.length();
		s = s.toUpperCase();
		int currentLine = 0;
		
		for (passCounter = 0; passCounter < len; passCounter++)
		{
			// The line breaks once passCounter + 1 characters no longer fit the clip width; with
			// width 60 and advance 6, the break triggers at passCounter 10.
			if ((passCounter + 1) * advanceWidths[fontIndex] > clipWidth)
			{
				// Text is cut at passCounter - 1, one character short of what fits, and the next
				// line starts at that same position.
				String output = s.substring(0, passCounter - 1);
				
				// A line is drawn only if its full glyph height ends at or above the clip bottom;
				// the first line that would overflow ends the whole call.
				if (y + ((padding + glyphHeights[fontIndex]) * currentLine) + glyphHeights[fontIndex] <= clipY + clipHeight)
				{
					drawString(g, output, x, y + ((padding + glyphHeights[fontIndex]) * currentLine), anchor, fontIndex);

					s = s.substring(passCounter - 1);
					
					// Leading spaces of the remaining text are dropped so wrapped lines start
					// flush; a remainder of only spaces becomes empty and ends the loop.
					while (s.length() > 0 && s.charAt(0) == ' ')
					{
						s = s.substring(1);
					}
					
					// restart at the first character of the remaining text (the loop increments it to 0)
					passCounter = -1;
					len = s.length();
					
					currentLine++;
				}
				else
				{
					return;
				}
			}
			else if (passCounter >= len - 1)
			{
				if (y + ((padding + glyphHeights[fontIndex]) * currentLine) + glyphHeights[fontIndex] <= clipY + clipHeight)
				{
					drawString(g, s, x, y + ((padding + glyphHeights[fontIndex]) * currentLine), anchor, fontIndex);
				}
				else
				{
					return;
				}
			}
		}
	}

	public void release()
	{
		if (glyphImages != null)
		{
			for (int i = 0; i < glyphImages.length; i++)
			{
				// first we have to null all of our Image object references
				if (glyphImages[i] != null)
				{
					for (int j = 0; j < glyphImages[i].length; j++)
					{
						glyphImages[i][j] = null;
					}
				}

				// then we null the array reference
				glyphImages[i] = null;
			}

			// finally we null the array reference
			glyphImages = null;
		}

		// After release the width and height arrays are null, so any later draw or width call
		// fails until a new instance is made.
		advanceWidths = null;
		glyphHeights = null;
		baselines = null;

	}
}
