package frame;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/**
 * Test helper: starts GameMIDlet under headless MicroEmulator as the host starts it (its own
 * MIDlet class loader, so every start has fresh statics), with game.jad plus extra JAD lines, and
 * sends keys as the phone sends them. The game's state is read by name through that loader.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42,
			HASH = 35;

	/** A fresh phone: the record stores of earlier starts are wiped first. */
	public static MIDlet start(String... jadLines) throws Exception {
		Files.walk(Files.createDirectories(Paths.get(System.getProperty("user.home"), ".microemulator")))
				.sorted(Comparator.reverseOrder())
				.forEach(path -> path.toFile().delete());
		return restart(jadLines);
	}

	/** Starts the MIDlet again on the same phone: record stores are kept. */
	public static MIDlet restart(String... jadLines) throws Exception {
		List<String> lines = new ArrayList<String>(Files.readAllLines(Paths.get("game.jad")));
		lines.addAll(Arrays.asList(jadLines));
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		Files.write(jad.toPath(), lines);
		MIDlet old = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--rms", "file", "--resizableDevice", "240", "320", "frame.GameMIDlet",
				"--propertiesjad", jad.getPath() });
		waitFor(() -> midlet() != old && midlet() != null && current() != null, 20);
		return midlet();
	}

	public static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the trial from the start page, as its Play command does, and waits for the canvas. */
	public static void play(String... jadLines) throws Exception {
		start(jadLines);
		settle();
		softKey("Play");
		waitFor(() -> current() == get("frame.GameScreen.instance") && mode() >= 0, 10);
	}

	/** From the start page through splash, loading, the sound prompt (answered No) and title. */
	public static void toMainMenu(String... jadLines) throws Exception {
		play(jadLines);
		waitFor(() -> mode() == 2 && (Integer) get("frame.MainMenu.pendingAction") == 0, 30);
		pressUntil(FIRE, () -> mode() == 3, 10);
		pressUntil(FIRE, () -> mode() == 4, 10);
	}

	/** Keys from booth 0 of the booth map to each booth, by the map's neighbour tables. */
	private static final int[][] BOOTH_PATHS = { {}, { UP }, { UP, UP }, { UP, UP, RIGHT }, { RIGHT, UP }, { RIGHT } };

	/** Waits until the dialog card of this action is on screen and ready for an answer. */
	public static void awaitDialog(int action) throws InterruptedException {
		waitFor(() -> (Integer) get("frame.MainMenu.boardState") == 1 && (Integer) get("frame.MainMenu.pendingAction") == action, 30);
		Thread.sleep(1000);
	}

	/** Answers Yes (the first option) on the dialog card of this action. */
	public static void answerYes(int action) throws InterruptedException {
		awaitDialog(action);
		press(UP);
		press(FIRE);
	}

	/** Pages through the narrator's card with Fire until it has closed. */
	public static void closeCard() throws InterruptedException {
		pressUntil(FIRE, () -> (Integer) get("frame.MainMenu.boardState") == -1, 30);
	}

	/** From the main menu (past a demo's notice) to the booth map, with the narrator's card closed. */
	public static void toBoothMap() throws InterruptedException {
		waitFor(() -> mode() == 4, 10);
		closeCard();
		pressUntil(FIRE, () -> mode() == 5, 10);
		closeCard();
	}

	/** From the start page into play of game g, past its briefing: the round is running. */
	public static void toGame(int game, String... jadLines) throws Exception {
		toMainMenu(jadLines);
		toBoothMap();
		for (int key : BOOTH_PATHS[game]) {
			press(key);
		}
		pressUntil(FIRE, () -> mode() == 6, 10);
		pressUntil(FIRE, () -> mode() == 15 || mode() == 7, 10);
		waitFor(() -> mode() == 7 && (Integer) get("frame.MainMenu.boardState") != -1, 30);
		closeCard();
	}

	public static int mode() {
		Object flow = get("frame.GameFlow.instance");
		return flow == null ? -1 : (Integer) get(flow, "mode");
	}

	/** Reads a static field path such as "frame.GameFlow.instance.mode" in the MIDlet's classes. */
	public static Object get(String path) {
		String[] parts = path.split("\\.");
		for (int i = parts.length; i > 0; i--) {
			Class<?> type;
			try {
				type = midlet().getClass().getClassLoader().loadClass(String.join(".", Arrays.copyOf(parts, i)));
			} catch (ClassNotFoundException e) {
				type = null;
			}
			if (type == null) {
				continue; // the MIDlet's loader may answer null instead of throwing
			}
			if (i == parts.length) {
				return type;
			}
			return get(read(type, null, parts[i]), String.join(".", Arrays.copyOfRange(parts, i + 1, parts.length)));
		}
		throw new AssertionError(path);
	}

	public static Object get(Object target, String fields) {
		for (String name : fields.isEmpty() ? new String[0] : fields.split("\\.")) {
			target = read(target.getClass(), target, name);
		}
		return target;
	}

	public static void set(String path, Object value) {
		int dot = path.lastIndexOf('.');
		Object owner = get(path.substring(0, dot));
		Field field = field(owner instanceof Class ? (Class<?>) owner : owner.getClass(), path.substring(dot + 1));
		try {
			field.set(owner instanceof Class ? null : owner, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls a method by name on the object at a path, e.g. call("frame.GameFlow.instance", "setMode", 14). */
	public static Object call(String path, String name, Object... args) throws Exception {
		Object target = get(path);
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(target, args);
				}
			}
		}
		throw new AssertionError(name);
	}

	private static Object read(Class<?> type, Object target, String name) {
		try {
			return field(type, name).get(target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError(type + " has no " + name);
	}

	/** A unit of the stage's first group in this state, once one is. */
	public static Object unitInState(int state) throws InterruptedException {
		Object[] units = (Object[]) get(((Object[]) get("unnamed.MiniGame.instance.stage.objects"))[0], "units");
		Object[] found = new Object[1];
		waitFor(() -> {
			for (Object unit : units) {
				found[0] = (Integer) get(unit, "state") == state ? unit : found[0];
			}
			return found[0] != null;
		}, 10);
		return found[0];
	}

	/** Throws the shots left with Fire; the round ends in the results once none is in flight. */
	public static void spendShotsToResults() throws InterruptedException {
		while ((Integer) get("unnamed.MiniGame.instance.gameLogic.state") > 0 && mode() == 7) {
			press(FIRE);
			Thread.sleep(100); // released for a few frames, so the next press is a new throw
		}
		waitFor(() -> mode() == 9, 20);
	}

	/** Waits for the activation client's notice to show and hand back to the game. */
	public static void awaitNotice() throws InterruptedException {
		waitFor(() -> current() instanceof Alert, 10);
		waitFor(() -> current() == get("frame.GameScreen.instance"), 10);
		Thread.sleep(500); // the first frame back clears the keys held before
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/** Fires the command that a soft key shows with this label, as pressing that soft key does. */
	public static void softKey(String label) throws InterruptedException {
		for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
			Command command = ((SoftButton) button).getCommand();
			if (command != null && label.equals(command.getLabel())) {
				display().commandAction(command, current());
				settle();
				return;
			}
		}
		throw new AssertionError("no soft key shows " + label);
	}

	/** Waits until the display's event thread has handled everything queued before. */
	public static void settle() throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		Display.getDisplay(midlet()).callSerially(latch::countDown);
		latch.await(10, TimeUnit.SECONDS);
	}

	public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + seconds + " s");
			}
			Thread.sleep(20);
		}
	}

	/** Presses a key and keeps it held for the given number of game frames (50 ms each). */
	public static void hold(int key, int frames) throws InterruptedException {
		display().keyPressed(key);
		settle();
		// A busy machine can run fewer frames than the time allows, so the game's frames are counted.
		int end = (Integer) get("frame.GameScreen.frameCounter") + frames;
		for (int i = 0; i < 100 && (Integer) get("frame.GameScreen.frameCounter") < end; i++) {
			Thread.sleep(20);
		}
		display().keyReleased(key);
		settle();
	}

	public static void press(int key) throws InterruptedException {
		hold(key, 3);
	}

	/** Presses the key, then watches for the condition a while before pressing it again. */
	public static void pressUntil(int key, BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + seconds + " s");
			}
			press(key);
			for (int i = 0; i < 75 && !condition.getAsBoolean(); i++) {
				Thread.sleep(20);
			}
		}
	}
}
