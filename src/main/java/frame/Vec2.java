/*
 * Helpers for int[2] vectors that do their arithmetic through FixedMath. copy, of, mapCopy and
 * combine return new arrays, while set, setXY, combineInPlace and rotateBy write into their first
 * argument.
 */
package frame;

/**
 * Vec2: helpers for two-component integer vectors stored as int[2]: create, copy, add,
 * length and rotation.
 */
public final class Vec2 {
	public static int[] copy(int[] source) {
		// The result has length 2, so set prints its message unless the source also has 2
		// elements.
		int[] result = new int[2];
		set(result, source);
		return result;
	}

	public static int[] of(int x, int y) {
		int[] result;
		(result = new int[2])[0] = x;
		result[1] = y;
		return result;
	}

	public static int[] mapCopy(int[] source) {
		// Each component passes through FixedMath.toInt.
		return of(FixedMath.toInt(source[0]), FixedMath.toInt(source[1]));
	}

	public static void set(int[] target, int[] source) {
		// A length mismatch only prints a message, and the copy still runs over the target's
		// length.
		if (target.length != source.length) {
			System.out.println("Error: different dimension Vector could not be evaluate.");
		}

		for(int i = 0; i < target.length; ++i) {
			target[i] = source[i];
		}

	}

	public static void setXY(int[] target, int x, int y) {
		if (target == null) {
			System.out.println("a can not be null");
		}

		target[0] = x;
		target[1] = y;
	}

	public static int[] combine(int[] first, int[] second) {
		// The result is sized by first, so second must have at least that many elements.
		int[] result = new int[first.length];

		for(int i = 0; i < first.length; ++i) {
			result[i] = FixedMath.add(first[i], second[i]);
		}

		return result;
	}

	public static void combineInPlace(int[] target, int[] other) {
		for(int i = 0; i < target.length; ++i) {
			target[i] = FixedMath.add(target[i], other[i]);
		}

	}

	public static int length(int[] vector) {
		if (vector.length != 2) {
			System.out.println("You should not getMod from a vct which islarger than 3 dim");
		}

		// Only the first two components are used.
		return FixedMath.sqrt(lengthSquared(vector[0], vector[1]));
	}

	public static int lengthSquared(int x, int y) {
		return FixedMath.square(x) + FixedMath.square(y);
	}

	public static void rotateBy(int[] vector, int cos, int sin) {
		// The copy keeps the original x, so the second formula does not read the already-rotated
		// value; this gives x' = cos·x − sin·y and y' = sin·x + cos·y.
		int[] original = copy(vector);
		vector[0] = FixedMath.multiply(cos, original[0]) - FixedMath.multiply(sin, original[1]);
		vector[1] = FixedMath.multiply(sin, original[0]) + FixedMath.multiply(cos, original[1]);
	}
}
