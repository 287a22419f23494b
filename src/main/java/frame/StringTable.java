/*
 * Indexes the strings array, which must be filled before any lookup. lookupAll maps each index in
 * order, and soundItemKey picks 90 or 57 depending on GameScreen.soundOn.
 */
package frame;

/**
 * StringTable: indexed access to the game's text strings.
 */
public final class StringTable {
	static String[] strings;

	public static String lookup(int index) {
		return strings[index];
	}

	public static String[] lookupAll(short[] indices) {
		String[] result = new String[indices.length];

		for(int i = 0; i < result.length; ++i) {
			result[i] = strings[indices[i]];
		}

		return result;
	}

	public static short soundItemKey() {
		return GameScreen.soundOn ? (short)90 : (short)57;
	}
}
