/*
 * Stores an image and its frame rectangles; the drawing code reads each regions row as x, y,
 * width, height.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AnimFrames {
    public short[][]             regions;
    public short                frameCount;
    public Image                image;

    /**
     * An out-of-range index gives -1, and a one-frame set spans the whole image.
     */
    public final int getFrameWidth(int index) {
        if (index >= 0 && index < this.frameCount) {
            if (this.frameCount == 1)
                return this.image.getWidth();
            else
                return this.regions[index][2];
        } else
            return -1;
    }

}
