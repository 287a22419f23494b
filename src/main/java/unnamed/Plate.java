/*
 * Reel plate actor whose movement, drawing and hit test all branch on its slot number. onStepEnd
 * sets the base symbol and start offset, onUpdate moves offsetY and picks an animation phase each
 * tick, getPosition turns offsetY into coordinates relative to the owner, and paint draws either
 * the reel with its score symbol while busy or a level animation once settled. markActive sets the
 * busy flag and halt clears it; onFinish halts, triggers slot-specific specials on GameStage and
 * emits the score. Shared sprites live in static fields filled by loadSprites.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import frame.FixedMath;
import frame.GameScreen;
import frame.MainMenu;
import frame.Vec2;

public final class Plate extends Actor {
	private boolean active2;
	private int baseSymbol;
	/**
	 * Paint advances this once per draw and onFinish rewinds it to 0; starting at 6, an unfinished
	 * plate draws nothing unless its level animation has more than 6 frames.
	 */
	private int steadyCounter = 6;
	private int phase;
	private Animation sprite;
	public int spawnX;
	private boolean stopping;
	private int offsetY;
	private int velocity;
	/**
	 * Rows are symbol codes 0 to 4, columns base symbols 0 to 5; e.g. symbolAt(1, 2) reads row 1,
	 * column 2, giving 1.
	 */
	private static byte[][] SYMBOL_TABLE = { { 1, 1, 2, 3, 4, 5 }, { 0, 0, 1, 2, 3, 4 }, { 0, 0, 0, 1, 2, 3 }, { 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 } };
	/**
	 * Indexed by base symbol 0-5; radiusFor converts the entry to fixed point.
	 */
	private static byte[] RADIUS_TABLE = { 10, 12, 15, 20, 23, 26 };
	private static int SLOT_COUNT = 5;
	private static Animation reelSprite;
	private static Animation[] symbolSprites;
	private static Animation[] levelSprites;
	private static Animation[] bonusSprites;
	private static Animation jackpotSprite;

	public Plate(final SpriteGroup owner, final int slot, final int column) {
		super(owner, slot, column);
		// Mirrored on level 2 or when the owner is flipped; paint then passes transform 1.
		this.flipped = (super.owner.getLevel() == 2 || super.owner.flipped);
		// Slots 4 and 5 get no frame animation; only slot 4 of a type-10 owner gets overlay 33,
		// parked on its last frame until onFinish rewinds it.
		if (this.getFrames().length != 0 && slot != 4 && slot != 5) {
			final byte a = this.getFrames()[0];
			this.animation = MiniGame.instance.createAnimator(a);
		} else if (slot == 4 && super.owner.typeIndex == 10) {
			(this.sprite = MiniGame.instance.createAnimator(33)).setLooping(false);
			this.sprite.setFrame(this.sprite.getFrameCount() - 1);
		}
	}

	@Override
	public final void onStepEnd() {
		this.baseSymbol = super.owner.getSteps()[0];
		if (super.slot != 4 && super.slot != 5) {
			this.offsetY = 0;
		} else {
			if (super.slot == 4) {
				this.stopping = true;
			}
			// Slots 4 and 5 start offset by the base symbol's radius, with a fixed-point upward
			// velocity of 8.
			this.offsetY = -radiusFor(this.baseSymbol);
			this.velocity = FixedMath.fromInt(8);
		}
	}

	@Override
	public final void onStepChanged() {
		if (super.slot == 6) {
			// Slot 6 swaps its animation to the frame id for the new step.
			final byte b = this.getFrames()[super.step];
			this.animation = MiniGame.instance.createAnimator(b);
		}
	}

	@Override
	public final int findTargetIndex() {
		int targetStep = 0;
		if (super.slot == 4) {
			// Slot 4 reads its target from the owner's script at one plus its column instead of
			// the inherited search.
			targetStep = super.owner.getScript()[1 + super.column];
		} else {
			targetStep = super.findTargetIndex();
		}
		return targetStep;
	}

	@Override
	public final void onUpdate() {
		if (super.slot == 4) {
			// The cooldown runs every update, active or not.
			this.tickCooldown();
		}
		if (super.active) {
			if (super.slot == 4) {
				// While stopping, the plate extends toward minus the owner's slot y, otherwise it
				// retracts to 0 in steps of 4 units; it halts when fully retracted after
				// deactivate clears stopping.
				final int n = this.stopping ? (-super.owner.getSlotPos(super.column)[1]) : 0;
				this.offsetY = MainMenu.stepTowards(this.offsetY, n, FixedMath.fromInt(4));
				if (this.offsetY == 0 && !this.stopping) {
					this.halt();
				}
			} else if (super.slot == 5) {
				// Thrown upward from minus the radius with velocity 8, losing GameScreen.identity
				// of half a unit per update, and halts on falling below the start; with a plain
				// half-unit step velocity reaches 0 after 16 updates.
				this.velocity -= GameScreen.identity(FixedMath.fromInt(1) / 2);
				this.offsetY += this.velocity;
				if (this.offsetY < -radiusFor(this.baseSymbol)) {
					this.halt();
				}
			} else if (super.slot == 3) {
				// getPosition negates offsetY, so growth moves the plate up; it halts and
				// deactivates 20 units beyond the owner's y.
				this.offsetY += GameScreen.identity(FixedMath.fromInt(2));
				if (this.offsetY > super.owner.position[1] + FixedMath.fromInt(20)) {
					this.halt();
					super.active = false;
				}
			} else if (super.slot == 2) {
				// Moves down until past the negated y of GameStage spawn point 4 by 10 units.
				this.offsetY -= GameScreen.identity(FixedMath.fromInt(1));
				if (this.offsetY < -GameStage.instance.getSpawnPoint(4)[1] - FixedMath.fromInt(10)) {
					this.halt();
					super.active = false;
				}
			} else if (super.slot == 1) {
				final int a2 = super.owner.position[1] / 2;
				final int n2 = GameScreen.identity(FixedMath.fromInt(1) / 2);
				// Bounces between 0 and half the owner's y, reversing velocity at either end.
				if (this.offsetY <= 0) {
					this.velocity = n2;
				} else if (this.offsetY >= a2) {
					this.velocity = -n2;
				}
				this.offsetY += this.velocity;
			}
		}
		if (super.slot == 7 || super.slot == 6) {
			final PlateGroup bonusRound = (PlateGroup) super.owner;
			final int slotIndex = bonusRound.slotFor(super.column);
			// Compares path y 10 points behind and ahead of this slot, ordered by the round's
			// direction: phase 0 when the leading point has the larger y, 1 when level, 2
			// otherwise.
			final int n3 = FixedMath.toInt(bonusRound.getPathPoint(slotIndex - 10)[1]);
			final int n4 = FixedMath.toInt(bonusRound.getPathPoint(slotIndex + 10)[1]);
			final int n5 = (bonusRound.velocity > 0) ? n3 : n4;
			final int n6 = (bonusRound.velocity > 0) ? n4 : n3;
			if (n5 == n6) {
				this.phase = 1;
			} else if (n5 > n6) {
				this.phase = 0;
			} else {
				this.phase = 2;
			}
		}
		if (super.slot == 8) {
			final int[] adj = { 0, 2, 20, 40 };
			final int[] dsym = { 0, 0, 1, 2 };
			final int y = FixedMath.toInt(super.owner.getSlotPos(super.column)[1]);
			// Phase becomes the last index within the frame count whose threshold y reaches; e.g.
			// y 25 passes 0, 2 and 20 but not 40, giving phase 2 and base steps[0] + 1. A y below
			// 0 changes nothing.
			for (int i = 0; i < this.animation.getFrameCount(); ++i) {
				if (y < adj[i]) {
					break;
				}
				this.phase = i;
				this.baseSymbol = super.owner.getSteps()[0] + dsym[i];
			}
		}
	}

	@Override
	public final void paint(final Graphics g) {
		if (!super.active) {
			return;
		}
		GameScreen.setScreenClip(g);
		if (super.slot == 4 || super.slot == 5) {
			// Slots 4 and 5 are clipped to the band above the owner's y.
			g.setClip(0, 0, Scene.screenWidth, FixedMath.toInt(super.owner.position[1]));
		}
		final int[] position = this.getPosition();
		if (this.animation != null) {
			if (super.slot == 1) {
				this.animation.nextFrame();
			} else {
				this.animation.setFrame(this.phase);
			}
			final int transform = this.flipped ? 1 : 0;
			this.animation.drawFrame(g, FixedMath.toInt(position[0]), FixedMath.toInt(position[1]), transform);
		}
		if (this.sprite != null) {
			this.sprite.nextFrame();
			this.sprite.drawAt(g, FixedMath.toInt(position[0]), FixedMath.toInt(super.owner.position[1]));
		}
		final int[] copy = Vec2.mapCopy(this.getOffsetPosition(this.phase));
		if (this.isBusy()) {
			if (super.slot == 4) {
				// The slot 4 bar is 4 pixels wide, reaching down from the plate offsetY + 10
				// pixels.
				g.setColor(5570560);
				g.fillRect(FixedMath.toInt(position[0]) - 2, FixedMath.toInt(position[1]), 4, FixedMath.toInt(this.offsetY) + 10);
			}
			final int current = this.getCurrentScore();
			final byte b = symbolAt(current, this.baseSymbol);
			Plate.reelSprite.setFrame(b);
			Plate.reelSprite.drawAt(g, copy[0], copy[1]);
			// Codes below 5 use their symbol sprite; 10 to 14 a bonus sprite, 15 to 19 the
			// jackpot, 20 to 29 the sprite of their prize tier.
			if (current < Plate.SLOT_COUNT) {
				Plate.symbolSprites[current].setFrame(b);
				Plate.symbolSprites[current].drawAt(g, copy[0], copy[1]);
			} else if (Checks.isNormalScore(current - 10)) {
				final int n = current - 10;
				if (n < 5) {
					Plate.bonusSprites[n].drawAt(g, copy[0], copy[1]);
				} else {
					Plate.jackpotSprite.drawAt(g, copy[0], copy[1]);
				}
			} else if (Checks.isPrizeScore(current - 10)) {
				final int i = Checks.getPrizeTier(current - 10);
				Plate.symbolSprites[i].setFrame(b);
				Plate.symbolSprites[i].drawAt(g, copy[0], copy[1]);
			}
		} else {
			final int k = this.steadyCounter;
			// Settled symbols 0 or 1 pick level animation 2, 2 or 3 pick 1, 4 or 5 pick 0; e.g. (5
			// - 3) / 2 = 1. Past the last frame nothing is drawn.
			final int n2 = (5 - symbolAt(this.getCurrentScore(), this.baseSymbol)) / 2;
			if (k >= Plate.levelSprites[n2].getFrameCount()) {
				return;
			}
			Plate.levelSprites[n2].setFrame(k);
			Plate.levelSprites[n2].drawAt(g, copy[0], copy[1]);
			++this.steadyCounter;
		}
	}

	/**
	 * An idle slot never hits. Otherwise the offset-to-ring-centre measure is compared with the
	 * square of the base radius plus half the ring width.
	 */
	public final boolean hits(final Projectile effect) {
		if (this.canInteract()) {
			return false;
		}
		// The ring centre follows the current phase; half the projectile width acts as its radius.
		final int[] offsetPosition = this.getOffsetPosition(this.phase);
		final int[] center = effect.getCenter();
		final int radius = radiusFor(this.baseSymbol);
		final int n2 = effect.width / 2;
		return Vec2.lengthSquared(offsetPosition[0] - center[0], offsetPosition[1] - center[1]) < FixedMath.square(radius + n2);
	}

	@Override
	public final void onFinish() {
		this.halt();
		this.steadyCounter = 0;
		// Slot 6 showing code 26 spawns special 3, slot 0 checks specials then spawns special 2,
		// slot 2 updates specials; the score is emitted last in every case.
		if (super.slot == 6 && this.getCurrentScore() - 10 == 16) {
			GameStage.instance.spawnSpecial(this, 3, false);
		} else if (super.slot == 0) {
			GameStage.instance.checkSpecial();
			GameStage.instance.spawnSpecial(this, 2, false);
		} else if (super.slot == 2) {
			GameStage.instance.updateSpecials();
		} else if (super.slot == 4 && super.owner.typeIndex == 10) {
			this.sprite.setFrame(0);
		}
		this.emitCurrent();
	}

	@Override
	public final void onFire() {
		// Slot 2 ignores firing; every other slot finishes at once.
		if (super.slot != 2) {
			this.onFinish();
		}
	}

	@Override
	public final void markActive() {
		this.active2 = true;
	}

	@Override
	public final void deactivate() {
		// Clearing stopping lets slot 4 retract to 0, where onUpdate halts it.
		if (super.slot == 4) {
			this.stopping = false;
		}
	}

	private void halt() {
		this.active2 = false;
		this.releaseTarget();
	}

	@Override
	public final boolean isBusy() {
		return this.active2;
	}

	@Override
	public final boolean canInteract() {
		return !this.active2;
	}

	private boolean isSpawnedSpecial() {
		return super.slot == 3 || super.slot == 2;
	}

	public final int[] getPosition() {
		if (super.slot != 4 && super.slot != 5 && super.slot != 1 && !this.isSpawnedSpecial()) {
			return super.getPosition();
		}
		// Slots 2 and 3 take x from spawnX, the others from the owner's slot x. offsetY is
		// negated and added to the owner position.
		final int x = this.isSpawnedSpecial() ? this.spawnX : super.owner.getSlotPos(super.column)[0];
		final int[] offset = Vec2.of(x, -this.offsetY);
		return Vec2.combine(super.owner.position, offset);
	}

	// Bonus symbols share the rows of their base symbols
	private static byte symbolAt(int symbol, final int base) {
		// Only listed bonus codes are remapped: 10, 11, 12 and 26 to row 2, 13 and 14 to row 1, 18
		// and 27 to row 4.
		if (Checks.isBonusScore(symbol)) {
			switch (symbol - 10) {
				case 0:
				case 1:
				case 2:
				case 16: {
					symbol = 2;
					break;
				}
				case 3:
				case 4: {
					symbol = 1;
					break;
				}
				case 8:
				case 17: {
					symbol = 4;
					break;
				}
			}
		}
		return Plate.SYMBOL_TABLE[symbol][base];
	}

	private static int radiusFor(final int idx) {
		// E.g. base symbol 3 reads 20 and returns 20 in fixed point.
		return FixedMath.fromInt(Plate.RADIUS_TABLE[idx]);
	}

	public static void loadSprites() {
		// Must run before any active plate is painted, since paint reads these fields unchecked;
		// symbol sprites follow the order of symbolIds.
		Plate.reelSprite = MiniGame.instance.createAnimator(16);
		Plate.symbolSprites = new Animation[Plate.SLOT_COUNT];
		final int[] symbolIds = { 17, 19, 20, 21, 18 };
		for (int i = 0; i < Plate.symbolSprites.length; ++i) {
			Plate.symbolSprites[i] = MiniGame.instance.createAnimator(symbolIds[i]);
		}
		Plate.levelSprites = new Animation[3];
		for (int j = 0; j < Plate.levelSprites.length; ++j) {
			Plate.levelSprites[j] = MiniGame.instance.createAnimator(j + 22);
		}
		Plate.bonusSprites = new Animation[5];
		final int[] bonusIds = { 31, 30, 29, 27, 28 };
		for (int k = 0; k < Plate.bonusSprites.length; ++k) {
			Plate.bonusSprites[k] = MiniGame.instance.createAnimator(bonusIds[k]);
		}
		Plate.jackpotSprite = MiniGame.instance.createAnimator(35);
	}

	public static void releaseSprites() {
		// Afterwards painting an active plate fails until loadSprites runs again.
		Plate.reelSprite = null;
		Plate.symbolSprites = null;
		Plate.levelSprites = null;
		Plate.bonusSprites = null;
		Plate.jackpotSprite = null;
	}
}
