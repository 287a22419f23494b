/*
 * Runs the ring-toss aiming control: the aim vector sweeps back and forth about straight up.
 * Holding key 256 charges a power value that bounces between minPower and maxPower. Releasing the
 * key fires a Projectile along the current trajectory while state, the shot count, is above zero.
 * Every tick sets target to the point power away from origin along the aim, then rebuilds path
 * with traceTo; paint draws that path as a dotted arc with a marker at target. reset returns the
 * aim, power and step directions to their starting values.
 */
package unnamed;

import frame.FixedMath;
import frame.GameScreen;
import frame.Vec2;

import javax.microedition.lcdui.Graphics;

public final class RingTossAimer extends BaseActor
{

    private Animation powerBar;
    private Animation powerFill;
    private Animation cursor;
    private Animation dialFrame;
    private int[] restVector;
    private int[] aimVector;
    private int swingAngle;
    private int swingSpeed;
    private int minPower;
    private int power;
    /**
     * Upper power limit: 20 pixels beyond the screen height, in fixed point.
     */
    private static int maxPower = FixedMath.fromInt(Scene.screenHeight + 20);
    private int powerStep;
    private boolean charging;

    public RingTossAimer(Scene scene)
    {
        super(scene);

        restVector = Vec2.of(FixedMath.fromInt(0), FixedMath.fromInt(-40));       // rest aim is straight up
        aimVector   = Vec2.copy(restVector);
        swingAngle = 0;
        swingSpeed = -2;
        minPower = FixedMath.fromInt(60);
        power = minPower;
        powerStep = FixedMath.fromInt(10);

        // Launch point is bottom centre, 20 pixels above the bottom edge.
        Vec2.setXY(origin, FixedMath.fromInt(Scene.screenWidth / 2), FixedMath.fromInt(Scene.screenHeight - 20));

        MiniGame tm = MiniGame.instance;
        powerBar = tm.createAnimator(25);
        dialFrame = tm.createAnimator(26);
        powerFill  = tm.createAnimator(23);
        cursor    = tm.createAnimator(24);
        // The cursor plays once; it is rewound to frame 0 on each shot and advanced every tick.
        cursor.setLooping(false);
    }

    public final void tick()
    {
        if (GameScreen.isKeyHeld(256))
        {
            // The first held tick only starts charging; power begins changing on the next tick.
            if (!charging)
            {
                charging = true;
            }
            else
            {
                power += powerStep;
                if (power > maxPower) power = maxPower;
                if (power < minPower) power = minPower;
                // Clamping first makes this end test exact. For example, min 60 with step 10 gives
                // 70, 80 and so on up to maxPower; then the step turns negative and power walks
                // back down.
                if (power <= minPower || power >= maxPower)
                {
                    powerStep = -powerStep;
                }
            }
        }
        else if (charging)
        {
            charging = false;
            // Releasing with state at zero only ends the charge; otherwise one shot is used and
            // the current path is handed to the projectile.
            if (state > 0)
            {
                state--;
                Projectile effect = new Projectile(1, path, pathLength);
                game.addEffect(effect);
                cursor.setFrame(0);
            }
        }
        else
        {
            swingAngle += swingSpeed;

            int[] vec2 = aimVector;
            int rotAngle = swingSpeed;
            // Rotate inline
            if (rotAngle != 0)
            {
                // The rotation runs in |2 * swingSpeed| small Vec2.rotateBy steps, and the sign of
                // swingSpeed picks the direction. At the default speed of -2 that is four calls
                // per tick.
                int hexAngle = rotAngle << 1;
                hexAngle = Math.abs(hexAngle);
                int ai = 0;
                while (ai < hexAngle)
                {
                    if (rotAngle < 0)
                    {
                        Vec2.rotateBy(vec2, 4096, -36);
                    }
                    else
                    {
                        Vec2.rotateBy(vec2, 4096, 36);
                    }
                    ai++;
                }
            }

            // swingAngle moves in steps of 2 from 0, so it always passes 0 again. Snapping to
            // restVector there clears drift built up by the repeated rotations.
            if (swingAngle == 0)
                Vec2.set(aimVector, restVector);

            // Reverses at 46, the first even value past 45, so the sweep runs from -46 to 46.
            if (Math.abs(swingAngle) >= 45)
                swingSpeed = -swingSpeed;

            // While idle, power falls back toward minPower by one step per tick.
            if (power > minPower)
            {
                power -= FixedMath.abs(powerStep);
                if (power < minPower) power = minPower;
            }
        }

        // target and path are rebuilt every tick, so the drawn arc follows both the swing and the
        // power.
        Vec2.set(target, aimPoint(power));
        clearPath();
        traceTo(1, 2, target);

        cursor.nextFrame();
    }

