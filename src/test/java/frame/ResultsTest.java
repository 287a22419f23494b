/*
 * Checks the end of a round and the prize shop: the results count-up, rating, high score, ticket
 * payout and prize unlock, the trial page and the next level, buying a prize, and saving progress
 * across a restart. Rounds are ended by writing score, hit and shot counts straight into the game
 * and then zeroing the logic state, instead of by playing them out.
 */
package frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ResultsTest {
	/**
	 * Reads a field of the game's data object by name.
	 */
	private static Object data(String field) {
		return Phone.get("unnamed.MiniGame.instance.gameData." + field);
	}

	private static int step() {
		// The tests wait on step 4 for the finished tally and on step 6 for the last step.
		return (Integer) Phone.get("frame.GameFlow.instance.step");
	}

	/** Ends the running round with twice the level's target and every shot a hit. */
	private static void endRoundWithThreeStars() throws InterruptedException {
		int level = (Integer) data("currentLevel");
		((int[]) Phone.get("unnamed.MiniGame.instance.score"))[0] = 2 * ((int[]) data("levelTargets"))[level];
		Phone.set("unnamed.MiniGame.instance.stage.hitCount", 1);
		Phone.set("unnamed.MiniGame.instance.stage.shotCount", 1);
		// Zeroing the logic state ends the round; spendShotsToResults keeps throwing while it is
		// above 0.
		Phone.set("unnamed.MiniGame.instance.gameLogic.state", 0);
		Phone.waitFor(() -> Phone.mode() == 9, 20);
	}

	/** Waits for the tally, then Fire shows the narrator's comment and closes it: step 6. */
	private static void toLastStep() throws InterruptedException {
		Phone.waitFor(() -> step() == 4, 20);
		// Fire after the tally brings up the narrator's card.
		Phone.press(Phone.FIRE);
		Phone.closeCard();
		Phone.waitFor(() -> step() == 6, 10);
	}

	@Test
	public void resultsCountUpRateStoreTheHighScorePayAndMakeThePrizeAvailable() throws Exception {
		Phone.toGame(0);
		// Sound is on so the results tune can be checked on the player below.
		Phone.set("frame.GameScreen.soundOn", true);
		Phone.set("unnamed.MiniGame.instance.gameData.currentLevel", 2);
		// The prize of level 2 is read from unlocks[2] before the round ends.
		int prize = ((byte[]) data("unlocks"))[2];
		int target = ((int[]) data("levelTargets"))[2];
		endRoundWithThreeStars();
		Phone.waitFor(() -> step() == 4, 20);
		int[] score = (int[]) Phone.get("unnamed.MiniGame.instance.score");
		// score[1] has caught up with score[0] once the tally is done.
		assertEquals(score[0], score[1]);
		assertEquals(100, Phone.get("frame.GameFlow.instance.turn"));
		assertEquals(3, Phone.get("unnamed.MiniGame.instance.tick"));
		// Both the record and bestLevel take the new score.
		assertEquals(2 * target, ((int[]) data("records"))[0]);
		assertEquals(2 * target, Phone.get("frame.GameFlow.instance.bestLevel"));
		// One ticket per 1000 points is added to the 14 left after entry: a target of 3000 gives
		// 14 + 6000 / 1000 = 20.
		assertEquals(14 + 2 * target / 1000, data("totalScore"));
		// Sound 6 is the one started on the player.
		assertEquals(6, Phone.get("frame.GameScreen.instance.currentSoundIndex"));
		assertEquals(Player.STARTED, ((Player) Phone.get("frame.GameScreen.instance.player")).getState());
		// The prize flag becomes 1, available, and its name is shown as the info text.
		assertEquals(1, ((byte[]) data("flags"))[prize]);
		assertEquals(((String[]) data("bonusNames"))[prize], Phone.get("frame.GameFlow.instance.infoText"));
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> step() == 5, 10);
		// Fire moves on to step 5, where the session chapter is 8.
		assertEquals(8, Phone.get("frame.MainMenu.session.chapter"));
	}

	@Test
	public void nextShowsTheSecondPageInTheTrialAndPlaysTheNextLevelBehindIt() throws Exception {
		Phone.toGame(0);
		endRoundWithThreeStars();
		toLastStep();
		Phone.press(Phone.RIGHT_SOFT);
		// Right soft on the last step raises the action 3 card, and right soft again dismisses it.
		Phone.awaitDialog(3);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> (Integer) Phone.get("frame.MainMenu.boardState") == -1, 10);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.current() instanceof Form, 10);
		// In the trial, Fire shows a form whose Continue returns to the main menu with the level
		// back at 0.
		Phone.softKey("Continue");
		Phone.waitFor(() -> Phone.mode() == 4 && Phone.current() == Phone.get("frame.GameScreen.instance"), 10);
		assertEquals(0, data("currentLevel"));
		// Behind the licence check: the activated product plays on.
		Phone.set("unnamed.Settings.enabled", false);
		// Play is re-entered directly and its briefing card closed for another round.
		Phone.call("frame.GameFlow.instance", "setMode", 7);
		Phone.closeCard();
		endRoundWithThreeStars();
		toLastStep();
		// Fire past the last step now plays the next level, level 1, briefed as round 2 of 10.
		Phone.pressUntil(Phone.FIRE, () -> Phone.mode() == 7, 20);
		assertEquals(1, data("currentLevel"));
		assertTrue(Phone.get("frame.MainMenu.session.dialogBox.sourceLines").toString().contains("Round 2 of 10"));
		Phone.closeCard();
		// From level 11 the last step leads back to the booth map instead of to another level.
		Phone.set("unnamed.MiniGame.instance.gameData.currentLevel", 11);
		endRoundWithThreeStars();
		toLastStep();
		Phone.waitFor(() -> Phone.mode() == 5, 10);
	}

	@Test
	public void prizeShopBrowsesWithWrapAndTradesTicketsForAnAvailablePrize() throws Exception {
		Phone.toMainMenu();
		Phone.toBoothMap();
		Phone.press(Phone.RIGHT);
		Phone.pressUntil(Phone.FIRE, () -> Phone.mode() == 12, 10);
		Phone.press(Phone.LEFT);
		// Left from item 0 wraps to the last of 20 items, 19, and Right wraps back.
		assertEquals(19, Phone.get("frame.MainMenu.selectedItem"));
		Phone.press(Phone.RIGHT);
		assertEquals(0, Phone.get("frame.MainMenu.selectedItem"));
		Phone.press(Phone.FIRE);
		// Fire on a prize whose flag is 0 opens no card.
		assertEquals(-1, Phone.get("frame.MainMenu.boardState"));
		byte[] flags = (byte[]) data("flags");
		flags[0] = 1;
		int price = ((short[]) data("bonusCosts"))[0];
		Phone.press(Phone.FIRE);
		// With flag 1 the prize can be bought: Yes on action 5 sets it to 2 and takes its price
		// from the 15 tickets.
		Phone.answerYes(5);
		Phone.waitFor(() -> flags[0] == 2, 10);
		assertEquals(15 - price, data("totalScore"));
		Phone.waitFor(() -> (Integer) Phone.get("frame.MainMenu.boardState") == -1, 10);
		flags[1] = 1;
		Phone.set("unnamed.MiniGame.instance.gameData.totalScore", 0);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		// With no tickets left, Fire on an available prize raises the action 4 card instead of a
		// purchase.
		Phone.waitFor(() -> (Integer) Phone.get("frame.MainMenu.pendingAction") == 4, 10);
		Phone.closeCard();
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(5, Phone.mode());
	}

	@Test
	public void progressIsSavedWhenTheMidletEndsAndReadBackAtTheNextStart() throws Exception {
		Phone.toMainMenu();
		Phone.set("unnamed.MiniGame.instance.gameData.totalScore", 7);
		((int[]) data("records"))[1] = 1234;
		((byte[]) data("flags"))[2] = 2;
		((boolean[]) Phone.get("frame.MainMenu.session.visited"))[5] = true;
		MIDlet midlet = Phone.midlet();
		// Ending the MIDlet through destroyApp is what saves the values set above.
		MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		Phone.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, 10);
		// restart keeps the record stores that start would wipe.
		Phone.restart();
		Phone.settle();
		Phone.softKey("Play");
		// Mode 2 is reached after loading, which reads the saved data back.
		Phone.waitFor(() -> Phone.mode() == 2, 30);
		assertEquals(7, data("totalScore"));
		assertEquals(1234, ((int[]) data("records"))[1]);
		assertEquals(2, ((byte[]) data("flags"))[2]);
		assertTrue(((boolean[]) Phone.get("frame.MainMenu.session.visited"))[5]);
		// Entry 6 was never marked, so it stays false after loading.
		assertFalse(((boolean[]) Phone.get("frame.MainMenu.session.visited"))[6]);
	}
}
