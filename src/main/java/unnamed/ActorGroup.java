/*
 * Builds a group of disk units around one animated sprite and draws them in layers. The
 * constructor picks each unit's type at random from the group's script bytes. spawnOne gives every
 * eligible unit its own random chance to activate. paint draws the units, then the group sprite,
 * then each unit's child, so children sit above the sprite; for group type 10 the units themselves
 * are drawn only in that last pass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import frame.DataReader;
import frame.FixedMath;

public final class ActorGroup extends SpriteGroup {

    public ActorGroup(int typeIndex, int dataId) {
	super(typeIndex);
	this.dataId = dataId;
	active = true;
	sprite = MiniGame.instance.createAnimator(getScript()[0]);
	if (getSlotCount() > 0) {
	    units = new DiskActor[getSlotCount()];
	    for(int i = 0; i < units.length; i++) {
		byte[] values = getScript();
		int offset = 1 + DataReader.randomInRange(0, values.length - 1);
		int type = values[offset] - 100;
		units[i] = createUnit(type, i);
	    }
	}
    }

    public final void spawnOne() {
	if (units == null || dataId == 5) return;
	for (int i = 0; i < units.length; i++) {
	    if (units[i].slot != 5 && units[i].active) { 
		// A unit activates only when its own draw comes up zero, so several units may activate in
		// one call.
		if(DataReader.randomInRange(0, getCooldown()) == 0) {
		    units[i].markActive();
		}
	    }
	}
    }

    public final void paint(Graphics g) {
		if (units != null) {
			if (typeIndex != 10) {
				for (int i = 0; i < units.length; i++) {
					final DiskActor unit = (DiskActor) units[i];
					if (unit != null) {
						unit.paint(g);
					}
				}
			}
		}
		if (sprite != null) {
			sprite.drawAt(g, FixedMath.toInt(position[0]), FixedMath
					.toInt(position[1]));
		}
		if (units != null) {
			for (int i = 0; i < units.length; i++) {
				DiskActor unit = (DiskActor) units[i];
				if (typeIndex != 10) {
					unit = unit.child;
				}
				if (unit != null) {
					unit.paint(g);
				}
			}
		}
	}

    public final int getSize() { return getSlotCount(); }

    public final int getLevel() { return 0; }

    public final int getNext() { return -1; }
}
