/*
 * Carriage actor driven by a small state machine. markActive moves an idle or rewinding carriage
 * to busy, and onUpdate plays the animation backwards to its first frame before switching to
 * active. While active it counts down the cooldown. After deactivate it plays forwards to the last
 * frame while rewinding, then returns to idle. Only active carriages can be hit, only idle ones
 * can interact, and slots 1 and 8 pass control to the next group through Scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import frame.Vec2;

public final class CarriageActor extends Actor {
	private int state;
	private static final int CARRIAGE_IDLE			= 0x00;
	private static final int CARRIAGE_BUSY			= 0x01;
	private static final int CARRIAGE_ACTIVE		= 0x02;
	private static final int CARRIAGE_REWINDING	= 0x04;
	public CarriageActor(SpriteGroup owner, int slot, int column) {
		super(owner, slot, column);
		// Slot 0 is activated at construction and shown from frame 0 of its animation.
		if (slot == 0) {
			activate();	
			animation.setFrame(0);
		}
	}
	public final void activate() {
		if (slot == 7) {

			// disable tile if at least 3 rings have been shot

			if (((SpinWheel)owner).hitCount >= 3)	// disable, can't advance anymore ...
				return;
		}
		super.activate();
	}
	public final void onStepChanged() {
		// Each step gets a new non-looping animator parked on its last frame, which is where the
		// busy state starts rewinding from.
		animation = MiniGame.instance.createAnimator(getFrames()[step]);
		animation.setLooping(false);
		animation.setFrame(animation.getFrameCount() - 1);
	}
	public final void onStepEnd() {
		if (animation != null)
			animation.setFrame(animation.getFrameCount() - 1);
	}
	public final void onUpdate() {
		if (animation == null) 
			return;
		
		if (slot == 2) {
			System.out.println("carriage state: " + state);
		}
		
		switch (state) {
		case CARRIAGE_IDLE:
			break;
		case CARRIAGE_BUSY:
			if (animation.isFinished() && animation.isFirstFrame()) {
				state = CARRIAGE_ACTIVE;
				break;
			}
			animation.previousFrame();
			break;
		case CARRIAGE_ACTIVE:
			tickCooldown();
			break;
		case CARRIAGE_REWINDING:
			if (animation.isFinished() && animation.isLastFrame()) {
				state = CARRIAGE_IDLE;

				if (slot == 1) {
					Scene.instance.activateGroup(owner.getFlags());
					owner.active = false;
				}
				break;
			}
			animation.nextFrame();
			break;
		}
	}
	public final void paint(Graphics g) {
		if (!canInteract() || slot == 0) {
			int[] pos = Vec2.mapCopy(getPosition());
			if (animation != null)
				animation.drawAt(g, pos[0], pos[1]);
		}
	}
	public final boolean hits(Projectile ring) {
		if (isBusy())
			return MiniGame.intersects(ring.getBounds(), getBounds());
		return false;
	}
	public final void onFinish() {
		deactivate();
		emitCurrent();
	}
	public final int[] getCenter() {
		return Vec2.of(getBoundsData()[0] + getBoundsData()[2] / 2, getBoundsData()[1] + getBoundsData()[3] / 2);
	}
	public final void markActive() {
		if (state == CARRIAGE_IDLE || state == CARRIAGE_REWINDING)
			state = CARRIAGE_BUSY;
	}
	public final void deactivate() {
		// Only busy or active carriages start rewinding. Further calls, such as cooldown expiry
		// after onFinish, have no effect.
		if (state == CARRIAGE_ACTIVE || state == CARRIAGE_BUSY) {
			state = CARRIAGE_REWINDING;
			releaseTarget();

			if (slot == 8) {
				Scene.instance.activateGroup(owner.getFlags());
				owner.active = false;
			}
		}
	}
	public final boolean isBusy() {
		if (state == CARRIAGE_ACTIVE)
			return true;
		return false;
	}
	public final boolean canInteract() {
		if (state == CARRIAGE_IDLE)
			return true;
		return false;
	}
}
