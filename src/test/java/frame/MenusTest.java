/*
 * Drives the menus of the running MIDlet with Phone's simulated keys and checks game state read by
 * field path: the sound and exit prompts, the title, the main-menu carousel with its notice and
 * text screens, text wrapping, the exit path, the booth map, paying for a round, the pause menu
 * and the progress reset. Each test starts a fresh phone, so statics and record stores from
 * earlier tests don't carry over.
 */
package frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenusTest {
	/**
	 * The tests read -1 here as no card open, 1 as a card waiting for an answer and 0 as the
	 * briefing card in play.
	 */
	private static int boardState() {
		return (Integer) Phone.get("frame.MainMenu.boardState");
	}

	@Test
	public void soundPromptYesTurnsSoundOnAndCancelAsksToExit() throws Exception {
		Phone.play();
		Phone.awaitDialog(0);
		// Right soft on the sound prompt (action 0) cancels it and raises the exit prompt (action
		// 1).
		Phone.press(Phone.RIGHT_SOFT);
		Phone.awaitDialog(1);
		// Cancelling the exit prompt returns to the sound prompt, which answerYes then accepts
		// with Up and Fire.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.answerYes(0);
		Phone.waitFor(() -> Phone.mode() == 3, 10);
		assertTrue((Boolean) Phone.get("frame.GameScreen.soundOn"));
	}

	@Test
	public void titleLogoSlidesInAndTheExitKeyAsksToExit() throws Exception {
		Phone.play();
		Phone.awaitDialog(0);
		// Fire alone, without the Up that selects Yes, answers No, so sound stays off.
		Phone.pressUntil(Phone.FIRE, () -> Phone.mode() == 3, 10);
		assertFalse((Boolean) Phone.get("frame.GameScreen.soundOn"));
		Phone.waitFor(() -> (Integer) Phone.get("frame.MainMenu.slideOffset") > 0, 5);
		// Key code -8 is the exit key named in the test; it raises the exit prompt while the
		// title, mode 3, stays.
		Phone.press(-8);
		Phone.awaitDialog(1);
		assertEquals(3, Phone.mode());
	}

	@Test
	public void carouselWrapsAndOpensHelpAboutAndTheActivationNotice() throws Exception {
		Phone.toMainMenu();
		// Up from the entry the menu opens on wraps round to index 5.
		Phone.press(Phone.UP);
		assertEquals(5, Phone.get("frame.MainMenu.carouselIndex"));
		// Two Downs from 5 wrap round to index 1; its Fire shows the activation notice first.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.awaitNotice();
		Phone.press(Phone.DOWN);
		Phone.pressUntil(Phone.FIRE, () -> Phone.mode() == 11, 10);
		Phone.press(Phone.DOWN);
		// Down on the mode-11 screen scrolls its list by one.
		assertEquals(1, Phone.get("frame.MainMenu.listOffset"));
		Phone.press(Phone.RIGHT_SOFT);
		// Right soft leaves it for the main menu, mode 4.
		assertEquals(4, Phone.mode());
		Phone.press(Phone.DOWN);
		Phone.pressUntil(Phone.FIRE, () -> Phone.mode() == 10, 10);
		String[] lines = (String[]) Phone.get("frame.MainMenu.wrappedLines");
		// The first wrapped line of the mode-10 screen must carry the version text.
		assertTrue(lines[0].contains("1.0.0"));
	}

	@Test
	public void wrappingSetsAnOverlongWordAloneAndDropsTrailingSpaces() throws Exception {
		Phone.play();
		Phone.awaitDialog(0);
		// The font class is loaded by the MIDlet's own class loader, so its methods are called by
		// reflection.
		Object font = ((Object[]) Phone.get("frame.MainMenu.fonts"))[3];
		Method wrap = font.getClass().getMethod("wrapText", String.class, int.class);
		Method width = font.getClass().getMethod("getStringWidth", String.class);
		int word = (Integer) width.invoke(font, "Carnival");
		// A width one pixel short of "Carnival" makes that word overlong; it still gets a line to
		// itself, and "booth" goes on the next.
		assertArrayEquals(new String[] {"Carnival", "booth"}, (String[]) wrap.invoke(font, "Carnival booth", word - 1));
		int line = (Integer) width.invoke(font, "ring toss");
		// With one pixel to spare, the trailing space is dropped instead of opening an empty
		// second line.
		assertArrayEquals(new String[] {"ring toss"}, (String[]) wrap.invoke(font, "ring toss ", line + 1));
	}

	@Test
	public void moreGamesAsksThePlatformRequestAndExitYesEndsTheMidlet() throws Exception {
		Phone.toMainMenu();
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.DOWN);
		}
		// Four Downs reach index 4, whose Fire shows the notice before its own screen.
		Phone.press(Phone.FIRE);
		Phone.awaitNotice();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.answerYes(1);
		MIDlet midlet = Phone.midlet();
		// The bridge has no context for the MIDlet once Yes on the exit prompt has destroyed it.
		Phone.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, 10);
	}

	@Test
	public void boothMapTopsUpTheWalletMovesByNeighboursAndOpensThePrizeShop() throws Exception {
		Phone.toMainMenu();
		Phone.toBoothMap();
		// On the first visit to the map the session is at chapter 0 and the wallet holds 15
		// tickets.
		assertEquals(0, Phone.get("frame.MainMenu.session.chapter"));
		assertEquals(15, Phone.get("unnamed.MiniGame.instance.gameData.totalScore"));
		Phone.press(Phone.UP);
		// From booth 1, Right leads to booth 4, the booth BOOTH_PATHS reaches by Right then Up.
		Phone.press(Phone.RIGHT);
		assertEquals(4, Phone.get("frame.MainMenu.selectedBoard"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(4, Phone.mode());
		Phone.toBoothMap();
		// Coming back to the map moves the chapter on to 1.
		assertEquals(1, Phone.get("frame.MainMenu.session.chapter"));
		Phone.press(Phone.RIGHT);
		// Right from booth 0 reaches booth 5, whose Fire opens the prize shop, mode 12.
		Phone.pressUntil(Phone.FIRE, () -> Phone.mode() == 12, 10);
	}

	@Test
	public void playCostsATicketAndBriefsTheRound() throws Exception {
		Phone.toMainMenu();
		Phone.toBoothMap();
		Phone.pressUntil(Phone.FIRE, () -> Phone.mode() == 6, 10);
		// Right soft in mode 6 backs out to the map, mode 5, which shows its card again.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(5, Phone.mode());
		Phone.closeCard();
		Phone.pressUntil(Phone.FIRE, () -> Phone.mode() == 6, 10);
		Phone.pressUntil(Phone.FIRE, () -> Phone.mode() == 15, 10);
		// Entering the round took one ticket: 15 became 14.
		assertEquals(14, Phone.get("unnamed.MiniGame.instance.gameData.totalScore"));
		Phone.waitFor(() -> Phone.mode() == 7 && boardState() == 0, 30);
		// The briefing card names the round as the first of ten.
		assertTrue(Phone.get("frame.MainMenu.session.dialogBox.sourceLines").toString().contains("Round 1 of 10"));
		Phone.closeCard();
		int[] score = (int[]) Phone.get("unnamed.MiniGame.instance.score");
		// Once the countdown leaves 01:00 the round is running, and with no throw yet the score is
		// still 0.
		Phone.waitFor(() -> !"01:00".equals(Phone.get("unnamed.MiniGame.instance.countdown").toString()), 10);
		assertEquals(0, score[0]);
	}

	@Test
	public void pauseMenuTogglesSoundShowsHelpAndLeavesTheBooth() throws Exception {
		Phone.toGame(0);
		Phone.press(Phone.RIGHT_SOFT);
		// The round's running flag is still true while the pause menu is up.
		assertTrue((Boolean) Phone.get("unnamed.MiniGame.instance.running"));
		Phone.press(Phone.DOWN);
		// The old label is kept so the wait below can tell when the toggle has relabelled the
		// item.
		String label = ((String[]) Phone.get("frame.MainMenu.listItems"))[1];
		Phone.pressUntil(Phone.FIRE, () -> (Boolean) Phone.get("frame.GameScreen.soundOn"), 10);
		// The game thread sets soundOn, starts the player, and only then relabels the item.
		Phone.waitFor(() -> !label.equals(((String[]) Phone.get("frame.MainMenu.listItems"))[1]), 5);
		Phone.press(Phone.DOWN);
		Phone.pressUntil(Phone.FIRE, () -> Phone.mode() == 11, 10);
		Phone.press(Phone.RIGHT_SOFT);
		// Leaving help, mode 11, returns to play, mode 7, with the round still running.
		assertEquals(7, Phone.mode());
		assertTrue((Boolean) Phone.get("unnamed.MiniGame.instance.running"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// Yes on the leave confirmation, action 3, returns to the booth map, mode 5.
		Phone.answerYes(3);
		Phone.waitFor(() -> Phone.mode() == 5, 10);
	}

	@Test
	public void optionsResetProgressAfterConfirmation() throws Exception {
		Phone.toMainMenu();
		// Options, mode 14, is entered by calling setMode directly.
		Phone.call("frame.GameFlow.instance", "setMode", 14);
		// Each saved part is changed (wallet, a record, a prize flag, a visited booth) so the
		// reset shows in all of them.
		Phone.set("unnamed.MiniGame.instance.gameData.totalScore", 9);
		((int[]) Phone.get("unnamed.MiniGame.instance.gameData.records"))[2] = 4000;
		((byte[]) Phone.get("unnamed.MiniGame.instance.gameData.flags"))[3] = 2;
		((boolean[]) Phone.get("frame.MainMenu.session.visited"))[0] = true;
		// Fire on the first option turns sound on, which shows the options screen is taking keys.
		Phone.pressUntil(Phone.FIRE, () -> (Boolean) Phone.get("frame.GameScreen.soundOn"), 10);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// The reset asks for confirmation as action 2; Yes clears every value set above.
		Phone.answerYes(2);
		Phone.waitFor(() -> (Integer) Phone.get("unnamed.MiniGame.instance.gameData.totalScore") == 0, 10);
		assertEquals(0, ((int[]) Phone.get("unnamed.MiniGame.instance.gameData.records"))[2]);
		assertEquals(0, ((byte[]) Phone.get("unnamed.MiniGame.instance.gameData.flags"))[3]);
		assertFalse(((boolean[]) Phone.get("frame.MainMenu.session.visited"))[0]);
	}
}
