package unnamed;

import org.junit.Test;

import frame.Phone;

public class BbGunTest {
	@Test
	public void aPelletHitsAPlateAndTheResultsFollow() throws Exception {
		Phone.toGame(3);
		Object[] plates = (Object[]) Phone.get(((Object[]) Phone.get("unnamed.MiniGame.instance.stage.objects"))[0], "units");
		int[] up = { 0 };
		Phone.waitFor(() -> (Boolean) Phone.get(plates[up[0] = (up[0] + 1) % plates.length], "active2"), 10);
		// the first level's plates stand in a row from x 30, 45 apart, their faces at y 94
		aimAt(0, 30 + 45 * up[0], Phone.RIGHT, Phone.LEFT);
		aimAt(1, 94, Phone.DOWN, Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> ((int[]) Phone.get("unnamed.MiniGame.instance.score"))[0] > 0, 5);
		// let the minute's clock run out sooner
		Phone.set("unnamed.MiniGame.instance.countdown.remainingMillis", 1000L);
		Phone.waitFor(() -> Phone.mode() == 9, 15);
	}

	/** Holds the arrow towards the goal until the crosshair will coast onto it, then lets it slow. */
	private static void aimAt(int axis, int goal, int more, int less) throws InterruptedException {
		int[] aim = (int[]) Phone.get("unnamed.MiniGame.instance.gameLogic.target");
		int[] speed = (int[]) Phone.get("unnamed.MiniGame.instance.gameLogic.velocity");
		int key = aim[axis] >> 12 < goal ? more : less;
		Phone.display().keyPressed(key);
		Phone.waitFor(() -> Math.abs(aim[axis] + 4 * speed[axis] - (goal << 12)) < 4 << 12
				|| (aim[axis] + 4 * speed[axis] > goal << 12) == (key == more), 5);
		Phone.display().keyReleased(key);
		Thread.sleep(800);
	}
}
