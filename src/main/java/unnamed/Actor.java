/*
 * An Actor is one unit inside a SpriteGroup. It sits at the group's position plus the slot offset
 * for its column, and reads its bounds, frames, points and score sequence from MiniGame's gameData
 * by slot. activate picks a step through findTargetIndex, and setStep then runs the onStepChanged
 * and onStepEnd hooks. activate also marks the actor active, starts a cooldown from the owner's
 * reload and may register a prop with MiniGame. Subclasses fill in the empty hooks, tickCooldown
 * deactivates the actor when the cooldown reaches zero, and emit turns a score into a popup plus
 * either points or a game action.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import frame.DataReader;
import frame.Vec2;

public class Actor {
	public int step;
	public int column;
	public boolean active;
	protected boolean flipped;
	public int slot;
	public int cooldown;
	public SpriteGroup owner;
	public Animation animation;
	public Actor(SpriteGroup owner, int slot, int column) {
		this.owner = owner;
		this.column = column;
		setSlot(slot);
	}
	public void init() {
	}

	public void setSlot(int index) {
		slot = index;
	}
	/**
	 * Returns an index into the score sequence, or -1. It first scans backwards from the last
	 * entry to the first bonus score, taking an action that is allowed and is either ready or
	 * passes its per-game chance roll. If none is taken, it uses randomInRange(0, first), or
	 * randomInRange(0, length) when there is no bonus at all. Example: with bonus entries only at
	 * 2 and 3 and neither chosen, the result is randomInRange(0, 2). If entry 0 is already a
	 * bonus, the result stays -1.
	 */
	public int findTargetIndex() {
		int length;
		if ((length = getScoreData().length) == 0)
			System.out.println("Error: target has no score.");
		int result = -1;
		
		// log the targeting sequence
		for (int i = 0; i < getScoreData().length; i++)
			System.out.print(getScoreData()[i] + " ");
		
		int first = -1;							// first scoring position
		for (int i = 0; i < length; i++) {
			if (Checks.isBonusScore(getScoreData()[i])) {
				first = i;
				break;
			}
		}
		if (first != -1) {							// has actions
			for (int i = length - 1; i >= first; i--) {	// reverse search
				int score = getScoreData()[i];
				// Bonus scores map to action numbers by subtracting 10, so a score of 15 is action
				// 5.
				int action = score - 10;
				
				// action allowed?
				
				if (MiniGame.instance.isActionAllowed(action)) {
					
					// action has a chance to occur
					
					if (!MiniGame.instance.isTargetReady(action)) {
						if (!DataReader.chance(MiniGame.instance.gameData.bonusSlots[action][MiniGame.currentGame]))
							continue;
					}
					
					// aim at it
					
					result = i;
					break;
				}
			}
		}
		
		// miss
		
		if (result == -1 && first != 0)
			result = DataReader.randomInRange(0, first == -1 ? length : first);
		
		return result;
	}
	/**
	 * Final so every step change runs both hooks in this order: subclasses build their animation
	 * in onStepChanged before onStepEnd adjusts it.
	 */
	public final void setStep(int step) {
		this.step = step;
		onStepChanged();
		onStepEnd();
	}
	public void onStepChanged() {
	}
	public void onStepEnd() {
	}
	public void onUpdate() {
	}
	public void paint(Graphics g) {
	}
	public final void tickCooldown() {
		if (cooldown > 0) {
			cooldown--;
			if (cooldown == 0)
				deactivate();
		}
	}
	/**
	 * Bounds data holds x and y offsets from the origin followed by width and height, and only the
	 * two offsets are shifted by the origin.
	 */
	public final int[] getBounds() {
		int[] origin;
		int x = (origin = getOrigin())[0] + getBoundsData()[0],
		y = origin[1] + getBoundsData()[1];
		return new int[] { x, y, getBoundsData()[2], getBoundsData()[3] };
	}
	public int[] getPosition() {
		return Vec2.combine(owner.position, owner.getSlotPos(column));
	}
	public int[] getOrigin() {
		return getPosition();
	}
	public boolean hits(Projectile ring) {
		return false;
	}
	public void onFinish() {
	}
	/**
	 * Any pending prop claim is cleared first. If no target index is found, the actor's step,
	 * flags and cooldown are left as they were.
	 */
	public void activate() {
		releaseTarget();
		int target;
		if ((target = findTargetIndex()) != -1) {	
			setStep(target);
			active = true;
			markActive();
			cooldown = owner.getReload();
			if (Checks.isBonusScore(getCurrentScore()))	// if applicable, spawn a prop for it
				MiniGame.instance.spawnProp(this);
		}
	}
	public void deactivate() {
		active = false;
	}
	public void markActive() {
		active = true;
	}
	public void onFire() {
	}
	public boolean isBusy() {
		return false;
	}
	public boolean canInteract() {
		return true;
	}
	public final void releaseTarget() { // IMPORTANT: always release target when breaking action!!
		if (MiniGame.instance.pendingProp == this) {
			MiniGame.instance.pendingProp = null;
			System.out.println("release prop target " + getCurrentScore());
		}
	}
	public final int[] getBoundsData() {
		return MiniGame.instance.gameData.propBounds[slot];
	}
	public final byte[] getFrames() {
		return MiniGame.instance.gameData.propFrames[slot];
	}
	private byte[] getScoreData() {
		return MiniGame.instance.gameData.propTargets[slot];
	}
	public final int[] getFrameSlice(int frame) {
		return MiniGame.instance.gameData.propPoints[slot][frame];
	}
	public final int[] getOffsetPosition(int frame) {
		int[] offset = Vec2.copy(getFrameSlice(frame));
		if (flipped)
			offset[0] = -offset[0];
		return Vec2.combine(getPosition(), offset);
	}
	public int[] getCenter() {
		return new int[2];
	}
	
	// create a popup at this actor's center and apply its action
	public final void emit(int action) {
		// A scoreFor result of 0 marks the entry as an action, so action - 10 goes to the game
		// instead of adding points to score[0].
		int[] start = Vec2.mapCopy(Vec2.combine(getOrigin(), getCenter()));
		
		// emit and schedule action
		
		MiniGame game = MiniGame.instance;
		ScorePopup popup = new ScorePopup(action, start[0], start[1]);
		game.items.addElement(popup);
		if (ScorePopup.scoreFor(action) == 0)
			game.setAction(action - 10);
		else
			game.score[0] += ScorePopup.scoreFor(popup.score);
	}
	public final void emitCurrent() {
		emit(getCurrentScore());
	}
	/**
	 * step must be a valid index into the score data, as it is when set by activate from
	 * findTargetIndex.
	 */
	public final int getCurrentScore() {
		return getScoreData()[step];
	}
}
