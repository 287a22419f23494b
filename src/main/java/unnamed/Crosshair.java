/*
 * A key-steered marker: each tick advances its sprite, moves target by a velocity that builds
 * while keys are held, and keeps target on screen. Holding key 256 fires, then clearKeys is
 * called. Firing spends one unit of the inherited state, builds a path from origin's height
 * straight up to target, and hands it to a new Projectile added to the game's effects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import frame.FixedMath;
import frame.GameScreen;
import frame.Vec2;

public class Crosshair extends BaseActor {
  protected Animation        sprite;
  protected int[]              velocity = new int[2];
  private int                moveSpeed = FixedMath.fromInt(2);

  public Crosshair(Scene scene) {
    super(scene);
    // origin starts horizontally centred, 20 pixels below the bottom edge; fire uses only its y.
    int[] start = new int[]{FixedMath.fromInt(Scene.screenWidth / 2), FixedMath.fromInt(Scene.screenHeight + 20)};
    Vec2.set(super.origin, start);
    Vec2.setXY(super.target, FixedMath.fromInt(Scene.screenWidth / 2), FixedMath.fromInt(Scene.screenHeight / 2));
    this.loadSprite();
  }

  public void loadSprite() {
    this.sprite = MiniGame.instance.createAnimator(28);
  }

  public void reset() {
    Vec2.setXY(super.target, FixedMath.fromInt(Scene.screenWidth / 2), FixedMath.fromInt(Scene.screenHeight / 2));
    Vec2.setXY(this.velocity, 0, 0);
  }

  public void tick() {
    this.sprite.nextFrame();
    this.move();
    if (GameScreen.isKeyHeld(256)) {
      this.fire();
      GameScreen.clearKeys();
    }

  }

  public void paint(Graphics g) {
    GameScreen.setScreenClip(g);
    this.sprite.drawAt(g, FixedMath.toInt(super.target[0]), FixedMath.toInt(super.target[1]));
    super.drawShotsLeft(g);
  }

  /**
   * target stays within 0..screen size in fixed point, and hitting an edge zeroes that axis's
   * velocity so speed does not build up against it.
   */
  public final void move() {
    this.applyInput();
    super.target[0] += this.velocity[0];
    super.target[1] += this.velocity[1];
    if (super.target[0] < 0) {
      super.target[0] = 0;
      this.velocity[0] = 0;
    } else if (super.target[0] > FixedMath.fromInt(Scene.screenWidth)) {
      super.target[0] = FixedMath.fromInt(Scene.screenWidth);
      this.velocity[0] = 0;
    }

    if (super.target[1] < 0) {
      super.target[1] = 0;
      this.velocity[1] = 0;
    } else if (super.target[1] > FixedMath.fromInt(Scene.screenHeight)) {
      super.target[1] = FixedMath.fromInt(Scene.screenHeight);
      this.velocity[1] = 0;
    }

  }

  /**
   * Each of 32768, 65536, 131072 and 262144 appears in one y branch and one x branch, so it moves
   * both axes at once. With no key held on an axis, that velocity shrinks by 4/5 with truncation,
   * e.g. 10, 8, 6, 4, 3, 2, 1, 0.
   */
  public void applyInput() {
    if (GameScreen.isKeyHeld(1) || GameScreen.isKeyHeld(32768) || GameScreen.isKeyHeld(65536)) {
      this.velocity[1] -= this.moveSpeed;
    } else if (GameScreen.isKeyHeld(2) || GameScreen.isKeyHeld(131072) || GameScreen.isKeyHeld(262144)) {
      this.velocity[1] += this.moveSpeed;
    } else {
      this.velocity[1] = (this.velocity[1] << 2) / 5;
    }

    if (GameScreen.isKeyHeld(4) || GameScreen.isKeyHeld(32768) || GameScreen.isKeyHeld(131072)) {
      this.velocity[0] -= this.moveSpeed;
    } else if (GameScreen.isKeyHeld(8) || GameScreen.isKeyHeld(65536) || GameScreen.isKeyHeld(262144)) {
      this.velocity[0] += this.moveSpeed;
    } else {
      this.velocity[0] = (this.velocity[0] << 2) / 5;
    }

  }

  public final void fire() {
    // The inherited state counts shots left; at 0 or below a shot does nothing.
    if (super.state <= 0) {
      return;
    } else {
      --super.state;
      super.clearPath();
      int[] start = new int[]{super.target[0], super.origin[1]};
      int[] end = super.target;
      int[] step = new int[]{0, FixedMath.fromInt(-20)};
      int[] point = Vec2.copy(start);

      // Points step 20 pixels up while still at or below target. Start 220 with target 110 adds
      // 220, 200, ..., 120, stops at 100, then snaps that last point to 110.
      do {
        super.addPathPoint(point);
        Vec2.combineInPlace(point, step);
      } while (point[1] >= end[1]);

      point[1] = end[1];
      super.addPathPoint(point);
      Projectile effect = new Projectile(MiniGame.currentGame, super.path, super.pathLength);
      super.game.addEffect(effect);
    }
  }
}
