package frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class GameMIDletTest {
	@Test
	public void startPageThenPlayShowsTheGameCanvas() throws Exception {
		Phone.start();
		Phone.settle();
		Form page = (Form) Phone.current();
		assertEquals("Carnival", page.getTitle());
		Phone.softKey("Play");
		Phone.waitFor(() -> Phone.current() == GameScreen.instance, 10);
		assertSame(GameScreen.instance, Phone.current());
	}
}
