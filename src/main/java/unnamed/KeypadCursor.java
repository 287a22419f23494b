/*
 * Keypad crosshair over ten slots, numbered 0 to 9, each of which may hold a Balloon. applyInput
 * turns a new digit into a selection and push direction, turns a repeated digit into acceleration,
 * and otherwise damps velocity to four fifths. tick moves the cursor. Once the keys are released
 * with a selection, tick waits until both velocity components are at most a quarter unit, then
 * fires and clears the selection.
 */
package unnamed;

import frame.FixedMath;
import frame.GameScreen;
import frame.Vec2;

public final class KeypadCursor extends Crosshair {
	public KeypadCursor(Scene screen) {
		super(screen);
		instance = this;
	}
	private boolean pending;
	private int selectedIndex = -1;
	private int[] pushDirection = new int[2];
	Balloon[] slots = new Balloon[10];
	public static KeypadCursor instance;
	public final void loadSprite() {
		sprite = MiniGame.instance.createAnimator(20);
	}
	public final void reset() {
		super.reset();
		Vec2.setXY(pushDirection, 0, 0);
		for (int i = 0; i < slots.length; i++)
			slots[i] = null;
		selectedIndex = -1;
		pending = false;
	}
	public final void tick() {
		move();

		// pending blocks new digit input in applyInput until the shot has been fired.
		if (selectedIndex != -1 && GameScreen.lastKeyCode == 0x00) {
			pending = true;
			if (FixedMath.abs(velocity[0]) <= FixedMath.fromInt(1) / 4 && FixedMath.abs(velocity[1]) <= FixedMath.fromInt(1) / 4) {
				fire();
				selectedIndex = -1;
				pending = false;
				Vec2.setXY(pushDirection, 0, 0);
			}
		}
	}
	public final void applyInput() {
		boolean found = false;
		if (!pending && GameScreen.lastKeyCode != 0x00 && GameScreen.lastKeyCode >= '0' && GameScreen.lastKeyCode <= '9') {
			int index;
			// A new digit selects an occupied slot; pressing the same digit again pushes velocity
			// along pushDirection.
			if ((index = GameScreen.lastKeyCode - '0') != selectedIndex) {		// check new selection
				if (!isSlotEmpty(index)) {								
					selectedIndex = index;
					int[] slot = slots[selectedIndex].getOrigin();
					// Under action 7, target is set straight to the slot origin and velocity is
					// zeroed, so pushDirection is left unchanged.
					if (MiniGame.instance.isAction(7)) {

						// cupped?

						Vec2.set(target, slot);
						Vec2.setXY(velocity, 0, 0);
					}
					else {
						
						// uncupped?
						
						Vec2.setXY(pushDirection, slot[0] - target[0], slot[1] - target[1]);
						int length = Vec2.length(pushDirection);
						int speedFixed = FixedMath.fromInt(1);
						// Scales the offset to unit length in fixed point, leaving only its
						// direction. A cursor already on the slot keeps no direction.
						if (length != 0) {
							pushDirection[0] = FixedMath.divide(FixedMath.multiply(pushDirection[0], speedFixed), length);
							pushDirection[1] = FixedMath.divide(FixedMath.multiply(pushDirection[1], speedFixed), length);
						}
					}
				}
			}
			else {
				// use accel
				
				Vec2.combineInPlace(velocity, pushDirection);
				found = true;
			}
		}
		if (!found) {
			// Multiplying by 4 and dividing by 5 keeps 80% each call, so a velocity of 100 becomes
			// 80, then 64.
			velocity[0] = (velocity[0] << 2) / 5;
			velocity[1] = (velocity[1] << 2) / 5;
		}
	}
	public final boolean isSlotEmpty(int index) {
		if (slots[index] == null)
			return true;
		return false;
	}
}
