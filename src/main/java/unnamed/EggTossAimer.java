/*
 * Player aiming control for throws. Keys 4 and 8 move the aim point across the bottom of the
 * screen. Holding key 256 charges power, which bounces between 0 and the screen height, and
 * releasing the key throws. reset must run before the first charge, because powerStep stays 0
 * until resetPower sets it. paint draws the thrower, a power bar filled in proportion to power,
 * and the shots left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import frame.FixedMath;
import frame.GameScreen;
import frame.Vec2;

public final class EggTossAimer extends BaseActor {

    private Animation thrower;
    private Animation barSprite;
    private Animation powerFill;
    private int maxAimX = FixedMath.fromInt(Scene.screenWidth);
    private int[] aimPos = new int[2];
    private int aimStep = FixedMath.fromInt(8);
    private int power;
    private static int maxPower = FixedMath.fromInt(Scene.screenHeight);
    private int powerStep;
    private boolean charging;

    public EggTossAimer(Scene scene) {
        super(scene);
        Vec2.setXY(origin, FixedMath.fromInt(Scene.screenWidth / 2), FixedMath.fromInt(Scene.screenHeight));
        thrower = MiniGame.instance.createAnimator(30);
        barSprite = MiniGame.instance.createAnimator(31);
        powerFill = MiniGame.instance.createAnimator(32);
        aimPos[1] = FixedMath.fromInt(Scene.screenHeight);
    }

    public final void tick() {
        if (GameScreen.isKeyHeld(4)) {
            aimPos[0] -= aimStep;
            if (aimPos[0] < 0) {
                aimPos[0] = 0;
            }
        } else if (GameScreen.isKeyHeld(8)) {
            aimPos[0] += aimStep;
            if (aimPos[0] > maxAimX) {
                aimPos[0] = maxAimX;
            }
        }
        // While the key is held tick returns early, so a throw happens only on the first tick
        // after release.
        if (GameScreen.isKeyHeld(256)) {
            if (!charging) {
                charging = true;
            }
            // power oscillates between 0 and maxPower while the key is held
            power += powerStep;
            if (power > maxPower) {
                power = maxPower;
            } else if (power < 0) {
                power = 0;
            }
            // The clamps above set power to exactly maxPower or 0, so this test flips the
            // direction there. powerStep stays 0 until resetPower has run.
            if (power <= 0 || power >= maxPower) {
                powerStep = -powerStep;
            }
            return;
        }
        if (charging) {
            // Action 5 adds two side shots, each shifted by a third of the throw height and
            // dropped by an eighth of it. For example, a throw 240 units high puts them 80 units
            // left and right and 30 lower.
            fire(target);
            if (MiniGame.instance.isAction(5)) {
                int spread = Math.abs(origin[1] - target[1]) / 8;
                int offset = (origin[1] - target[1]) / 3;
                fire(Vec2.of(target[0] - offset, target[1] + spread));
                fire(Vec2.of(target[0] + offset, target[1] + spread));
            }
            resetPower();
        }
    }

    public final void paint(Graphics g) {
        GameScreen.setScreenClip(g);
        thrower.drawAt(g, FixedMath.toInt(aimPos[0]), FixedMath.toInt(aimPos[1]));
        int y = Scene.screenHeight - 20;
        barSprite.drawAt(g, 5, y);
        // For example, power at half of maxPower fills 22 of the bar's 44 pixels.
        int filled = 44 * FixedMath.toInt(power) / FixedMath.toInt(maxPower);
        // Only the bottom `filled` pixels of the power fill get drawn.
        g.setClip(5, y - filled, 12, filled);
        powerFill.drawAt(g, 5, y);
        drawShotsLeft(g);
    }

    private void resetPower() {
        power = 0;
        powerStep = FixedMath.fromInt(20);
    }

    public final void reset() {
        aimPos[0] = maxAimX / 2;
        resetPower();
        charging = false;
    }

    private void fire(int[] point) {
        charging = false;
        // state counts the shots left; with none left a release only clears charging.
        if (state <= 0) {
            return;
        }
        state--;
        origin[0] = aimPos[0];
        target[0] = aimPos[0];
        // The throw lands above the aim point by the charged power.
        target[1] = aimPos[1] - power;
        clearPath();
        traceTo(1, 1 + 1, point);
        // A release at zero power traces no path: the shot is spent and nothing is thrown.
        if (pathLength == 0) {
            return;
        }
        Projectile effect = new Projectile(0, path, pathLength);
        game.addEffect(effect);
    }
}