    public final void paint(Graphics g)
    {
        GameScreen.setScreenClip(g);
        int centerX = Scene.screenWidth / 2;
        int centerY = Scene.screenHeight - 48;
        int x = FixedMath.toInt(origin[0]);
        int y = FixedMath.toInt(origin[1]);
        this.dialFrame.drawAt(g, centerX, centerY);
        int[] v = Vec2.mapCopy(aimPoint(FixedMath.fromInt(20)));
        g.setColor(0x00ffff00);
        g.drawLine(x, y, v[0], v[1]);
        g.drawLine(x - 1, y, v[0] - 1, v[1]);
        g.drawLine(x + 1, y, v[0] + 1, v[1]);
        this.powerBar.drawAt(g, centerX, centerY);
        int barY = centerY + 35;
        if (FixedMath.toInt(power) > 0)
        {
            // Draw the power indicator bar
            int pct = 95* FixedMath.toInt(power - minPower) / FixedMath.toInt(maxPower - minPower);
            int x2 = centerX - 20 - pct;
            int width = pct;
            g.setClip(x2, barY, width, 20);
            this.powerFill.drawAt(g, centerX, centerY);
        }

        GameScreen.setScreenClip(g);
        this.cursor.drawAt(g, centerX, centerY);
        GameScreen.setScreenClip(g);

        int i;
        // Only every tenth path point is dotted.
        for (i = 0; i < pathLength; i += 10)
        {
            g.setColor(0xcccc00);
            g.fillArc(FixedMath.toInt(path[i][0]) - 2, FixedMath.toInt(path[i][1]) - 2, 4, 4, 0, 360);
        }

        g.fillArc(FixedMath.toInt(target[0]) - 2, FixedMath.toInt(target[1]) - 2, 4, 4, 0, 360);
        // Two ellipses the size of a projectile, the second one pixel higher, outline where the
        // shot lands.
        g.drawArc(FixedMath.toInt(target[0]) - Projectile.getWidthForGame() / 2, FixedMath.toInt(target[1]) - Projectile.getHeightForGame() / 2, Projectile.getWidthForGame(), Projectile.getHeightForGame(), 0, 360);
        g.drawArc(FixedMath.toInt(target[0]) - Projectile.getWidthForGame() / 2, FixedMath.toInt(target[1]) - Projectile.getHeightForGame() / 2 - 1, Projectile.getWidthForGame(), Projectile.getHeightForGame(), 0, 360);
        drawShotsLeft(g);
    }

    public final void reset()
    {
        swingAngle = 0;
        Vec2.set(aimVector, restVector);

        if (swingSpeed > 0)
            swingSpeed = -swingSpeed;

        power = minPower;
        if (powerStep < 0)
            powerStep = -powerStep;

        charging = false;
        // Parks target off screen until the next tick computes it.
        Vec2.setXY(target, FixedMath.fromInt(-100), FixedMath.fromInt(-100));
        clearPath();
    }

    /**
     * Returns origin plus distance along the unit aim direction. For example, the rest vector (0,
     * fromInt(-40)) has length fromInt(40), so distance 60 lands 60 straight above origin.
     */
    private int[] aimPoint(int distance)
    {
        int[] result = new int[2];
        int len = Vec2.length(this.aimVector);
        result[0] = this.origin[0] + FixedMath.divide(FixedMath.multiply(distance, this.aimVector[0]), len);
        result[1] = this.origin[1] + FixedMath.divide(FixedMath.multiply(distance, this.aimVector[1]), len);
        return result;
    }
}
