/*
 * Starts the game from its start page form, checks the page title, and checks that Play hands the
 * display to the game canvas.
 */
package frame;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class GameMIDletTest {
	@Test
	public void startPageThenPlayShowsTheGameCanvas() throws Exception {
		Phone.start();
		Phone.settle();
		assertEquals("Carnival", ((Form) Phone.current()).getTitle());
		Phone.softKey("Play");
		Phone.waitFor(() -> Phone.current() == Phone.get("frame.GameScreen.instance"), 10);
	}
}
