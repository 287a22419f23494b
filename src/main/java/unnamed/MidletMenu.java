/*
 * Gates the game behind a PAS activation client and shows LCDUI forms around it. activate stores
 * the MIDlet and game screen in static fields, then either starts the game at once when the
 * product is already activated, or shows an error or menu form and maps keypad codes into the
 * client. Forms are built lazily by showPage from the "/uitxt" resource, and one shared instance
 * receives their commands in commandAction. The other static methods all return without effect
 * while no client exists.
 */
package unnamed;

import com.bpi.pas.client.PASClient;

import frame.GameScreen;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public final class MidletMenu implements CommandListener {
	private static PasAdsClient client = null;
	private static MIDlet midlet = null;
	private static GameScreen frame;
	private static int[] keyCodes;
	private static int[] keyMappings;
	private static int PAGE_ERROR = 0;
	private static int PAGE_MENU1 = 1;
	private static int PAGE_MENU9 = 2;
	/**
	 * One row per page: title, body text, left command, right command; either command may be null.
	 */
	private static Object[][] pageData;
	private static MidletMenu instance;
	private static Command menu1LeftCommand;
	private static Command menu1RightCommand;
	private static Command menu9LeftCommand;
	private static Command menu9RightCommand;
	private static Command exitCommand;

	public static boolean activate(final MIDlet midlet, final Displayable displayable, final GameScreen theActivity) {
		MidletMenu.midlet = midlet;
		MidletMenu.frame = theActivity;
		try {
			// A failed init shows the error page and returns false; an exception is only printed
			// and the code falls through with whatever client was assigned.
			client = new PasAdsClient(101);
			if (!client.initPASClient(midlet, displayable, null)) {
				showPage(0);
				return false;
			}
		} catch (final Throwable ae) {
			ae.printStackTrace();
		}
		// An activated product skips every form: sound is turned off and the game starts directly.
		if (client != null && ((PASClient) client).productIsActivated()) {
			theActivity.setSoundOn(false);
			theActivity.start2();
			return true;
		}
		showPage(PAGE_MENU1);
		if (client != null) {
			// Map device key codes to the PAS client's key indices
			MidletMenu.keyCodes = new int[] { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, -1, -2, -3, -4, 42, 35 };
			// Entry i of keyCodes is forwarded as entry i of keyMappings, so both arrays must keep
			// the same length and order; pressKey relies on this.
			MidletMenu.keyMappings = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
			for (int i = 0; i < MidletMenu.keyCodes.length; ++i) {
				((PASClient) client).mapKey(keyCodes[i], keyMappings[i]);
			}
		}
		if (client == null || !((PASClient) client).productIsActivated()) {
			return false;
		}
		return true;
	}

	public static void showActivationOrStatus() {
		if (client == null) {
			return;
		}
		if (!((PASClient) client).productIsActivated()) {
			try {
				((PASClient) client).showActivationMainMenu();
			} catch (final Throwable ae) {
				ae.printStackTrace();
			}
		} else {
			((PASClient) client).showProductStatus();
		}
	}

	public static void activateOrShowStatus() {
		if (client == null) {
			return;
		}
		// Unlike showActivationOrStatus, the unactivated case shows the menu 9 form; both branches
		// then send the game screen back to its menu.
		if (!((PASClient) client).productIsActivated()) {
			showPage(PAGE_MENU9);
			frame.goToMenu();
		} else {
			((PASClient) client).showProductStatus();
			frame.goToMenu();
		}
	}

	public static boolean tryPlatformRequest() {
		if (client == null) {
			return false;
		}
		try {
			((PASClient) client).showPlatformRequest();
			return true;
		} catch (final Throwable ae) {
			return false;
		}
	}

	public static void pressKey(final int game_key) {
		if (client == null || MidletMenu.keyCodes == null || MidletMenu.keyMappings == null) {
			return;
		}
		// Linear search for the first matching code; unknown codes are dropped, and nothing is
		// forwarded before activate fills the tables.
		for (int i = 0; i < MidletMenu.keyCodes.length; ++i) {
			if (MidletMenu.keyCodes[i] == game_key) {
				((PASClient) client).keyPressed(keyMappings[i]);
				return;
			}
		}
	}

	public static void closeClient() {
		if (client != null) {
			try {
				((PASClient) client).PASClose();
			} catch (final Throwable ae) {
				ae.printStackTrace();
			}
		}
	}

	@Override
	public final void commandAction(final Command command, final Displayable displayable) {
		// Menu 1's right command turns sound on before starting, menu 9's starts without touching
		// sound, and exit closes the client before destroying the MIDlet.
		if (command == MidletMenu.menu1LeftCommand || command == MidletMenu.menu9LeftCommand) {
			showActivationOrStatus();
		} else if (command == MidletMenu.menu1RightCommand) {
			frame.setSoundOn(true);
			frame.start2();
		} else if (command == MidletMenu.menu9RightCommand) {
			frame.start2();
		} else if (command == MidletMenu.exitCommand) {
			closeClient();
			midlet.notifyDestroyed();
		}
	}

	private static void showPage(final int page) {
		if (instance == null) {
			instance = new MidletMenu();
		}
		final MidletMenu listener = instance;
		// The page table, and the commands in it, are created on first use, so even the error page
		// needs the resource read.
		if (pageData == null) {
			listener.loadPages();
		}
		final Form form = new Form((String) pageData[page][0]);
		form.append((String) pageData[page][1]);
		if (pageData[page][2] != null) {
			form.addCommand((Command) pageData[page][2]);
		}
		if (pageData[page][3] != null) {
			form.addCommand((Command) pageData[page][3]);
		}
		form.setCommandListener(listener);
		Display.getDisplay(midlet).setCurrent(form);
	}

	private void loadPages() {
		final byte[] data = this.readResource("/uitxt");
		String text = "";
		try {
			text = new String(data, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Each [NAME] placeholder becomes the MIDlet-Name property before keyed values are pulled
		// out.
		text = replaceAll(text, "[NAME]", midlet.getAppProperty("MIDlet-Name"));
		menu1LeftCommand = new Command(extractValue("MENU1_LSK:", text), 4, 1);
		menu1RightCommand = new Command(extractValue("MENU1_RSK:", text), 3, 1);
		menu9LeftCommand = new Command(extractValue("MENU9_LSK:", text), 4, 1);
		menu9RightCommand = new Command(extractValue("MENU9_RSK:", text), 2, 1);
		// Type 7 is Command.EXIT; types 4, 3 and 2 are OK, CANCEL and BACK.
		exitCommand = new Command("exit", 7, 1);
		//@formatter:off
		MidletMenu.pageData = new Object[][] {
			{ "Error", "The config file is error!", null, exitCommand },
			{ extractValue("MENU1_TITLE:", text), extractValue("MENU1_INFO:", text), menu1LeftCommand, menu1RightCommand },
			{ extractValue("MENU9_TITLE:", text), extractValue("MENU9_INFO:", text), menu9LeftCommand, menu9RightCommand }
		};
		//@formatter:on
	}

	private static String extractValue(final String id, final String str) {
		final int start = str.indexOf(id);
		if (start == -1) {
			return null;
		}
		// The value runs from just after the key to the next line break; e.g. key "MENU1_LSK:" in
		// a line "MENU1_LSK:Play" yields "Play". A missing key gives null.
		final int end = str.indexOf("\n", start);
		return str.substring(start + id.length(), end);
	}

	private static String replaceAll(String str, final String src, final String dest) {
		// Each pass searches the rebuilt string from its start; e.g. "a[NAME]b" with dest "X"
		// becomes "aXb".
		for (int index = str.indexOf(src); index != -1; index = str.indexOf(src)) {
			final String one = str.substring(0, index);
			final String two = str.substring(index + src.length());
			str = String.valueOf(new StringBuffer().append(one).append(dest).append(two));
		}
		return str;
	}

	private byte[] readResource(final String name) {
		try {
			final InputStream is = this.getClass().getResourceAsStream(name);
			byte[] buf = null;
			if (is == null) {
				throw new IOException();
			}
			final int len = is.available();
			int cnt = 0;
			// Starting at available() + 1 means reading exactly the announced length does not fill
			// the buffer; reads append at cnt until end of stream.
			buf = new byte[len + 1];
			int ch;
			while ((ch = is.read(buf, cnt, buf.length - cnt)) != -1) {
				// Grow the buffer when it is full
				if ((cnt += ch) == buf.length) {
					final byte[] buf2 = new byte[buf.length + 4096];
					System.arraycopy(buf, 0, buf2, 0, cnt);
					buf = buf2;
				}
			}
			// Trims to the bytes actually read; any exception, including a missing resource, is
			// printed and yields null.
			final byte[] result = new byte[cnt];
			System.arraycopy(buf, 0, result, 0, cnt);
			is.close();
			return result;
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
