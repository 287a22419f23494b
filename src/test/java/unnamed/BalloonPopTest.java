/*
 * Plays Balloon Pop end to end. A watcher thread scans the stage for a balloon playing its pop
 * animation, while the test thread throws darts by holding a balloon's digit key until the score
 * rises. The countdown is then shortened so that the round reaches the results, mode 9.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import frame.Phone;

public class BalloonPopTest {
	/**
	 * Volatile because the watcher thread writes it and the test thread reads it.
	 */
	private static volatile boolean popSeen;

	@Test
	public void aDartPopsANumberedBalloonAndTheResultsFollow() throws Exception {
		Phone.toGame(2);
		Thread watch = new Thread(() -> {
			// Stops once a pop is seen or play ends, so the watcher does not outlive the round.
			while (!popSeen && Phone.mode() == 7) {
				popSeen = popping();
			}
		});
		watch.start();
		// Each attempt throws at most one dart and then waits 2.5 s, so the 45 s bound allows well
		// over a dozen throws.
		Phone.waitFor(() -> throwAtABalloon() && ((int[]) Phone.get("unnamed.MiniGame.instance.score"))[0] > 0, 45);
		watch.join(2000);
		assertTrue("the popped balloon plays its pop animation", popSeen);
		// let the minute's clock run out sooner
		Phone.set("unnamed.MiniGame.instance.countdown.remainingMillis", 1000L);
		Phone.waitFor(() -> Phone.mode() == 9, 15);
	}

	/** Whether a balloon is popping (state 3) with its pop animation past the first frame. */
	private static boolean popping() {
		for (Object group : (Object[]) Phone.get("unnamed.MiniGame.instance.stage.objects")) {
			for (Object balloon : (Object[]) Phone.get(group, "units")) {
				Object pop = balloon != null && (Integer) Phone.get(balloon, "state") == 3 ? Phone.get(balloon, "animation") : null;
				if (pop != null && (Short) Phone.get(pop, "frameIndex") > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/** Holds the digit of a numbered balloon until the cursor will coast onto it, lets go and waits. */
	private static boolean throwAtABalloon() {
		// Slot index i is the digit that steers the cursor, so slot 3 is thrown at with key '3'.
		Object[] balloons = (Object[]) Phone.get("unnamed.KeypadCursor.instance.slots");
		for (int i = 0; i < balloons.length; i++) {
			int[] at = balloons[i] == null ? null : (int[]) Phone.get(balloons[i], "offset");
			// Positions are fixed point with 12 fraction bits; only balloons inside x 30..210 and
			// y 40..280 px are chosen.
			if (at != null && at[0] >> 12 > 30 && at[0] >> 12 < 210 && at[1] >> 12 > 40 && at[1] >> 12 < 280) {
				int[] cursor = (int[]) Phone.get("unnamed.KeypadCursor.instance.target");
				int[] speed = (int[]) Phone.get("unnamed.KeypadCursor.instance.velocity");
				Phone.display().keyPressed('0' + i);
				long end = System.currentTimeMillis() + 3000;
				// Holds until the gap is within four frames of travel plus one pixel (4096); at
				// speed (8192, 0) that is 36864, or 9 px, so the cursor coasts on. The wait gives
				// up after 3 s.
				while (Math.hypot(at[0] - cursor[0], at[1] - cursor[1]) > 4 * Math.hypot(speed[0], speed[1]) + 4096
						&& System.currentTimeMillis() < end) {
					Thread.yield();
				}
				Phone.display().keyReleased('0' + i);
				try {
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				return true;
			}
		}
		// False when no balloon is in the window, so waitFor simply tries again.
		return false;
	}
}
