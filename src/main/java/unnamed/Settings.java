/*
 * Holds one global flag, enabled, which starts out true.
 */
package unnamed;

public final class Settings {
	public static boolean enabled = true;
}
