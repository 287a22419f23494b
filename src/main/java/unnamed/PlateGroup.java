/*
 * Specializes the spinning wheel for two type indexes. Type 11 mirrors itself once its x passes
 * mid-screen and paints its sprite before its units, skipping the parent paint. Type 13 starts its
 * sprite on the last frame and advances it one frame per unit update.
 */
package unnamed;

import frame.FixedMath;

import javax.microedition.lcdui.Graphics;

public final class PlateGroup extends SpinWheel
{

    public PlateGroup(int typeIndex)
    {
        super(typeIndex);
    }

    public final void refresh()
    {
        super.refresh();
        if (typeIndex == 11
                && FixedMath.toInt(position[0]) > Scene.screenWidth / 2)
        {
            this.flipped = true;
        }

        if (typeIndex == 13)
        {
            int lastFrame = this.sprite.getFrameCount() - 1;
            this.sprite.setFrame(lastFrame);
        }
    }

    public final void updateUnits()
    {
        super.updateUnits();
        if (typeIndex == 13)
        {
            this.sprite.nextFrame();
        }
    }

    public final void paint(Graphics g)
    {
        if (typeIndex == 11)
        {
            paintSprite(g);
            paintUnits(g);
        }
        else
        {
            super.paint(g);
        }
    }

    /**
     * Reports blocked for spawn costs 2 and 3 only.
     */
    public final boolean isBlocked()
    {
        return (this.getSpawnCost() == 3) || (this.getSpawnCost() == 2);
    }
}
