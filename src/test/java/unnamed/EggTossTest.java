package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import frame.Phone;

/** Egg toss from the booth map; an egg on a raised target scores, then the round ends in the results. */
public class EggTossTest {
	@Test
	public void anEggOnARaisedTargetScoresAndTheRoundEndsInResults() throws Exception {
		Phone.toGame(0);
		Object aimer = Phone.get("unnamed.MiniGame.instance.gameLogic");
		for (int shot = 1; shot <= 5 && stage("hitCount") == 0; shot++) {
			Object target = Phone.unitInState(2);
			int[] pos = (int[]) target.getClass().getMethod("getPosition").invoke(target);
			int[] aim = (int[]) Phone.get(aimer, "aimPos");
			while (Math.abs(aim[0] - pos[0]) > 8 << 12) {
				Phone.hold(aim[0] < pos[0] ? Phone.RIGHT : Phone.LEFT, 1);
			}
			// the egg lands `power` above the bottom (320): aim 10 px above the carriage's base
			int power = (310 << 12) - pos[1];
			Phone.display().keyPressed(Phone.FIRE);
			Phone.waitFor(() -> (Integer) Phone.get(aimer, "power") >= power, 5);
			Phone.display().keyReleased(Phone.FIRE);
			int thrown = shot;
			Phone.waitFor(() -> stage("shotCount") == thrown, 5);
		}
		assertTrue(((int[]) Phone.get("unnamed.MiniGame.instance.score"))[0] > 0);
		Phone.spendShotsToResults();
	}

	private static int stage(String field) {
		return (Integer) Phone.get("unnamed.MiniGame.instance.stage." + field);
	}
}
