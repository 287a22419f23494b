/*
 * Walks from the start page to the main menu and checks that the string table holds 91 entries.
 */
package frame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourcesTest {
	@Test
	public void startPageLeadsThroughSplashesLoadingAndTitleToTheMainMenu() throws Exception {
		Phone.toMainMenu();
		assertEquals(4, Phone.mode());
		assertEquals(91, ((String[]) Phone.get("frame.StringTable.strings")).length);
	}
}
