package lib.pn.android.core.util;

import java.security.SecureRandom;

/**
 * This class is used to generate a random number for the given range
 * 
 */
public class Random {

	/**
	 * A seed of zero means no seed has been set, so each generator keeps its own system-supplied
	 * randomness.
	 */
	private static long seed = 0;

	private Random() {

	}

	/**
	 * Set the seed value
	 * @param newSeed The new seed value
	 */
	public static void setSeed(long newSeed) {
		Random.seed = newSeed;
	}

	/**
	 * Return a random non-negative integer within the inclusive range between parameter 'lowerBound' and 'upperBound'
	 */
	public static int rand(int lowerBound, int upperBound) {

		SecureRandom secureRandom = new SecureRandom();

		if (seed == 0) {
			secureRandom.generateSeed(20);
		} else {
			// On SecureRandom, setSeed adds to the existing seed rather than replacing it, so the
			// same seed does not repeat a sequence.
			secureRandom.setSeed(seed);
		}

		if (lowerBound > upperBound) {
			throw new RuntimeException("The lowerBound value is greater the upperBound value");
		}
		if (lowerBound < 0 || upperBound < 0) {
			throw new RuntimeException("Parameters must be positive integer");
		}
		// For bounds 3 and 7, nextInt(5) yields 0 to 4, giving 3 to 7 inclusive. Equal bounds
		// always return that bound. The full range 0 to Integer.MAX_VALUE has no int size, so any
		// non-negative int is taken.
		if (upperBound - lowerBound == Integer.MAX_VALUE) {
			return secureRandom.nextInt() & Integer.MAX_VALUE;
		}
		return lowerBound + secureRandom.nextInt(upperBound - lowerBound + 1);
	}

	/**
	 * Return a random non-negative integer
	 */
	public static int rand() {
		SecureRandom secureRandom = new SecureRandom();

		if (seed == 0) {
			secureRandom.generateSeed(20);
		} else {
			secureRandom.setSeed(seed);
		}

		// nextInt excludes its bound, so results run from 0 to Integer.MAX_VALUE - 2.
		return secureRandom.nextInt(Integer.MAX_VALUE - 1);
	}

}
