package frame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Fixed point to whole pixels, which every position drawn on screen goes through. */
public class FixedMathTest {
	@Test
	public void toIntRoundsHalfAwayFromZeroOnBothSides() {
		assertEquals(2, FixedMath.toInt(6144));
		assertEquals(1, FixedMath.toInt(5734));
		assertEquals(-1, FixedMath.toInt(-4096));
		assertEquals(-1, FixedMath.toInt(-5734));
		assertEquals(-2, FixedMath.toInt(-6144));
	}
}
