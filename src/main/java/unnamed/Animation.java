/*
 * Plays a sequence by mapping each of its frame ids to a set of parts. For each part, the cell
 * arrays give which AnimFrames to use, the frame index in it, an offset and a transform. A caller
 * advances time with nextFrame or previousFrame once per tick and draws with drawAt or drawFrame.
 * setFrame is the only method that moves frameIndex; it also reloads frameTimer and clears
 * finished. Non-looping playback stays on the end frame with finished set until setFrame is called
 * again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one sequence of an SpriteSheet. frameTimer holds the ticks left on the current frame.
 */
public final class Animation {
    private SpriteSheet       data;
    private int             animId;
    private short               frameIndex;
    private int             frameTimer;
    private boolean             looping;
    private boolean             finished;
    private int             totalDuration;

    public Animation(SpriteSheet data, int animId) {
        this.looping = true;
        this.finished = false;
        this.data = data;
        this.animId = animId;
        // setFrame(0) throws if the sequence has no frames; otherwise it loads frame 0's delay for
        // the first nextFrame calls to count down.
        this.setFrame(0);
        this.computeDuration();
        this.applyFrameParts();
    }

    // queries the width of every part of the first frame; the results are not kept
    private void applyFrameParts() {
        int partCount = this.data.cellX[this.data.sequenceFrames[this.animId][0]].length;

        for (short part = 0; part < partCount; ++part)
            this.data.frames[this.data.cellX[this.data.sequenceFrames[this.animId][0]][part]].getFrameWidth(this.data.cellFlags[this.data.sequenceFrames[this.animId][0]][part]);
    }

    public final int getFrameCount() {
        return this.data.sequenceFrames[this.animId].length;
    }

    /**
     * Each frame lasts its delay plus one nextFrame call, so delays {2, 0} give 3 + 1 = 4.
     */
    private void computeDuration() {
        this.totalDuration = 0;

        for (int i = 0; i < this.getFrameCount(); ++i)
            this.totalDuration += this.data.sequenceDelays[this.animId][i] + 1;

    }

    public final boolean isFirstFrame() {
        return this.frameIndex == 0;
    }

    public final boolean isLastFrame() {
        return this.frameIndex == this.data.sequenceFrames[this.animId].length - 1;
    }

