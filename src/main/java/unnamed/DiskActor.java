/*
 * A disk target that rises out of its slot, can be hit while raised, and then falls away; an
 * optional child disk is stacked on it and is forwarded to first. progress is a fixed-point
 * vertical offset that sits at getMaxProgress when lowered. markActive moves a disk to state 2,
 * where it rises toward 0. A hit found by hits and then applied by onFinish moves it to state 4 to
 * fall, and deactivate returns it to state 0 and frees its target. Slot 9 is a separate ring
 * scorer. The sprite tables are static, so loadSprites must run before any paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import frame.FixedMath;
import frame.GameScreen;
import frame.MainMenu;
import frame.Vec2;

public final class DiskActor extends Actor {

    /**
     * Only 0 (lowered or lowering), 2 (raised and hittable) and 4 (falling after a hit) are used.
     */
    private int state;
    private int progress;
    /**
     * Fixed-point distance progress moves per tick when lowering or when a child slides up; the
     * fall in state 4 lowers at half this rate.
     */
    private static int progressStep = FixedMath.fromInt(10);
    private int yOffset;
    private int fallOffset;
    private int gravity;
    private DiskActor parent;
    DiskActor child;
    /**
     * While true, markActive and hits go to the child instead of this disk; it is cleared when the
     * child is hit and set again once this disk finishes falling.
     */
    private boolean childActive;
    /**
     * Tile frame; only frame 2 also draws the ball on top.
     */
    private int frameMode;
    private int animFrame;
    private boolean hitFlag;
    private int hitLevel = 0;
    /**
     * Indexed by spriteIndex: one radius per tile size.
     */
    private static byte[] radii = new byte[] { 20, 17, 12 };
    /**
     * Maps a plain score 0–4 to a tile index; bonus scores bypass it and use 2.
     */
    private static byte[] typeIndex = new byte[] { 0, 1, 1, 2, 2 };
    private static Animation[] sprites;
    private static Animation[] ballSprites;
    private static Animation[] bonusSprites;

    public DiskActor(SpriteGroup group, int slot, int column) {
    	super(group, slot, column);
		// slot 9 only builds an animator; no child and no state setup.
		if (slot == 9) {
			byte firstFrame = getFrames()[0];
			animation = MiniGame.instance.createAnimator(firstFrame);
			animation.setLooping(false);
		} else {
			int index;
			if ((index = findTargetIndex()) < 0) {
				System.out.println("Error: scoreId can not be -1 in this game");
			}
			setStep(index);
			ActorGroup g = (ActorGroup)group;
			// Groups with dataId 0 or 4 get single disks; every other group stacks a child on each
			// disk.
			boolean flag = g.dataId != 0 && g.dataId != 4;
			if (flag) {
				childActive = true;
				child = new DiskActor(this);
			}
			active = true;
			init();
            if (slot == 5) {
                markActive();
            }
			// A bonus disk whose bonus target (score minus 10) is ready is raised at once, through
			// the child when there is one; a prop is spawned for every bonus disk either way.
			if (Checks.isBonusScore(getCurrentScore())) {
				int bonus = getCurrentScore() - 10;
				if (MiniGame.instance.isTargetReady(bonus)) {
					if (hasChild()) {
						child.markActive();
					} else {
						markActive();
					}
				}
				MiniGame.instance.spawnProp(this);
			}
		}
	}

    /**
     * Builds the stacked child: same group and column, slot 0, step 0, and no animator of its own,
     * because init and setState skip the animation when a parent is set.
     */
    private DiskActor(DiskActor parent) { 
	super (parent.owner, 0, parent.column);
	step = 0;
	this.parent = parent;
	init();
    }

    private boolean hasParent() {
	return parent != null;
    }

    private boolean hasChild() {
	return child != null;
    }

    public final void init() {
	if (!hasParent()) {
	    byte firstFrame = getFrames()[step];
	    animation = MiniGame.instance.createAnimator(firstFrame);
	    animation.setLooping(false);
	}
	// Starting at the maximum leaves the disk lowered, so markActive must raise it before it can
	// be hit.
	progress = getMaxProgress();
	setState(0);
    }

    private void setState(int state) {
	this.state = state;
	switch ( this.state ) {
	case 0:
	    // A top disk shows its ball at once; a child starts at frame 0 and climbs to 2 only after
	    // it has slid fully up.
	    frameMode = hasParent() ? 0 : 2;
	    fallOffset = 0;
	    gravity = FixedMath.fromInt(-8);
	    if (!hasParent()) animation.setFrame(0);
	    break;
	case 2:
	    animFrame = 0;
	    break;
	case 4:
	    if (!hasParent()) {
		active = false;
		releaseTarget();
	    }
	    break;
	}
    }
    
    public final void onUpdate() {
		if (slot == 9) {
			animation.setFrame(0);
		} else {
			switch (state) {
			case 0:
				if (progress < getMaxProgress()) {
					progress += progressStep;
					if (progress > getMaxProgress()) {
						progress = getMaxProgress();
					}
				}
				break;
			case 2:
				if (!hasParent()) {
					tickCooldown();
					int[] offset = Vec2.of(progress, yOffset);
					// progress and yOffset are packed into a vector, passed to MainMenu.springTo
					// and read back, so both change together.
					MainMenu.springTo(offset, 0);
					progress = offset[0];
					yOffset = offset[1];
				} else {
					if (progress > 0) {
						progress -= progressStep;
						if (progress < 0) {
							progress = 0;
						}
					} else if (frameMode < 2) {
						frameMode++;
					}
				}
				break;
			case 4:
				// A slot-5 disk falls until its offset reaches the screen height; other disks fall
				// until it reaches the group's y coordinate.
				int limit = (slot == 5) ? FixedMath.fromInt(Scene.screenHeight)
						: this.owner.position[1];
				if (slot == 4 || slot == 8) {
					animation.nextFrame();
				}
				boolean passed = false;
				// gravity starts at -8 and grows by 2 each tick. fallOffset goes -8, -14, -18, -20:
				// first up, then down.
				if (fallOffset < limit) {
					fallOffset += gravity;
					gravity += FixedMath.fromInt(2);
					if (++animFrame >= 6) {
						animFrame = 0;
					}
				} else {
					passed = true;
				}
				boolean animDone = hasParent() || progress >= getMaxProgress();
				// Past a quarter of the limit a top disk also lowers at half speed, so the fall
				// ends only when the offset has passed the limit and progress is back at the
				// maximum.
				if (!hasParent() && fallOffset > limit / 4
						&& progress < getMaxProgress()) {
					progress += progressStep / 2;
					animation.setFrame(0);
					if (progress >= getMaxProgress()) {
						progress = getMaxProgress();
						animDone = true;
					}
				}
				if (passed && animDone) {
					progress = getMaxProgress();
					deactivate();
					if (!hasParent() && hasChild()) {
						childActive = true;
					}
				}
				break;
			}
			// The child is updated after its parent on every tick, whatever state the parent is
			// in.
			if (hasChild()) {
				child.onUpdate();
			}
		}
	}

    public final void paint(Graphics g) {
    	GameScreen.setScreenClip(g);
		int[] pos = Vec2.mapCopy(getPosition());
		if (animation != null) {
			animation.drawAt(g, pos[0], pos[1] + FixedMath.toInt(progress));
		}
		if (slot != 9) {
			int offset = (state == 4) ? FixedMath.toInt(fallOffset)
					: FixedMath.toInt(progress);
			int currentFrame = getCurrentScore();
			int mode = frameMode;
			int animIdx = animFrame;
			int x = pos[0];
			int y = pos[1] + offset;
			int frameIndex = currentFrame;
			int frameMode = mode;
			int animFrame = animIdx;
			Graphics gfx = g;
			int spriteIdx = spriteIndex(frameIndex);
			Animation tile = sprites[spriteIdx];
			tile.setFrame(frameMode);
			tile.drawAt(gfx, x, y);
			if (frameMode == 2) {
				Animation ballSprite = null;
				// Plain scores index ballSprites directly. A bonus uses bonusSprites when it is a
				// normal score, or else the ball for its prize tier; a bonus of 5 or more draws no
				// ball.
				if (Checks.isBonusScore(frameIndex)) {
					int bonus = frameIndex - 10;
					if (Checks.isNormalScore(bonus)) {
						if (bonus >= bonusSprites.length)
							return;
						ballSprite = bonusSprites[bonus];
					} else {
						ballSprite = ballSprites[Checks.getPrizeTier(bonus)];
					}
				} else {
					ballSprite = ballSprites[frameIndex];
				}
				if (ballSprite.getFrameCount() > 1) {
					ballSprite.setFrame(animFrame);
				}
				ballSprite.drawAt(gfx, x, y);
			}
		}
	}

    public final void markActive() {
		if (childActive) {
			child.markActive();
		} else {
			setState(2);
		}
		// Only the top disk resets the reload cooldown, even when the call was forwarded to its
		// child.
		if (!hasParent()) {
			cooldown = owner.getReload();
		}
	}

	public final void deactivate() {
		setState(0);
		if (!hasParent()) {
			active = false;
			releaseTarget();
		}
	}

	public final boolean canInteract() {
		if (hasChild()) {
			// A stacked disk can interact only when it and its child are both resting in state 0.
			return child.canInteract() && state == 0;
		}
		return state == 0;
	}

	public final int[] getOrigin() {
		int[] base = getPosition();
		return Vec2.of(base[0], base[1] + progress);
	}

	public final int[] getPosition() {
		if (slot == 9) {
			return owner.position;
		}
		int[] offset = hasParent() ? owner.getChildOffset(column) : owner.getSlotOffset(column);
		return Vec2.combine(owner.position, offset);
	}

	public final boolean hits(Projectile effect) {
		if (slot == 9) {
			Projectile ring = effect;
			DiskActor disk = this;
			// The ring radii run from the outermost inward, and the loop stops at the first one
			// missed. For example, an origin 30 away from the centre is inside 75 and 48 but not
			// 22, so hitLevel becomes 2. Origins more than 100 above or below the screen score 0.
			int[] thresholds = { 75, 48, 22 };
			int[] pos = disk.getOrigin();
			int scoreValue = 0;
			if (pos[1] >= FixedMath.fromInt(-100)
					&& pos[1] <= FixedMath.fromInt(Scene.screenHeight + 100)) {
				int[] ringCenter = ring.getCenter();
				int dx = pos[0] - ringCenter[0];
				int dy = pos[1] - ringCenter[1];
				int distSq = Vec2.lengthSquared(dx, dy);
				for (int i = 0; i < thresholds.length; i++) {
					int threshold = thresholds[i] * thresholds[i];
					if (distSq < FixedMath.fromInt(threshold)) {
						scoreValue = i + 1;
					} else {
						break;
					}
				}
			}
			hitLevel = scoreValue;
			return hitLevel > 0;
		}
		hitFlag = false;
		boolean hit = false;
		// A hit on the active child uses up the projectile: the child finishes at once and the
		// parent is not tested.
		if (childActive) {
			hit |= child.hits(effect);
			if (hit) {
				System.out.println("triDisk on hit");
				child.onFinish();
				return hit;
			}
		}
		if (state != 2) {
			return false;
		}
		int[] pos = getOrigin();
		if (pos[0] < FixedMath.fromInt(-20)
				|| pos[0] > FixedMath.fromInt(Scene.screenWidth + 20)) {
			return false;
		}
		int[] a = pos;
		int[] b = effect.getCenter();
		int dx = a[0] - b[0];
		int dy = a[1] - b[1];
		int distSq = Vec2.lengthSquared(dx, dy);
		// hitFlag records that this disk itself was struck, and onFinish starts a fall only when
		// it is set.
		hitFlag = distSq < FixedMath.fromInt(getRadius() * getRadius());
		return hit |= hitFlag;
	}

	public final void onFinish() {
		if (slot == 9) {
			// The frame shows the hit level, and level − 1 is emitted, so a level-3 hit emits 2.
			animation.setFrame(hitLevel);
			emit(hitLevel - 1);
		} else if (hitFlag) {
			setState(4);
			if (hasParent()) {
				// A struck child hands control back: the parent stops forwarding and is raised
				// itself.
				parent.childActive = false;
				parent.markActive();
			}
			emitCurrent();
		}
	}

	private int getMaxProgress() {
		if (hasParent()) {
			// A child ranges over the height of its stacked offset; at maximum progress it is
			// drawn at the group's own y.
			return -owner.getChildOffset(column)[1];
		}
		return this.getBoundsData()[3];
	}

    private int getRadius() {
	int index = spriteIndex(getCurrentScore());
	return radii[index];
    }

    private static int spriteIndex(int i) {
	if (Checks.isBonusScore(i)) return 2;
	return typeIndex[i];
    }

    /**
     * Loads tiles from animator ids 0–2, balls from 3–7 and bonus balls from the ids listed.
     */
    public static void loadSprites() {
	sprites = new Animation[radii.length];
	for (int i = 0; i < sprites.length; i++) {
	    int anid = 0 + i;
	    sprites[i] = MiniGame.instance.createAnimator(anid);
	}
	ballSprites = new Animation[typeIndex.length];
	for (int i = 0; i < ballSprites.length; i++) {
	    ballSprites[i] = MiniGame.instance.createAnimator(3 + i);
	}
	bonusSprites = new Animation[5];
	int[] bonusIds = new int[]{ 29, 30, 31, 34, 35 };
	for (int i = 0; i < bonusSprites.length; i++) {
	    bonusSprites[i] = MiniGame.instance.createAnimator(bonusIds[i]);
	}
	MiniGame.instance.createAnimator(33);
    }

    public static void unloadSprites() {
	for (int i = 0; i < sprites.length; i++) {
	    sprites[i] = null;
	}
	sprites = null;
	for (int i = 0; i < ballSprites.length; i++) {
	    ballSprites[i] = null;
	}
	ballSprites = null;
	for (int i = 0; i < bonusSprites.length; i++) {
	    bonusSprites[i] = null;
	}
	bonusSprites = null;
    }
}
