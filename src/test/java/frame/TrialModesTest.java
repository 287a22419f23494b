/*
 * Drives the game through the Phone helper, which reads, writes and calls fields by dotted path,
 * to exercise the demo clock, cheat keys, the activation notice and host pause and resume. Each
 * test first reaches a starting screen with its own property lines, then steps keys and polls the
 * numbered screen mode or game fields until the expected state appears.
 */
package frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The demo time limit, cheat mode, the activation pages, and pause and resume by the host. */
public class TrialModesTest {
	/**
	 * Reads one field of the DemoMode instance, so every demo check uses the same dotted path.
	 */
	private static Object demo(String field) {
		return Phone.get("frame.DemoMode.instance." + field);
	}

	@Test
	public void demoTimeRunsOutInPlayIsSavedAndExitOpensTheDemoUrl() throws Exception {
		Phone.toGame(0, "DemoMode: ON", "DemoTime: 1", "DemoURL: http://localhost/buy");
		assertEquals(3, demo("demoType"));
		// Checks that the clock is counting down before it is cut short; otherwise the 1500 set
		// next could hide a clock that never runs.
		Phone.waitFor(() -> (Long) demo("demoRemaining") < 59000, 10);
		// About 1.5 s left lets the run-out happen well inside the 10 s wait below.
		Phone.set("frame.DemoMode.instance.demoRemaining", 1500L);
		// The run-out shows as mode 7 with pending action 10, reached even though play was still
		// under way.
		Phone.waitFor(() -> Phone.mode() == 7 && (Integer) Phone.get("frame.MainMenu.pendingAction") == 10, 10);
		assertEquals("00:00", Phone.call("frame.DemoMode.instance", "getStatusText"));
		Phone.closeCard();
		Phone.waitFor(() -> Phone.mode() == 5, 10);
		Phone.closeCard();
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> (Integer) Phone.get("frame.MainMenu.pendingAction") == 10, 10);
		Phone.closeCard();
		// The first instance must be fully destroyed (its context gone) before the restart, so the
		// next check reads time saved in storage rather than the live object.
		MIDlet midlet = Phone.midlet();
		MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		Phone.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, 10);
		Phone.restart("DemoMode: ON", "DemoTime: 1");
		// Zero after the restart shows that the spent time was stored, not reset to a fresh
		// minute.
		assertEquals(0L, demo("demoRemaining"));
		Phone.softKey("Play");
		Phone.waitFor(() -> Phone.mode() == 2, 30);
		Phone.awaitDialog(0);
		Phone.pressUntil(Phone.FIRE, () -> Phone.mode() == 4, 20);
		Phone.awaitDialog(8);
		Phone.closeCard();
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		// Confirming dialog 1 leads to dialog 9; closing it ends the second MIDlet, which the
		// final wait checks.
		Phone.answerYes(1);
		Phone.awaitDialog(9);
		MIDlet second = Phone.midlet();
		Phone.closeCard();
		Phone.waitFor(() -> MIDletBridge.getMIDletContext(second) == null, 10);
	}

	@Test
	public void cheatKeysChangeThePrizesInTheShopAndTheLevelInPlay() throws Exception {
		Phone.toMainMenu("CheatMode: ON");
		// Cheat mode alone leaves demo type 0, unlike the 3 that the demo settings give.
		assertEquals(0, demo("demoType"));
		Phone.toBoothMap();
		Phone.press(Phone.RIGHT);
		Phone.pressUntil(Phone.FIRE, () -> Phone.mode() == 12, 10);
		// The array reference is held, so the polls below read the game's live flag entries as the
		// keys change them.
		byte[] flags = (byte[]) Phone.get("unnamed.MiniGame.instance.gameData.flags");
		Phone.pressUntil(Phone.STAR, () -> flags[19] == 1, 10);
		Phone.pressUntil(Phone.HASH, () -> flags[0] == 2 && flags[19] == 2, 10);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.closeCard();
		Phone.press(Phone.LEFT);
		Phone.pressUntil(Phone.FIRE, () -> Phone.mode() == 6, 10);
		Phone.pressUntil(Phone.FIRE, () -> Phone.mode() == 15, 10);
		Phone.waitFor(() -> Phone.mode() == 7 && (Integer) Phone.get("frame.MainMenu.boardState") == 0, 30);
		Phone.closeCard();
		// In play, star jumps to level 11 and hash, further on, back to level 0.
		Phone.pressUntil(Phone.STAR, () -> Phone.mode() == 15, 10);
		assertEquals(11, Phone.get("unnamed.MiniGame.instance.gameData.currentLevel"));
		Phone.waitFor(() -> Phone.mode() == 7, 20);
		Phone.closeCard();
		Phone.pressUntil(Phone.HASH, () -> Phone.mode() == 15, 10);
		assertEquals(0, Phone.get("unnamed.MiniGame.instance.gameData.currentLevel"));
	}

	@Test
	public void activateShowsTheClientsNoticeAndReturnsToTheGame() throws Exception {
		Phone.start();
		Phone.settle();
		Phone.softKey("Activate");
		// The PASClient alert times out after 2000 ms and returns to the screen handed to
		// initPASClient, which brings mode 2 back.
		Phone.awaitNotice();
		Phone.waitFor(() -> Phone.mode() == 2, 30);
	}

	@Test
	public void pauseOpensThePauseMenuInPlayAndElsewhereStopsTheMusicUntilResumed() throws Exception {
		Phone.toGame(0);
		MIDletAccess host = MIDletBridge.getMIDletAccess(Phone.midlet());
		host.pauseApp();
		// In play a host pause leaves the game running, because it opens the pause menu instead.
		assertTrue((Boolean) Phone.get("unnamed.MiniGame.instance.running"));
		host.startApp();
		Thread.sleep(500);
		assertTrue((Boolean) Phone.get("unnamed.MiniGame.instance.running"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.answerYes(7);
		Phone.waitFor(() -> Phone.mode() == 4, 10);
		Phone.waitFor(() -> Phone.get("frame.GameScreen.instance.player") != null, 10);
		// Forcing sound on and refreshing makes sure a Player exists and has started, so the pause
		// below has music to stop.
		Phone.set("frame.GameScreen.soundOn", true);
		Phone.call("frame.GameScreen.instance", "refresh");
		Player player = (Player) Phone.get("frame.GameScreen.instance.player");
		assertEquals(Player.STARTED, player.getState());
		// A nonzero key state makes the reset to 0 on pause observable.
		Phone.set("frame.GameScreen.keyState", 2);
		host.pauseApp();
		assertNotEquals(Player.STARTED, player.getState());
		assertEquals(0, Phone.get("frame.GameScreen.keyState"));
		host.startApp();
		Phone.waitFor(() -> player.getState() == Player.STARTED, 10);
		assertFalse((Boolean) Phone.get("frame.GameScreen.instance.repaintPending"));
	}
}
