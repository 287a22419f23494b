/*
 * Balloon variant of SpinWheel that creates units and sets active by spawn cost after the base
 * refresh, reports a unit limit of 1, and paints its sprite beneath its units.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BalloonGroup extends SpinWheel {
	public BalloonGroup(int index) {
		super(index);
	}
	public final void refresh() {
		super.refresh();
		// Cost 0 creates units only when the first step count is positive. Costs 2, 3 and 4 leave
		// the group inactive.
		if (getSpawnCost() == 0) {
			if (getSteps()[0] > 0)
				createUnits(0, getSteps()[0]);
		}
		else if (getSpawnCost() == 2) {
			createUnits(getSpawnCost(), 8);
			active = false;
		}
		else if (getSpawnCost() == 3) {
			active = false;
		}
		else if (getSpawnCost() == 4) {
			createUnits(4, 3);
			active = false;
		}
	}
	public final int getUnitLimit() {
		return 1;
	}
	public final void updateUnits() {
		super.updateUnits();
	}
	public final void paint(Graphics g) {
		paintSprite(g);
		paintUnits(g);
	}
}
