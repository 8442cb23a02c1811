/*
 * Splits a string into lines that fit a box and groups the lines into pages, then draws one page
 * at a time through the canvas. setText lays out the text with BitmapFont widths. It stores each
 * line's start and inclusive end in breaks, and the running line count at each page start in
 * pageStarts. drawPage and drawPageCentered cut lines out of text with those arrays. setSize and
 * setFont rerun the layout through recompute, so the breaks follow the current box and fontIndex.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextWrapper {
	private static final boolean ENABLED = true;
	private static final int MODE_PLAIN = 0;
	private static final int MODE_WRAP = 1;
	/**
	 * pageStarts[p] is the number of lines before page p, so page p holds pageStarts[p+1] -
	 * pageStarts[p] lines.
	 */
	public int[] pageStarts;
	/**
	 * Line L starts at breaks[2L] and ends, inclusive, at breaks[2L+1].
	 */
	private int[] breaks;
	public BoxingCanvas canvas;
	private int breakCount;
	private int pageCount;
	private int pageLineIndex;
	private int pageLineTotal;
	private int linesPerPage;
	public String text;
	private int textLength;
	private int linesOnPage;
	private int pos;
	private int wordLength;
	private int wrapWidth;
	private int lineWidth;
	private int wordWidth;
	public BitmapFont metrics;
	private int width;
	private int height;
	public int fontIndex = 0;

	private void recompute() {
		// Boxes smaller than 24 by 22 are ignored and keep the old layout. Otherwise, a height of
		// 100 with glyph height 12 gives (100 - 2) / 14 = 7 lines per page.
		if (width < 24 || height < 22) {
			return;
		}
		wrapWidth = width - 4;
		linesPerPage = (height - 2) / (metrics.glyphHeights[fontIndex] + 2);
		if (text != null) {
			setText(text);
		}
	}

	private void breakLine(int mode) {
		linesOnPage++;
		lineWidth = 0;
		// Mode 1 ends the line two characters back, leaving a "/n" marker out; mode 0 ends it at
		// pos. The next line starts after pos.
		breaks[++breakCount] = pos - (mode << 1);
		breaks[++breakCount] = pos + 1;
		// A full page records the running line total as the start of the next page.
		if (linesOnPage == linesPerPage) {
			pageCount++;
			pageLineTotal += linesOnPage;
			pageStarts[++pageLineIndex] = pageLineTotal;
			linesOnPage = 0;
		}
	}

	public TextWrapper(BoxingCanvas view, int w, int h) {
		canvas = view;
		metrics = BoxingCanvas.font;
		setSize(w, h);
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
		recompute();
	}

	public void setText(String str) {
		text = str;
		textLength = text.length();
		if (textLength == 0) {
			return;
		}
		pageStarts = new int[textLength + 1];
		breaks = new int[textLength << 1];
		pos = 0;
		wordLength = 0;
		wordWidth = 0;
		lineWidth = 0;
		linesOnPage = 0;
		pageLineTotal = 0;
		pageLineIndex = 0;
		breakCount = 0;
		pageStarts[pageLineIndex] = 0;
		breaks[breakCount] = 0;
		pageCount = 0;
		while (pos < textLength) {
			String ch = str.substring(pos, pos + 1);
			// Characters from A to z, a range that also takes in the few symbols between Z and a,
			// form words that wrap as a whole.
			if (ch.compareTo("A") >= 0 && ch.compareTo("z") <= 0 && ENABLED) {
				wordLength = 1;
				while ((pos + wordLength < textLength)
						&& (str.substring(pos + wordLength, pos + wordLength + 1).compareTo("A") >= 0)
						&& (str.substring(pos + wordLength, pos + wordLength + 1).compareTo("z") <= 0)) {
					wordLength++;
				}
				wordWidth = metrics.getSpanWidth(str, pos, wordLength, fontIndex);
				// A word wider than a whole line is broken between characters instead.
				if (wordWidth > wrapWidth) {
					for (int i = 0; i < wordLength; i++) {
						ch = str.substring(pos, pos + 1);
						wordWidth = metrics.getStringWidth(ch, fontIndex);
						if (lineWidth + wordWidth > wrapWidth) {
							breakLine(MODE_PLAIN);
						} else {
							lineWidth += wordWidth;
						}
						++pos;
					}
					continue;
				}
				if (lineWidth + wordWidth > wrapWidth) {
					// pos is stepped back so that the break falls before the word, then restored.
					// The line after that starts at the word, and the loop measures the word again
					// on the empty line.
					pos--;
					breakLine(MODE_PLAIN);
					pos++;
					continue;
				}
				pos += wordLength;
				lineWidth += wordWidth;
				continue;
			}
			// "/n" ends the line, "/p" ends the page
			if (ch.equals("/")) {
				pos++;
				if (pos < textLength) {
					ch = str.substring(pos, pos + 1);
					if (ch.equals("n")) {
						// A marker in the last two characters just ends the text before the slash.
						if (pos == textLength - 1) {
							pos--;
							break;
						}
						breakLine(MODE_WRAP);
					} else if (ch.equals("p")) {
						if (pos == textLength - 1) {
							pos--;
							break;
						}
						// "/p" closes the current line and the page together, however few lines
						// the page holds.
						linesOnPage++;
						lineWidth = 0;
						breaks[++breakCount] = pos - 2;
						breaks[++breakCount] = pos + 1;
						pageCount++;
						pageLineTotal += linesOnPage;
						pageStarts[++pageLineIndex] = pageLineTotal;
						linesOnPage = 0;
					} else {
						lineWidth += metrics.getStringWidth(ch, fontIndex);
						if (lineWidth >= wrapWidth) {
							if (lineWidth > wrapWidth) {
								pos--;
							}
							breakLine(MODE_PLAIN);
						}
						pos--;
					}
					++pos;
				}
				continue;
			}
			// Other characters are added one at a time. With wrapWidth 60 and lineWidth 56, a
			// character 6 wide gives 62, so pos steps back and that character opens the next line;
			// a character 4 wide gives 60 and stays on this line.
			lineWidth += metrics.getStringWidth(ch, fontIndex);
			if (lineWidth >= wrapWidth) {
				if (lineWidth > wrapWidth) {
					pos--;
				}
				breakLine(MODE_PLAIN);
			}
			pos++;
		}
		// When nothing is pending, the last break has already closed the page.
		if ((linesOnPage == 0) && (lineWidth == 0)) {
			return;
		}
		pageCount++;
		// The open last line counts too, hence the +1, and it ends at the last character read.
		pageLineTotal += linesOnPage + 1;
		breaks[++breakCount] = pos - 1;
		pageStarts[++pageLineIndex] = pageLineTotal;
	}

	public void setFont(Font f) {
		recompute();
	}

	public void drawPage(Graphics dst, int x, int y, int anchor, int page) {
		if (text == null) {
			return;
		}
		if (textLength == 0) {
			return;
		}
		if (page >= pageCount) {
			return;
		}
		// Each line is cut from its start to its inclusive end, hence the +1 in the substring end.
		for (int i = 0; i < pageStarts[page + 1] - pageStarts[page]; i++) {
			String s = text.substring(breaks[(pageStarts[page] + i) << 1], breaks[((pageStarts[page] + i) << 1) + 1] + 1);
			int h = metrics.glyphHeights[fontIndex] + 2;
			// lines starting with "-|-" are drawn centered as labels
			if (s.startsWith("-|-")) {
				String code = s.substring("-|-".length());
				canvas.drawLabelImage(dst, code, (width >> 1) + x, y + h * i, Graphics.TOP | Graphics.HCENTER, 1);
				continue;
			}
			// A single leading space is dropped before the line is drawn.
			if ((s.length() > 0) && (s.charAt(0) == ' ')) {
				s = s.substring(1);
			}
			canvas.drawTextLine(dst, s, x, y + h * i, Graphics.TOP | Graphics.LEFT, 0);
		}
	}

	public void release() {
		text = null;
		metrics = null;
		pageStarts = null;
		canvas = null;
		text = null;
		pageStarts = null;
		breaks = null;
	}

	public int getPageCount() {
		// Reports at least one page, even for empty text.
		return Math.max(1, pageCount);
	}

	public void drawPageCentered(Graphics dst, int x, int y, int colorRgb, int page) {
		if (text == null) {
			return;
		}
		if (textLength == 0) {
			return;
		}
		if (page >= pageCount) {
			return;
		}
		dst.setColor(colorRgb);
		for (int i = 0; i < pageStarts[page + 1] - pageStarts[page]; i++) {
			String s = text.substring(breaks[(pageStarts[page] + i) << 1], breaks[((pageStarts[page] + i) << 1) + 1] + 1);
			int nLinesPerPage = pageStarts[page + 1] - pageStarts[page];
			int h = metrics.glyphHeights[fontIndex] + 2;
			if (s.startsWith("-|-")) {
				String code = s.substring("-|-".length());
				canvas.drawLabelImage(dst, code, (width >> 1) + x, y + ((height - nLinesPerPage * h) >> 1) + h * i, Graphics.TOP | Graphics.HCENTER, 1);
			} else {
				canvas.drawTextLine(dst, s, (width >> 1) + x, y + ((height - (nLinesPerPage) * h) >> 1) + h * i, Graphics.TOP | Graphics.HCENTER, 0);
			}
		}
	}
}
