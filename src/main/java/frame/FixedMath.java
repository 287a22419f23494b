/*
 * Fixed-point arithmetic on int values with 12 fraction bits, so 4096 stands for 1.0. multiply and
 * divide take the sign out, scale the operands down until products fit in 31 bits, and then
 * restore the 12-bit scale. toInt rounds to the nearest integer.
 */
package frame;

public abstract class FixedMath {
    private static int fracBits = 12;
    private static int one;
    private static int pi;
    private static int[] expTable;
    private static int fracMask = 4095;

    /**
     * half is 0.5, computed as 5 divided by 10 in fixed point: the divisor 40960 has no fraction
     * bits, so divide returns 20480 / 10 = 2048. For example, 6144 (1.5) gives (6144 + 2048) >> 12
     * = 2, and -6144 gives -((2048 + 6144) >> 12) = -2.
     */
    public static int toInt(int fixed) {
        int value;
        int sign = 0;
        int half = 5;
        half <<= fracBits;
        int divisor = 10;
        half = divide(half, divisor <<= fracBits);
        if ((value = fixed) < 0) {
            sign = 1;
        }
        // A negative value is rounded as its magnitude, since the shift floors toward minus infinity.
        if (sign != 0) {
            return -(half - value >> fracBits);
        }
        return value + half >> fracBits;
    }

    public static int fromInt(int value) {
        return value << fracBits;
    }

    private static int max(int a, int b) {
        return a >= b ? a : b;
    }

    /**
     * An operand with no fraction bits is a whole number and is multiplied directly; for example,
     * 3.0 times 1.5 is 3 * 6144 = 18432, which is 4.5.
     */
    public static int multiply(int a, int b) {
        int shift = fracBits;
        int mask = fracMask;
        if ((a & mask) == 0) {
            int aInt = a >> shift;
            return aInt * b;
        }
        if ((b & mask) == 0) {
            int bInt = b >> shift;
            return a * bInt;
        }
        boolean negative = a < 0 && b > 0 || a > 0 && b < 0;
        if (a < 0) {
            a = -a;
        }
        if (b < 0) {
            b = -b;
        }
        // drop precision until the operands fit
        while (max(a, b) >= 1 << 31 - shift) {
            a >>= 1;
            b >>= 1;
            --shift;
            mask >>= 1;
        }
        int aInt = a >> shift;
        int bInt = b >> shift;
        int aFrac = a & mask;
        int bFrac = b & mask;
        int aHigh = a & ~mask;
        int bHigh = b & ~mask;
        // Adds the whole-by-whole, fraction-by-fraction and two mixed partial products at the
        // reduced shift. The final shift then puts back the fraction bits dropped by the loop.
        int result = aInt * bInt << shift;
        result += aFrac * bFrac >> shift;
        result += aHigh * bFrac >> shift;
        result += aFrac * bHigh >> shift;
        result <<= fracBits - shift;
        // A negative sum means the 32-bit result wrapped around.
        if (result < 0) {
            throw new ArithmeticException("mul Overflow");
        }
        return negative ? -result : result;
    }

    public static int divide(int a, int b) {
        int shift = fracBits;
        if (b == one) {
            return a;
        }
        // A whole-number divisor divides directly; for example, 1.5 / 2.0 is 6144 / 2 = 3072,
        // which is 0.75. A zero divisor also takes this branch and throws.
        if ((b & fracMask) == 0) {
            if (b >> shift == 0) {
                throw new ArithmeticException("div by zero");
            }
            return a / (b >> shift);
        }
        boolean negative = a < 0 && b > 0 || a > 0 && b < 0;
        if (a < 0) {
            a = -a;
        }
        if (b < 0) {
            b = -b;
        }
        while (max(a, b) >= 1 << 31 - shift) {
            a >>= 1;
            b >>= 1;
            --shift;
        }
        // The numerator is pre-scaled by shift so the quotient keeps shift fraction bits.
        int result = a << shift;
        result /= b;
        result <<= fracBits - shift;
        return negative ? -result : result;
    }

    public static int add(int a, int b) {
        return a + b;
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static int square(int value) {
        return FixedMath.multiply(value, value);
    }

    public static int sqrt(int value) {
        int temp;
        int root;
        int i;
        if (value < 0) {
            System.out.println("MathFP Error: Bad Input");
            throw new ArithmeticException("Bad Input");
        }
        if (value == 0) {
            return 0;
        }
        int numIterations = 16;
        // Newton iteration
        root = value + one >> 1;
        for (i = 0; i < numIterations; ++i) {
            temp = FixedMath.divide(value, root);
            root = root + temp >> 1;
        }
        if (root < 0) {
            System.out.println("MathFP Error: Overflow");
            throw new ArithmeticException("sqrt Overflow");
        }
        return root;
    }

    static {
        one = 4096;
        pi = 12868;
        expTable = new int[]{one, 11134, 30266, 82270, 223636};
    }
}