    public final void setLooping(boolean loop) {
        this.looping = loop;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * Bit 1 of flags mirrors horizontally and bit 2 vertically. They are XORed with each part's
     * own transform, so a part stored mirrored and drawn with flag 1 comes out unmirrored.
     */
    public final void drawFrame(Graphics g, int x, int y, int flags) {
        int partCount = this.data.cellX[this.data.sequenceFrames[this.animId][this.frameIndex]].length;

        for (short part = 0; part < partCount; ++part) {
            // Each frame is drawn as several parts. Offsets come from cellOffsetX and cellOffsetY.
            AnimFrames frames = this.data.frames[this.data.cellX[this.data.sequenceFrames[this.animId][this.frameIndex]][part]];
            byte frameId = this.data.cellFlags[this.data.sequenceFrames[this.animId][this.frameIndex]][part];
            int partX = this.data.cellOffsetX[this.data.sequenceFrames[this.animId][this.frameIndex]][part];
            int partY = this.data.cellOffsetY[this.data.sequenceFrames[this.animId][this.frameIndex]][part];
            int transform = flags ^ this.data.cellTransform[this.data.sequenceFrames[this.animId][this.frameIndex]][part];
            // Mirroring also moves the part to the other side of the anchor: partX 5 with width 10
            // becomes -15, so the span x+5..x+15 turns into x-15..x-5.
            if ((flags & 1) != 0)
                partX = -partX - frames.getFrameWidth(frameId);

            // The height lookup uses the same range guard as getFrameWidth, so a bad frameId
            // reaches the explicit throw below instead of failing inside regions.
            if ((flags & 2) != 0)
                partY = -partY - (frameId >= 0 && frameId < frames.frameCount
                        ? (frames.frameCount == 1 ? frames.image.getHeight() : frames.regions[frameId][3])
                        : -1);

            int drawY = y + partY;
            int drawX = x + partX;

            if (frameId < 0 || frameId >= frames.frameCount)
                throw new IndexOutOfBoundsException("the index [" + frameId + "] is not valid for this eximage with the total frame [" + frames.frameCount + "].");

            // The combined bits map to MIDP Sprite transforms: 1 to TRANS_MIRROR (2), 2 to
            // TRANS_MIRROR_ROT180 (1), which is a vertical flip, and 3 to TRANS_ROT180. Any other
            // value draws nothing.
            switch (transform) {
                case 0:
                    // A one-frame set draws the whole image and ignores regions; anchor 0 puts the
                    // region's top-left corner at drawX, drawY.
                    if (frames.frameCount == 1)
                        g.drawRegion(frames.image, 0, 0, frames.image.getWidth(), frames.image.getHeight(), 0, drawX, drawY, 0);
                    else
                        g.drawRegion(frames.image, frames.regions[frameId][0], frames.regions[frameId][1], frames.regions[frameId][2], frames.regions[frameId][3], 0, drawX, drawY, 0);
                    break;
                case 1:
                    if (frames.frameCount == 1)
                        g.drawRegion(frames.image, 0, 0, frames.image.getWidth(), frames.image.getHeight(), 2, drawX, drawY, 0);
                    else
                        g.drawRegion(frames.image, frames.regions[frameId][0], frames.regions[frameId][1], frames.regions[frameId][2], frames.regions[frameId][3], 2, drawX, drawY, 0);
                    break;
                case 2:
                    if (frames.frameCount == 1)
                        g.drawRegion(frames.image, 0, 0, frames.image.getWidth(), frames.image.getHeight(), 1, drawX, drawY, 0);
                    else
                        g.drawRegion(frames.image, frames.regions[frameId][0], frames.regions[frameId][1], frames.regions[frameId][2], frames.regions[frameId][3], 1, drawX, drawY, 0);
                    break;
                case 3:
                    if (frames.frameCount == 1)
                        g.drawRegion(frames.image, 0, 0, frames.image.getWidth(), frames.image.getHeight(), 3, drawX, drawY, 0);
                    else
                        g.drawRegion(frames.image, frames.regions[frameId][0], frames.regions[frameId][1], frames.regions[frameId][2], frames.regions[frameId][3], 3, drawX, drawY, 0);
            }
        }

    }

    public final void drawAt(Graphics g, int x, int y) {
        this.drawFrame(g, x, y, 0);
    }

    /**
     * A frame with delay d is held for d calls that only decrement frameTimer, and the next call
     * moves on. On the last frame, a non-looping animation sets finished on every further call and
     * stays put.
     */
    public final void nextFrame() {
        if (this.frameTimer == 0)
            if (this.isLastFrame()) {
                if (this.looping) {
                    this.setFrame(0);
                } else {
                    this.finished = true;
                }
            } else {
                this.setFrame(this.frameIndex + 1);
            }
        else
            --this.frameTimer;
    }

    /**
     * Counterpart of nextFrame that wraps from frame 0 to the last frame when looping; each frame
     * it enters waits its own delay again.
     */
    public final void previousFrame() {
        if (this.frameTimer == 0)
            if (this.isFirstFrame()) {
                if (this.looping) {
                    this.setFrame(this.getFrameCount() - 1);
                } else {
                    this.finished = true;
                }
            } else {
                this.setFrame(this.frameIndex - 1);
            }
        else
            --this.frameTimer;
    }

    /**
     * Clearing finished lets a stopped non-looping animation play again; an index outside
     * 0..count-1 throws rather than being clamped.
     */
    public final void setFrame(int index) {
        if (index >= 0 && index < this.getFrameCount()) {
            this.finished = false;
            this.frameIndex = (short) index;
            this.frameTimer = this.data.sequenceDelays[this.animId][this.frameIndex];
        } else
            throw new IndexOutOfBoundsException("the index [" + index + "] is not valid for this animation with the total frame [" + this.getFrameCount() + "].");
    }

    public final int getFrame() {
        return this.frameIndex;
    }
}
