/*
 * Base for a playing field; the constructor publishes each new scene as instance. Each update
 * advances the sprite groups and Projectile effects, scores an effect once it sits on its last
 * path point, and prunes hidden effects. render draws the background, the groups, the game logic
 * layer and finally the effects on top. hitCount and shotCount feed getHitRate, and reset zeroes
 * them along with the effect list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import frame.GameScreen;
import frame.Vec2;

public abstract class Scene {
    public static Scene instance;
    public static final int     screenWidth     = GameScreen.screenWidth;
    public static final int     screenHeight    = GameScreen.screenHeight;
    private int                 frameTick;
    protected Animation         background;
    protected SpriteGroup[]             objects;
    private Vector              effects         = new Vector();
    protected int                 hitCount;
    protected int                 shotCount;

    public Scene() {
        instance = this;
    }

    public void release() {
    }

    public void reset() {
        this.effects.removeAllElements();
        this.hitCount = 0;
        this.shotCount = 0;
    }

    public void onExit() {
    }

    public boolean hasNoObjects() {
        return objects == null;
    }

    public void update() {
        // frameTick wraps to 0 after 268435455, so the increment never overflows.
        if (++this.frameTick > 268435455)
            this.frameTick = 0;

        this.updateObjects();

        // All effects move before any is tested, so hits are judged on this update's positions.
        for (int i = 0; i < this.effects.size(); ++i)
            ((Projectile) this.effects.elementAt(i)).advance();

        for (int i = 0; i < this.effects.size(); ++i) {
            Projectile effect = (Projectile) this.effects.elementAt(i);
            if (effect.pathIndex == effect.pathLength - 1) {
                // tryHit runs first so done reflects this update. Kind 0 swaps to animation 29 on
                // a hit and hides on a miss, and kind 1 does the reverse with 36. Kinds 2 to 4
                // hide either way, and other kinds are left as they are.
                this.tryHit(effect);
                switch (effect.kind) {
                    case 0:
                        if (!effect.done) {
                            effect.visible = false;
                        } else {
                            effect.sprite = MiniGame.instance.createAnimator(29);
                            effect.sprite.setLooping(false);
                        }
                        break;
                    case 1:
                        if (!effect.done) {
                            effect.sprite = MiniGame.instance.createAnimator(36);
                            effect.sprite.setLooping(false);
                        } else {
                            effect.visible = false;
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                        effect.visible = false;
                }
            }
        }

        // removes at most one hidden effect per update
        for (int i = 0; i < this.effects.size(); ++i) {
            Projectile effect = (Projectile) this.effects.elementAt(i);
            if (!effect.visible) {
                // Stopping after removeElement avoids skipping the element that shifts into index
                // i; other hidden effects are removed on later updates.
                this.effects.removeElement(effect);
                break;
            }
        }
    }

    public final void render(Graphics g) {
        GameScreen.setScreenClip(g);
        this.renderBackground(g);
        this.renderObjects(g);
        // The clip is set again after gameLogic paints, so effects draw against the full screen
        // whatever clip it left.
        MiniGame.instance.gameLogic.paint(g);
        GameScreen.setScreenClip(g);

        for (int i = 0; i < this.effects.size(); ++i) ((Projectile) this.effects.elementAt(i)).paint(g);

    }

    public void renderBackground(Graphics g) {
        if (this.background != null)
            this.background.drawAt(g, 0, 0);

    }

    /**
     * A null objects array only logs a message here, while renderObjects returns silently.
     */
    public void updateObjects() {
        if (this.hasNoObjects()) {
            System.out.println("Error: devices has not been initialized.");
        } else
            for (int i = 0; i < this.objects.length; ++i) this.objects[i].updateUnits();
    }

    public void renderObjects(Graphics g) {
        if (this.hasNoObjects())
            return;

        for (int i = 0; i < this.objects.length; ++i) this.objects[i].paint(g);

    }

    /**
     * Every group whose getSpawnCost equals group is activated and has its timers reset, so
     * several can match.
     */
    public final void activateGroup(int group) {
        for (int i = 0; i < this.objects.length; ++i)
            if (this.objects[i].getSpawnCost() == group) {
                this.objects[i].active = true;
                this.objects[i].resetTimers();
            }

    }

    public final void addEffect(Projectile effect) {
        this.effects.addElement(effect);
    }

    public final boolean hasNoEffects() {
        return this.effects.isEmpty();
    }

    /**
     * Each call counts a shot. Groups are tested from last to first, and the first collision
     * scores one hit and marks the effect done.
     */
    public void tryHit(Projectile effect) {
        ++this.shotCount;

        if (this.objects != null)
            for (int i = this.objects.length - 1; i >= 0; --i)
                if (this.objects[i].collides(effect)) {
                    ++this.hitCount;
                    effect.done = true;
                    break;
                }

    }

    /**
     * Integer percentage, truncated: 2 hits in 3 shots gives 66, and no shots gives 0 instead of
     * dividing by zero.
     */
    public final int getHitRate() {
        if (this.shotCount == 0)
            return 0;
        else
            return this.hitCount * 100 / this.shotCount;
    }

    /**
     * Fills point from the first group whose typeIndex is 4; if none matches, the new array stays
     * (0, 0).
     */
    public final int[] getSpawnPoint(int index) {
        int[] point = new int[2];

        for (int i = 0; i < this.objects.length; ++i)
            if (this.objects[i].typeIndex == 4) {
                Vec2.set(point, this.objects[i].position);
                break;
            }

        return point;
    }

    public static GameData getGameData() {
        return MiniGame.instance.gameData;
    }
}
