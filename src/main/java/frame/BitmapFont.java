/*
 * Draws text from one image that holds printable ASCII glyphs laid side by side. load takes one
 * width per glyph and works out where each glyph sits in the image; measure sums those widths,
 * wrapText splits text into lines that fit a width with the help of findLineEnd, and drawLine
 * clips to one glyph cell and draws the whole image shifted so that glyph lands at the pen
 * position. load must run before any other call, since every other method reads the arrays it
 * fills. A character is looked up by its code minus 32, so the 91 entries cover codes 32 to 122.
 */
package frame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private int imageHeight;
    private int[] charX;
    private int[] charY;
    private int spaceWidth;
    private byte[] charWidths;
    private Image fontImage;
    private int offset;
    private int lineHeight;

    /**
     * charWidths needs at least 91 entries, one per code from 32 to 122, and a zero entry marks a
     * glyph that is drawn as blank space. Any exception is swallowed and leaves the font only
     * partly set up.
     */
    public final void load(byte[] charWidths, Image fontImage) {
        try {
            this.charWidths = charWidths;
            this.fontImage = fontImage;
            this.charX = new int[91];
            this.charY = new int[91];
            int x = 0;
            int y = 0;
            int imageWidth = this.fontImage.getWidth();
            // glyphs are packed left to right, wrapping to a new row when the image width is exceeded
            for (int i = 0; i < 91; ++i) {
                // For example, with an image 100 wide, x at 95 and a 7-pixel glyph, 102 exceeds
                // 100, so the glyph starts at x 0 on the next row.
                if (x + this.charWidths[i] > imageWidth) {
                    x = 0;
                    ++y;
                }
                this.charX[i] = x;
                this.charY[i] = y;
                x += this.charWidths[i];
            }
            this.imageHeight = this.fontImage.getHeight();
            for (int i = 0; i < 91; ++i) {
                // Turns each row number into a pixel offset of row times the full image height.
                this.charY[i] = this.charY[i] * this.imageHeight;
            }
            this.lineHeight = this.imageHeight;
            // Pixel width used for any character whose width entry is zero, both when measuring
            // and when drawing.
            this.spaceWidth = 3;
            this.offset = 0;
        } catch (Exception e) {
        }
    }

    public final int getLineHeight() {
        return this.lineHeight;
    }

    public final int getStringWidth(String text) {
        return this.measure(text);
    }

    /**
     * The alignment argument is not used: every line is drawn centred with flag 2. Line i is
     * placed lineHeight*i below y, and a line whose bottom would reach y + height draws no glyphs.
     */
    public final void drawWrapped(Graphics g, String text, int x, int y, int width, int height, int alignment) {
        String[] lines = this.wrapText(text, width);
        for (int i = 0; i < lines.length; ++i) {
            this.drawLine(g, lines[i], x, this.lineHeight * i + y, width, y + height, 2);
        }
    }

    /**
     * Each pass skips leading spaces, finds the line end, and keeps the substring. It then steps
     * over a newline that ended the line. For example, if only "ab" fits in "ab cd", findLineEnd
     * returns the space at 2, giving line "ab"; the next pass skips that space and yields "cd". A
     * newline at the start of a pass gives an empty line.
     */
    public final String[] wrapText(String text, int maxWidth) {
        Vector lines = new Vector();
        int end;
        int index = 0;
        while (index < text.length()) {
            int start = index;
            // A newline directly after a skipped space is consumed as well, so a break that
            // follows trailing spaces starts no empty line.
            while (start < text.length() && text.charAt(start) == ' ') {
                ++start;
                if (start == text.length() || text.charAt(start) != '\n') continue;
                ++start;
            }
            // Spaces at the end of the text make no line of their own.
            if (start == text.length()) break;
            index = this.findLineEnd(text, start, maxWidth);
            lines.addElement(text.substring(start, index));
            if (index >= text.length() || text.charAt(index) != '\n') continue;
            ++index;
        }
        String[] result = new String[lines.size()];
        for (end = 0; end < result.length; ++end) {
            result[end] = (String) lines.elementAt(end);
        }
        return result;
    }

    /**
     * Returns the first newline if it comes before any space, otherwise the last word break whose
     * text measures below maxWidth (at least the first word), or the string end when there are no
     * spaces.
     */
    private int findLineEnd(String text, int start, int maxWidth) {
        int newline = text.indexOf('\n', start);
        int end = start;
        int space = text.indexOf(' ', start);
        if (newline != -1 && (newline < space || space == -1)) {
            end = newline;
        } else if (space != -1) {
            // Each pass tests the text up to the next break and keeps end at the last break that
            // fit. The loop stops at the first prefix that reaches maxWidth, because the test is
            // strict: a prefix exactly maxWidth wide does not fit.
            while (this.measure(text.substring(start, space)) < maxWidth) {
                end = space;
                // Stops after accepting a newline or the string end, since nothing after them may
                // join this line.
                if (space == newline || space == text.length()) break;
                space = text.indexOf(' ', space + 1);
                if (newline != -1 && (newline < space || space == -1)) {
                    space = newline;
                }
                if (space != -1) continue;
                // With no further space, the string end becomes the last candidate break.
                space = text.length();
            }
            // A first word wider than maxWidth stands alone on its line.
            if (end == start) {
                end = space;
            }
        } else {
            end = text.length();
        }
        return end;
    }

    /**
     * Zero-width entries count as spaceWidth. For example, "a b" with 'a' and 'b' 5 wide, a
     * zero-width space and spaceWidth 3 gives 5 + 3 + 5 = 13.
     */
    private int measure(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            byte charW;
            if ((charW = this.charWidths[text.charAt(i) - 32]) == 0) {
                width += this.spaceWidth;
                continue;
            }
            width += charW;
        }
        return width;
    }

    private void drawLine(Graphics g, String text, int x, int y, int width, int bottom, int alignment) {
        int startX;
        int textWidth;
        try {
            int length = text.length();
            textWidth = this.measure(text);
            startX = x;
            // Flag 2 centres within width, for example x 0, width 120 and text 40 wide give startX
            // 40. Flag 4 computes width minus text width minus x. Flag 1, used by drawText, leaves
            // startX at x.
            if ((alignment & 2) != 0) {
                startX += width - textWidth >> 1;
            } else if ((alignment & 4) != 0) {
                startX = width - textWidth - startX;
            }
            for (int i = 0; i < length; ++i) {
                byte charW;
                int idx;
                if ((charW = this.charWidths[(idx = text.charAt(i) - 32)]) == 0) {
                    startX += this.spaceWidth;
                    continue;
                }
                if (y + this.lineHeight < bottom) {
                    // The clip limits drawing to one glyph cell, so the rest of the image stays
                    // hidden when it is drawn with its origin moved left by charX and up by charY.
                    // The +1 matches the one-pixel downward shift, and anchor 20 is TOP|LEFT. The
                    // clip is left at the last glyph's cell on return.
                    g.setClip(startX, y, charW, this.imageHeight + 1);
                    g.drawImage(this.fontImage, startX - this.charX[idx], y - this.charY[idx] + 1, 20);
                    startX += charW;
                    continue;
                }
            }
        } catch (Exception e) {
        }
    }

    public final void drawText(Graphics g, String text, int x, int y) {
        this.drawLine(g, text, x, y, GameScreen.screenWidth, GameScreen.screenHeight, 1);
    }

    public final void drawCentered(Graphics g, String text, int y) {
        // Starts at half the width left over on the screen, so the text is centred.
        this.drawText(g, text, GameScreen.screenWidth - this.measure(text) >> 1, y);
    }
}
