/*
 * Base for the scene's actors. It holds a fixed-point origin and target, a state counter and a
 * reusable buffer of trajectory points. Subclasses call clearPath and then traceTo. traceTo
 * simulates a lofted throw from origin to a destination and appends the screen points of its arc
 * to path, and paint reads path up to pathLength. drawShotsLeft shows state on screen, and isIdle
 * is true when state is zero.
 */
package unnamed;

import frame.BitmapFont;
import frame.FixedMath;
import frame.GameScreen;
import frame.MainMenu;
import frame.StringTable;
import frame.Vec2;

import javax.microedition.lcdui.Graphics;

public class BaseActor
{
    protected Scene game;
    protected int[] origin;
    protected int[] target;
    protected int state;
    private int frameCount;
    private int maxPoints = 500;
    /**
     * Fixed capacity of maxPoints (500) points, written from index 0 after each clearPath.
     */
    protected int[][] path = new int[maxPoints][2];
    protected int pathLength;

    public BaseActor(Scene scene)
    {
        origin = new int[2];
        target = new int[2];
        pathLength = 0;
        game = scene;
    }

    public final void setState(int newState)
    {
        state = newState;
    }

    public void reset()
    {
    }

    public final boolean isIdle()
    {
        return state == 0;
    }

    public void tick()
    {
        frameCount++;
        // Wraps the counter so it cycles through 0 to 1023.
        if (frameCount == 1024)
        {
            frameCount = 0;
        }
    }

    public void paint(Graphics g)
    {
        drawShotsLeft(g);
    }

    public final void drawShotsLeft(Graphics g)
    {
        // Draws only when Checks.isLowScore accepts the current state. The text is string-table
        // entry 32 followed by state, drawn bottom-left 1 pixel in from the edges.
        if (Checks.isLowScore(state))
        {
            int x = 1;
            int y = 1;
            BitmapFont font = MainMenu.getFont(3);
            StringBuffer stateStr = new StringBuffer();
            stateStr.append(StringTable.lookup(32)).append(state);
            font.drawText(g, stateStr.toString(), x, GameScreen.screenHeight - font.getLineHeight() - y);
        }
    }

    protected final void addPathPoint(int[] point)
    {
        Vec2.set(path[pathLength], point);
        pathLength++;
    }

    protected final void clearPath()
    {
        pathLength = 0;
    }

    public final void traceTo(int mode, int param, int[] destinationPos)
    {
        // The third component is the height above the ground, starting at 0; each recorded point
        // lifts y by that height to draw the arc.
        int[] currentPos = origin;
        int[] currentState = new int[3];
        currentState[0] = currentPos[0];
        currentState[1] = currentPos[1];
        currentState[2] = 0;

        int[] deltaPos = Vec2.of(destinationPos[0] - currentPos[0], destinationPos[1] - currentPos[1]);
        int distance = Vec2.length(deltaPos);
        // A zero distance would divide by zero below, so the method returns without adding points.
        if (distance == 0)
        {
            return;
        }

        // Launch speed comes from half the distance: velocityScale = distance / sqrt(distance /
        // 2), split along the unit direction for x and y. The vertical speed 4 * (distance / 2) *
        // velocityScale / distance equals twice velocityScale in exact arithmetic.
        int timeTotal = distance / 2;
        int sqrtDist = FixedMath.sqrt(timeTotal);
        int velocityScale = FixedMath.divide(distance, sqrtDist);
        int throwHeight = FixedMath.divide(FixedMath.multiply(timeTotal * 4, velocityScale), distance);
        int[] velocity = new int[3];
        velocity[0] = FixedMath.divide(FixedMath.multiply(velocityScale, deltaPos[0]), distance);
        velocity[1] = FixedMath.divide(FixedMath.multiply(velocityScale, deltaPos[1]), distance);
        velocity[2] = throwHeight;

        // Steps until the height drops below zero, appending one point per step. Height starts at
        // 0, so the first point is the origin itself.
        while (currentState[2] >= 0)
        {
            // Velocities and gravity are divided by fps (1000 / frameMillis) on each step.
            int fps = 1000 / GameScreen.frameMillis;
            // fps is an integer, e.g. frameMillis 40 gives 25. Each step then moves 1/25 of the
            // velocity and removes 1/25 of fromInt(8) from the vertical speed.
            int[] arcPos = Vec2.of(currentState[0], currentState[1] - currentState[2]);
            addPathPoint(arcPos);
            currentState[0] += velocity[0] / fps;
            currentState[1] += velocity[1] / fps;
            currentState[2] += velocity[2] / fps;
            int gravity = FixedMath.fromInt(8);
            velocity[2] -= gravity / fps;
        }
    }
}
