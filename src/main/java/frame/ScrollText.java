package frame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * ScrollText: wraps a set of source lines into pages and types them out a character at a
 * time. A key press completes the current page, or moves on to the next page or source line.
 */
public final class ScrollText {
	private String[] wrapped;
	private Vector sourceLines = new Vector();
	private int sourceIndex;
	private int pageIndex;
	private int lineIndex;
	private int charOffset;
	private int linesPerPage;
	private int pageCount;
	private int rowsPerPage;
	private int width;
	private int height;
	private BitmapFont font;
	private static int lineSpacing = 1;

	public ScrollText(BitmapFont font) {
		this.font = font;
	}

	public final void clear() {
		this.sourceLines.removeAllElements();
		this.wrapped = null;
	}

	public final int lineCount() {
		return this.sourceLines.size();
	}

	public final void addLine(String line) {
		if (line != null) {
			this.sourceLines.addElement(line);
		}

	}

	public final void begin() {
		this.sourceIndex = 0;
		// Needs at least one added line, and setSize must run first: layout divides by
		// rowsPerPage.
		this.layout((String)this.sourceLines.elementAt(this.sourceIndex), this.width);
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		// rowsPerPage is the number of rows that fit in height: height 60 with line height 9 plus
		// spacing 1 gives 6.
		this.rowsPerPage = height / (this.font.getLineHeight() + lineSpacing);
	}

	/**
	 * Called once per frame. It returns true only for a key press once the last page of the last
	 * source line is fully shown.
	 */
	public final boolean advanceTyping() {
		if (this.wrapped == null) {
			return false;
		} else {
			// A wrapped line sits at pageIndex * rowsPerPage + lineIndex.
			int pageStart = this.pageIndex * this.rowsPerPage;
			if (this.charOffset < this.wrapped[pageStart + this.lineIndex].length()) {
				++this.charOffset;
			} else if (!this.isFinished()) {
				++this.lineIndex;
				this.charOffset = 0;
			}

			boolean done = false;
			if (GameScreen.isKeyHeld(256) || GameScreen.isKeyHeld(2)) {
				if (this.isLastSource() && this.isLastPage() && this.isFinished()) {
					done = true;
				} else {
					if (!this.isFinished()) {
						// show the rest of the page at once
						this.lineIndex = this.linesPerPage - 1;
						this.charOffset = this.wrapped[this.pageIndex * this.rowsPerPage + this.lineIndex].length();
					} else {
						if (this.isLastPage()) {
							if (!this.isLastSource()) {
								++this.sourceIndex;
								this.layout((String)this.sourceLines.elementAt(this.sourceIndex), this.width);
							}
						} else {
							++this.pageIndex;
							this.updatePageLimits();
						}
					}
				}

				// Keys are cleared so one press is not handled again on the next frame.
				GameScreen.clearKeys();
			}

			return done;
		}
	}

	public final void paint(Graphics graphics, int left, int top) {
		if (this.wrapped != null) {
			int pageStart = this.pageIndex * this.rowsPerPage;

			for(int line = 0; line <= this.lineIndex; ++line) {
				String text = line < this.lineIndex ? this.wrapped[pageStart + line] : this.wrapped[pageStart + line].substring(0, this.charOffset);
				this.font.drawText(graphics, text, left, top + line * (this.font.getLineHeight() + lineSpacing));
			}

			// The cursor blinks: visible for 8 of every 12 frames, and only while more text
			// follows.
			if ((!this.isLastSource() || !this.isLastPage()) && this.isFinished() && GameScreen.frameCounter % 12 < 8) {
				MainMenu.drawArrowVer(graphics, 3, left + this.width - 5, top + this.height + 2 - MainMenu.getArrowVerHeight());
			}

		}
	}

	private void layout(String text, int width) {
		this.wrapped = this.font.wrapText(text, width);
		// Ceiling division: 13 wrapped lines at 6 per page give 3 pages.
		this.pageCount = this.wrapped.length / this.rowsPerPage;
		if (this.wrapped.length % this.rowsPerPage > 0) {
			++this.pageCount;
		}

		this.pageIndex = 0;
		this.updatePageLimits();
	}

	private void updatePageLimits() {
		// The last page holds only the remainder: 13 lines at 6 per page leave 1 line on page 3.
		this.linesPerPage = this.pageIndex >= this.pageCount - 1 && this.wrapped.length % this.rowsPerPage != 0 ? this.wrapped.length % this.rowsPerPage : this.rowsPerPage;
		this.charOffset = 0;
		this.lineIndex = 0;
	}

	public final boolean isFinished() {
		// Finished means the cursor is on the page's last line and that line is fully typed.
		return this.wrapped == null ? false : this.lineIndex >= this.linesPerPage - 1 && this.charOffset >= this.wrapped[this.pageIndex * this.rowsPerPage + this.lineIndex].length();
	}

	private boolean isLastSource() {
		return this.sourceIndex >= this.sourceLines.size() - 1;
	}

	private boolean isLastPage() {
		return this.pageIndex >= this.pageCount - 1;
	}
}
