/*
 * Moves a group's units around a closed loop. refresh sets the spacing between units and a signed
 * velocity from the level, and updateUnits shifts the shared offset by that velocity. getSlotPos
 * maps each unit's wrapped loop position to a path point or to a spot along one axis. The loop
 * length is the path length when there is a path, otherwise a per-type value from game data. In
 * each advance, the first unit whose slot crosses the priority point is restarted and counted in
 * hitCount.
 */
package unnamed;

import frame.FixedMath;
import frame.Vec2;

import javax.microedition.lcdui.Graphics;

/**
 * Units sit at evenly spaced slots along a loop of getLoopLength() in fixed point. The slots are
 * shifted by offset, which moves by velocity on each advance.
 */
public class SpinWheel extends SpriteGroup
{
    private int stride;
    private boolean vertical;
    protected int offset;
    public int velocity;
    public int hitCount;

    public SpinWheel(int typeIndex)
    {
        super(typeIndex);
    }

    public void refresh()
    {
        super.refresh();

        // A non-empty script replaces the sprite with a non-looping animator for its first entry.
        if (getScript().length != 0)
        {
            int firstState = getScript()[0];

            sprite = MiniGame.instance.createAnimator(firstState);
            sprite.setLooping(false);
        }

        // stride is set only when there are no slots and more than one point. Otherwise it keeps
        // its current value.
        if (getSlotCount() == 0 && getPoints() > 0)
        {
            if (getPoints() > 1)
            {
                // Spacing is the loop length divided by the point count, e.g. a loop of 400 with 4
                // points puts units 100 apart.
                stride = getLoopLength() / getPoints();
            }
        }

        // Level 1 moves forward, 2 backward and 3 forward along the y axis; other levels keep the
        // current velocity.
        if (getLevel() == 1)
        {
            velocity = getSpawnInterval();
        }
        else if (getLevel() == 2)
        {
            velocity = -getSpawnInterval();
        }
        else if (getLevel() == 3)
        {
            velocity = getSpawnInterval();
            vertical = true;
        }
    }

    public final int[] getSlotPos(int unitIndex)
    {
        if (getSlotCount() > 0)
        {
            return super.getSlotPos(unitIndex);
        }

        int i = unitIndex * stride;
        int[] result = new int[2];

        // A zero loop length returns (0, 0) before calling wrap, which divides by the loop length.
        if (getLoopLength() == 0)
        {
            return result;
        }

        i = wrap(i);
        if (hasPath())
        {
            int idx = FixedMath.toInt(i);
            Vec2.setXY(result, getPathPoint(idx)[0], getPathPoint(idx)[1]);
            // In the last 55 path entries, x becomes x minus the last point's x, e.g. 290 against
            // a last x of 300 gives -10.
            if (idx > getPathCount() - 56)
            {
                int pathLast = getPathPoint(getPathCount() - 1)[0];
                int delta = pathLast - result[0];
                result[0] = -delta;
            }
        }
        else
        {
            if (vertical)
            {
                result[1] = i;
            }
            else
            {
                result[0] = i;
            }

            // A position past 350 pixels is shifted back by one loop length, so it reappears to
            // the left.
            if (result[0] > FixedMath.fromInt(350))
            {
                result[0] -= getLoopLength();
            }
        }

        return result;
    }

    public final int slotFor(int unitIndex)
    {
        int i = unitIndex * stride;
        return FixedMath.toInt(wrap(i));
    }

    private int wrap(int val)
    {
        // Java % keeps the dividend's sign, so a negative result is lifted back into range, e.g.
        // -30 in a loop of 100 becomes 70.
        val += offset;
        val %= getLoopLength();

        if (val < 0)
        {
            val += getLoopLength();
        }

        return val;
    }


    public void updateUnits()
    {
        if (super.active)
        {
            if (getLevel() != 0)
            {
                advance();
            }
        }
        super.updateUnits();
    }


    public void paint(Graphics g)
    {
        super.paint(g);
    }

    public void advance()
    {
        boolean advanceFlag = false;
        for (int i = 0; i < units.length; i++)
        {
            if (units[i] != null)
            {
                // prevSlot and newSlot are this unit's positions before and after the step. The
                // priority point is converted to fixed point and wrapped if negative.
                int targetIdx = getPriority();
                int prevSlot = wrap(i * stride);
                int newSlot = wrap(i * stride + velocity);
                targetIdx = FixedMath.fromInt(targetIdx);
                if (targetIdx < 0)
                {
                    targetIdx += getLoopLength();
                }

                // Level 1 counts a forward crossing (prev at or before the point, new past it) and
                // level 2 a backward one; other levels never restart a unit.
                if (getLevel() == 1)
                {
                    if (newSlot > targetIdx && prevSlot <= targetIdx)
                    {
                        advanceFlag = true;
                    }
                }
                else if (getLevel() == 2)
                {
                    if (newSlot < targetIdx && prevSlot >= targetIdx)
                    {
                        advanceFlag = true;
                    }
                }

                if (advanceFlag)
                {
                    units[i].deactivate();
                    units[i].activate();
                    hitCount++;
                    // Stops after the first crossing, so at most one unit restarts per advance.
                    break;
                }
            }
        }
        // offset moves after the test, so both slots above are measured from the old offset. It is
        // never reduced here; wrap brings it into range.
        offset += velocity;
    }

    private int getLoopLength()
    {
        if (hasPath())
        {
            // One fixed-point unit per path point, so toInt of a wrapped position is a path index.
            return FixedMath.fromInt(getPathCount());
        }

        return MiniGame.instance.gameData.startX[typeIndex];
    }

    public final void resetTimers()
    {
        super.resetTimers();
        // Starts the offset at the priority point.
        this.offset = FixedMath.fromInt(getPriority());
        this.hitCount = 0;
    }
}
