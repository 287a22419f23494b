/*
 * A disk-shooting scene with five scrolling rows of targets plus one aim group in the last lane.
 * Rows 0 to 4 take their y, speed, spawn gap and frame choices from the GameData device of the
 * same index; targets move left and are dropped once fully past the left edge. The last lane's
 * group eases toward a target point that startSpawning sets roaming and stopSpawning parks above
 * the screen. tryHit counts shots and hits against every lane, the aim lane first.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import frame.DataReader;
import frame.FixedMath;
import frame.GameScreen;
import frame.MainMenu;
import frame.Vec2;

public final class ShootingRange extends Scene {
	public static ShootingRange instance;

	private boolean spawning = false;
	private int[] target = Vec2.of(FixedMath.fromInt(0),
			FixedMath.fromInt(0));
	private int spawnCounter = 0;

	/**
	 * Added to each row's y; starts one screen height down and steps toward 0 by 10 per update,
	 * sliding the rows up into place.
	 */
	private int scroll = FixedMath.fromInt(screenHeight);

	/**
	 * Lanes 0 to 4 hold scrolling target rows; the last lane holds the aim group.
	 */
	private Vector[] lanes = new Vector[6];
	/**
	 * Band colors for lanes 0 to 4.
	 */
	private int[] laneColors = new int[] { 11391743, 7888437, 9533262,
			12031845, 11391743 };

	public ShootingRange() {
		instance = this;
		DiskActor.loadSprites();
	}

	/**
	 * Rebuilds the lanes and places the aim group at the parked target point.
	 */
	public final void reset() {
		super.reset();

		for (int i = 0; i < lanes.length; i++) {
			lanes[i] = new Vector();
		}
		stopSpawning();

		SpriteGroup group = new ActorGroup(14, 5);
		Vec2.setXY(group.position, target[0], target[1]);
		group.createUnits(9, 1);
		lanes[(lanes.length - 1)].addElement(group);
		spawnCounter = 0;
		scroll = FixedMath.fromInt(screenHeight);
	}

	public final void onExit() {
		if (lanes != null) {
			for (int i = 0; i < lanes.length; i++) {
				lanes[i] = null;
			}
		}
	}

	public final void release() {
		onExit();
		DiskActor.unloadSprites();
		instance = null;
	}

	public final boolean hasNoObjects() {
		return true;
	}

	public final void updateObjects() {
		scroll = MainMenu.stepTowards(scroll, 0, FixedMath.fromInt(10));

		// While spawning, the aim point jumps to a random screen point once every 60 frames.
		if ((spawning) && (GameScreen.frameCounter % 60 == 0)) {
			target[0] = FixedMath.fromInt(DataReader.randomInRange(0,
					screenWidth));
			target[1] = FixedMath.fromInt(DataReader.randomInRange(0,
					screenHeight));
		}

		for (int i = 0; i < lanes.length; i++) {
			if (i != lanes.length - 1) {
				// An empty lane starts at two thirds of the screen width. Otherwise a new target
				// enters at the right edge once the previous one has cleared a gap of
				// params[0].
				if (lanes[i].size() == 0) {
					spawnTarget(i, randomFrame(i), (screenWidth << 1) / 3);
				} else {
					SpriteGroup group = getTarget(i, lanes[i].size() - 1);

					if (group.position[0] + group.getWidth() <= FixedMath.fromInt(screenWidth 
						- Scene.getGameData().getDevice(i).params[0])) {
						spawnTarget(i, randomFrame(i), screenWidth);
					}
				}
			}

			for (int j = 0; j < lanes[i].size(); j++) {
				SpriteGroup group = (SpriteGroup) lanes[i]
						.elementAt(j);

				if (i == lanes.length - 1) {
					// The aim group eases toward the target point instead of scrolling.
					group.position[0] = MainMenu.easeTo(group.position[0], target[0]);

					group.position[1] = MainMenu.easeTo(group.position[1], target[1]);
				} else {
					// Row targets move left at the device height (its speed) divided by the frame delay.
					group.position[0] -= Scene.getGameData().getDevice(i).height
							/ GameScreen.framesPerSecond;
					group.position[1] = (FixedMath.fromInt(laneY(i)) + scroll);
				}
				group.updateUnits();
			}

			if (i != lanes.length - 1) {
				for (int j = 0; j < lanes[i].size(); j++) {
					SpriteGroup group = (SpriteGroup) lanes[i]
							.elementAt(j);
					// At most one group per lane is removed each update; the break stops iterating
					// the Vector right after removal. Its units release their targets first.
					if (group.position[0] + group.getWidth() < 0) {
						lanes[i].removeElement(group);
						ActorGroup actorGroup = (ActorGroup) group;
						if (actorGroup.units != null) {
							for (int x = 0; x < actorGroup.units.length; x++) {
								actorGroup.units[x].releaseTarget();
								actorGroup.units[x] = null;
							}
							actorGroup.units = null;
						}
						break;
					}
				}
			}
		}
	}

	public final void renderObjects(Graphics g) {
		for (int i = 0; i < lanes.length; i++) {
			if (i != lanes.length - 1) {
				GameScreen.setScreenClip(g);
				// Each band spans from the previous lane's y (0 for lane 0) down to this lane's y.
				int y = i == 0 ? 0 : laneY(i - 1);
				g.setColor(laneColors[i]);
				g.fillRect(0, y, screenWidth, laneY(i) - y);
			}

			for (int j = 0; j < lanes[i].size(); j++) {
				SpriteGroup group = (SpriteGroup) lanes[i]
						.elementAt(j);
				group.paint(g);
			}
		}
	}

	private SpriteGroup getTarget(int lane, int index) {
		return (SpriteGroup) lanes[lane].elementAt(index);
	}

	/**
	 * Every call counts a shot; the first colliding group, searching lanes from last to first,
	 * consumes the ring and counts a hit.
	 */
	public final void tryHit(Projectile ring) {
		shotCount += 1;

		if (lanes != null)
			for (int i = lanes.length - 1; i >= 0; i--)
				for (int j = 0; j < lanes[i].size(); j++) {
					SpriteGroup group = getTarget(i, j);

					if (group.collides(ring)) {
						ring.setDone(true);
						hitCount += 1;
						return;
					}
				}
	}

	private void spawnTarget(int lane, int frame, int x) {
		SpriteGroup actorGroup = new ActorGroup(frame, lane);
		int y = laneY(lane);
		actorGroup.position[0] = FixedMath.fromInt(x);
		actorGroup.position[1] = FixedMath.fromInt(y);
		lanes[lane].addElement(actorGroup);
	}

	public final void startSpawning() {
		spawning = true;
		Vec2.setXY(target, FixedMath.fromInt(screenWidth / 2),
				FixedMath.fromInt(screenHeight / 2));
	}

	/**
	 * Parks the aim point at mid-width, 150 pixels above the screen.
	 */
	public final void stopSpawning() {
		spawning = false;
		Vec2.setXY(target, FixedMath.fromInt(screenWidth / 2),
				FixedMath.fromInt(-150));
	}

	private int laneY(int i) {
		return FixedMath
				.toInt(getGameData().getDevice(i).position[1]);
	}

	/**
	 * params[0] is the spawn gap, so frame choices come from the entries after it.
	 */
	private int randomFrame(int i) {
		short[] frames = getGameData().getDevice(i).params;
		return frames[(1 + DataReader.randomInRange(0, frames.length - 1))];
	}
}
