/*
 * Shows short narrative passages, read from a per-chapter table in a resource file, in a typing
 * text box beside a portrait animation. loadNarrative seeks to the chapter's entry and rolls its
 * percentage chance. If the roll passes, it picks one paragraph at random and queues it. advance
 * then steps both the typing and the chosen animation on each call, and visited records which
 * chapters have produced text.
 */
package frame;

import java.io.DataInputStream;

import unnamed.Animation;

public final class Story {
    private Animation[] animations;
    private int slot;
    public boolean[] visited = new boolean[39];
    private int chapter;
    /**
     * The offset helpers return n times 7 plus a base value; for example, offsetFirst(2) is 18 and
     * offsetFromTable(1, 0) is 9 + 7 = 16.
     */
    private static int stride = 7;
    private ScrollText dialogBox;

    public static short offsetFirst(int n) {
        return (short) (4 + n * stride);
    }

    public static short offsetSecond(int n) {
        return (short) (5 + n * stride);
    }

    public static short offsetFromTable(int n, int table) {
        return (short) (new short[]{9, 6, 7, 8}[table] + n * stride);
    }

    public static short offsetThird(int n) {
        return (short) (10 + n * stride);
    }

    public Story(BitmapFont dialogFont, int scrW, int scrH) {
        this.dialogBox = new ScrollText(dialogFont);
        this.dialogBox.setSize(114, 124);
        // slot, read from the data file, indexes the six animations built here, so it must lie
        // between 0 and 5.
        int[] spriteIds = new int[]{11, 9, 8, 12, 10, 11};
        this.animations = new Animation[spriteIds.length];
        for (int i = 0; i < this.animations.length; ++i) {
            this.animations[i] = MainMenu.createSprite(spriteIds[i]);
        }
    }

    public final void clearNarrative() {
        this.dialogBox.clear();
    }

    public final boolean isNarrating() {
        return this.dialogBox.lineCount() > 0;
    }

    public final void loadNarrative(int chapter) {
        DataInputStream dis = GameScreen.openResource("/narrative.dat");
        // header byte, then one int offset per chapter pointing to its entry
        DataReader.skipBytes(dis, 1 + chapter * 4);
        int offset = DataReader.readInt(dis);
        // offset counts from the start of the file, so this skips what remains after the bytes
        // already read. For example, chapter 2 has read 1 + 8 + 4 = 13 bytes, so an offset of 40
        // skips 27.
        DataReader.skipBytes(dis, offset - (1 + chapter * 4 + 4));
        this.slot = DataReader.readByte(dis);
        byte chance = DataReader.readByte(dis);
        System.out.println(new StringBuffer().append("load narrative ... rate:").append(chance).append("%").toString());
        String selected = null;
        // When the roll fails, the paragraphs are not read and nothing is shown. chapter and
        // visited stay unchanged, but slot has already been replaced.
        if (DataReader.chance(chance)) {
            byte numParagraphs = DataReader.readByte(dis);
            String[] paragraphs = new String[numParagraphs];
            for (int i = 0; i < paragraphs.length; ++i) {
                paragraphs[i] = DataReader.readString(dis);
            }
            DataReader.closeStream(dis);
            selected = paragraphs[DataReader.randomInRange(0, paragraphs.length)];
        } else {
            DataReader.closeStream(dis);
        }
        if (selected != null) {
            this.visited[this.chapter = chapter] = true;
            this.showLine(selected);
        }
    }

    public final void showLine(String text) {
        this.dialogBox.addLine(text);
        System.out.println(new StringBuffer().append("Narrative: ").append(text).toString());
    }

    /**
     * While text is still typing, the portrait steps one frame each call; once the text has
     * finished, the portrait rests on frame 0. The return value comes from the text box's typing
     * step.
     */
    public final boolean advance() {
        if (this.dialogBox.isFinished()) {
            this.animations[this.slot].setFrame(0);
        } else {
            this.animations[this.slot].nextFrame();
        }
        return this.dialogBox.advanceTyping();
    }

    public final int getChapter() {
        return this.chapter;
    }

    public final Animation getAnimation() {
        return this.animations[this.slot];
    }

    public final ScrollText getDialog() {
        return this.dialogBox;
    }

    public final boolean isVisited(int chapter) {
        return this.visited[chapter];
    }
}
