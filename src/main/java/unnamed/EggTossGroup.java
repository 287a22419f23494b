/*
 * Egg-toss variant of SpinWheel whose behaviour depends on spawn cost. Cost 0 shows sprite frame 0
 * when active and 1 when not. Cost 10 reverses velocity when its offset leaves the range 0 to
 * screen height, and spawns one unit on each advance. Cost 7 deactivates units past three quarters
 * of the screen width; after five hits it deactivates all units, resets timers, activates the
 * flagged group and goes inactive.
 */
package unnamed;

import frame.FixedMath;

public final class EggTossGroup extends SpinWheel {
	public EggTossGroup(int index) {
		super(index);
	}
	public final void refresh() {
		super.refresh();
	}
	public final void updateUnits() {
		super.updateUnits();
		if (getSpawnCost() == 0)
			sprite.setFrame(active ? 0 : 1);	// show the frame for the active state
	}
	public final void advance() {
		super.advance();
		if (getSpawnCost() == 10) {
			if (offset > FixedMath.fromInt(Scene.screenHeight) || offset < 0)
				velocity = -velocity;

			spawnOne();
		}
		if (getSpawnCost() == 7) {
			// deactivate out of view ones
			
			for (int i = 0; i < units.length; i++) {
				if (units[i].getPosition()[0] > FixedMath.fromInt(Scene.screenWidth) * 3 / 4) {
					units[i].deactivate();
				}
			}
			
			// check
			
			if (hitCount >= 5) {
				SpriteGroup item = this;
				if (item.units != null) {
					for (int i = 0; i < item.units.length; i++) {
						if (item.units[i] != null) 
							item.units[i].deactivate();
					}
				}
				resetTimers();
				SpriteGroup.getScreen().activateGroup(getFlags());
				active = false;
				return;
			}
		}
	}
}
