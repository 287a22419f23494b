package frame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/**
 * Test helper: starts GameMIDlet under headless MicroEmulator as the host starts it, with the
 * README's game.jad plus extra JAD lines, and sends keys as the phone sends them. Each test class
 * runs in a JVM of its own (pom.xml), so the game's statics start fresh.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public static GameMIDlet start(String... jadLines) throws Exception {
		List<String> lines = new ArrayList<String>(Files.readAllLines(Paths.get("game.jad")));
		lines.addAll(Arrays.asList(jadLines));
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		Files.write(jad.toPath(), lines);
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
				"frame.GameMIDlet", "--propertiesjad", jad.getPath() });
		waitFor(() -> GameMIDlet.instance != null && current() != null, 20);
		return GameMIDlet.instance;
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess();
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
		Display.getDisplay(GameMIDlet.instance).callSerially(latch::countDown);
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
		Thread.sleep(frames * 50L);
		display().keyReleased(key);
		settle();
	}

	public static void press(int key) throws InterruptedException {
		hold(key, 3);
	}

	/** Presses the key once a frame until the condition holds. */
	public static void pressUntil(int key, BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + seconds + " s");
			}
			press(key);
		}
	}
}
