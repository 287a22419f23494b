/*
 * Plays Shoot Disks until an aimed shot scores. The code finds a disk that is up by adding its
 * group's position, the slot offset for its group type and column, and its rise progress. It then
 * steers the crosshair with arrows or the 1/3/7/9 diagonals and fires once it is within 6 px on
 * both axes. After the first score it fires until the round ends in the results and checks that
 * gameLogic state is 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import frame.Phone;

public class ShootDisksTest {
	/** Where a disk that is up now sits on screen (fixed point), or null. */
	private static int[] upDisk() {
		int[][][] slots = (int[][][]) Phone.get("unnamed.MiniGame.instance.gameData.platformPoints");
		for (Object lane : (Object[]) Phone.get("unnamed.ShootingRange.instance.lanes")) {
			for (int g = 0; g < ((Vector<?>) lane).size(); g++) {
				Object group = ((Vector<?>) lane).elementAt(g);
				Object[] units = (Object[]) Phone.get(group, "units");
				for (Object unit : units == null ? new Object[0] : units) {
					// When a unit carries an active stacked child, the child is the disk tested.
					Object disk = unit != null && (Boolean) Phone.get(unit, "childActive") ? Phone.get(unit, "child") : unit;
					if (disk != null && (Integer) Phone.get(disk, "state") == 2) {
						// Cloned so that adding the offsets never writes into the group's own
						// position array.
						int[] at = ((int[]) Phone.get(group, "position")).clone();
						int[] slot = slots[(Integer) Phone.get(group, "typeIndex")][(Integer) Phone.get(disk, "column")];
						at[0] += slot[0];
						at[1] += slot[1] + (Integer) Phone.get(disk, "progress");
						// Disks outside x 30..210 px are skipped as out of reach, so the search
						// continues.
						if (at[0] > 30 << 12 && at[0] < 210 << 12) {
							return at;
						}
					}
				}
			}
		}
		return null;
	}

	@Test
	public void aimedShotScoresAndTheRoundEndsInResults() throws Exception {
		Phone.toGame(4);
		long end = System.currentTimeMillis() + 45000;
		while (((int[]) Phone.get("unnamed.MiniGame.instance.score"))[0] == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(150);
			int[] disk = upDisk();
			int[] aim = (int[]) Phone.get("unnamed.MiniGame.instance.gameLogic.target");
			if (disk == null) {
				continue;
			}
			// Gaps in whole pixels; under 6 px on an axis counts as aimed on that axis.
			int dx = (disk[0] - aim[0]) >> 12, dy = (disk[1] - aim[1]) >> 12;
			boolean x = Math.abs(dx) > 6, y = Math.abs(dy) > 6;
			// 1/3/7/9 move on both axes, arrows on one; a longer hold goes farther
			int key = x && y ? (dy < 0 ? (dx < 0 ? '1' : '3') : (dx < 0 ? '7' : '9'))
					: x ? (dx < 0 ? Phone.LEFT : Phone.RIGHT) : y ? (dy < 0 ? Phone.UP : Phone.DOWN) : Phone.FIRE;
			// Hold length is the larger gap over 15, clamped to 1..5. For example, dx = -50 with
			// dy = 10 gives LEFT held 3 (50 / 15); Fire is always held 2.
			Phone.hold(key, key == Phone.FIRE ? 2 : Math.max(1, Math.min(5, Math.max(Math.abs(dx), Math.abs(dy)) / 15)));
		}
		assertTrue(((int[]) Phone.get("unnamed.MiniGame.instance.score"))[0] > 0);
		// each shot counts down; with the last one spent the round ends and the results follow
		for (int i = 0; i < 60 && Phone.mode() == 7; i++) {
			Phone.hold(Phone.FIRE, 2);
		}
		Phone.waitFor(() -> Phone.mode() == 9, 10);
		// State 0 after the results shows that the aiming logic was reset with the round.
		assertEquals(0, Phone.get("unnamed.MiniGame.instance.gameLogic.state"));
	}
}
