/*
 * Reads little-endian values from a DataInputStream and turns read failures into zero or partial
 * results instead of throwing. readString builds on readShort and readByte, so a string is a
 * two-byte length, low byte first, followed by that many bytes. The random helpers share one
 * static Random.
 */
package frame;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

/**
 * DataReader: reads little-endian values and strings from a resource stream, and provides
 * random number helpers.
 */
public final class DataReader {
	/**
	 * Shared by randomInRange and, through it, chance.
	 */
	private static Random random = new Random();

	/**
	 * On failure this returns 0, so a caller cannot tell a failed read from a real zero byte.
	 */
	public static byte readByte(DataInputStream stream) {
		try {
			try {
				return stream.readByte();
			} catch(Exception e) {
				e.printStackTrace();
				return 0;
			}
		} catch(Throwable t) {
			return 0;
		}
	}

	// low byte first
	public static short readShort(DataInputStream stream) {
		int low = 0;

		try {
			try {
				low = stream.readUnsignedByte();
				int high = stream.readUnsignedByte();
				// Bytes 0x34 then 0x12 give 0x1234; the short cast keeps the sign, so 0xFF, 0xFF
				// gives -1.
				return (short)((high & 255) << 8 | low);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} catch(Throwable t) {
			return (short)(0 | low);
		}

		// Reached when the second byte fails; the result is the low byte alone.
		return (short)(0 | low);
	}

	// low byte first
	public static int readInt(DataInputStream stream) {
		int byte0 = 0;
		int byte1 = 0;
		int byte2 = 0;
		int byte3 = 0;

		try {
			try {
				byte0 = stream.readUnsignedByte();
				byte1 = stream.readUnsignedByte();
				byte2 = stream.readUnsignedByte();
				byte3 = stream.readUnsignedByte();
			} catch(Exception e) {
				e.printStackTrace();
				// The bytes read before the failure are kept and the unread ones count as 0.
				return 0 | (byte2 & 255) << 16 | (byte1 & 255) << 8 | byte0 & 255;
			}
		} catch(Throwable t) {
			return 0 | (byte2 & 255) << 16 | (byte1 & 255) << 8 | byte0 & 255;
		}

		return (byte3 & 255) << 24 | (byte2 & 255) << 16 | (byte1 & 255) << 8 | byte0 & 255;
	}

	public static String readString(DataInputStream stream) {
		// When the first byte of the length fails, the length is 0 and the result is an empty
		// string.
		int length = readShort(stream);
		byte[] bytes = new byte[length];

		for(int i = 0; i < length; ++i) {
			bytes[i] = readByte(stream);
		}

		// Decodes with the platform default charset.
		return new String(bytes);
	}

	public static void skipBytes(DataInputStream stream, int count) {
		try {
			stream.skip(count);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void closeStream(DataInputStream stream) {
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static int randomInRange(int min, int max) {
		return min == max ? min : min + Math.abs(random.nextInt()) % (max - min);
	}

	public static boolean chance(int percent) {
		// The percent is scaled by 100 and compared with a draw from 0 to 9999, so chance(25)
		// holds for draws below 2500, about one time in four.
		return randomInRange(0, 10000) < percent * 100;
	}
}
