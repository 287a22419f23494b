/*
 * Classifies integer score codes by range and maps prize codes 10 to 19 to a tier.
 */
package unnamed;

public final class Checks {
	public static boolean isBonusScore(final int value) {
		return value >= 10;
	}

	public static boolean isNormalScore(final int value) {
		return value >= 0 && value < 10;
	}

	public static boolean isPrizeScore(final int value) {
		return value >= 10 && value < 20;
	}

	/**
	 * Values outside 10 to 19 print a message and return -1; 12 gives 2, 19 gives 3, the rest give
	 * 4.
	 */
	public static int getPrizeTier(final int value) {
		if (!isPrizeScore(value)) {
			System.out.println("Error: prize hasn't score.");
		}
		int tier = -1;
		switch (value) {
			case 10:
			case 11:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18: {
				tier = 4;
				break;
			}
			case 12: {
				tier = 2;
				break;
			}
			case 19: {
				tier = 3;
				break;
			}
		}
		return tier;
	}

	public static boolean isLowScore(final int value) {
		return value < 1000;
	}
}
