package unnamed;

import org.junit.Test;

import frame.Phone;

/** Ring toss from the booth map; a ring on a risen target scores, then the round ends in the results. */
public class RingTossTest {
	@Test
	public void aRingOnARisenTargetScoresAndTheRoundEndsInResults() throws Exception {
		Phone.toGame(1);
		Object aimer = Phone.get("unnamed.MiniGame.instance.gameLogic");
		for (int shot = 1; shot <= 5 && stage("hitCount") == 0; shot++) {
			Object target = Phone.unitInState(1);
			int[] pos = (int[]) target.getClass().getMethod("getPosition").invoke(target);
			// from the ring's start (120, 300) to 12 px (bounds height) above where the target stops
			int stopY = (pos[1] - (Integer) Phone.get(target, "moveOffset")) >> 12;
			double dx = (pos[0] >> 12) - 120, dy = 300 - stopY + 12;
			Phone.waitFor(() -> {
				int[] a = (int[]) Phone.get(aimer, "aimVector");
				return Math.abs(Math.atan2(a[0], -a[1]) - Math.atan2(dx, dy)) < 0.02;
			}, 10);
			Phone.display().keyPressed(Phone.FIRE);
			Phone.waitFor(() -> (Integer) Phone.get(aimer, "power") >> 12 >= Math.hypot(dx, dy), 5);
			Phone.display().keyReleased(Phone.FIRE);
			int thrown = shot;
			Phone.waitFor(() -> stage("shotCount") == thrown, 5);
		}
		// the hit scores once the target's hit animation has played
		Phone.waitFor(() -> ((int[]) Phone.get("unnamed.MiniGame.instance.score"))[0] > 0, 5);
		Phone.spendShotsToResults();
	}

	private static int stage(String field) {
		return (Integer) Phone.get("unnamed.MiniGame.instance.stage." + field);
	}
}
