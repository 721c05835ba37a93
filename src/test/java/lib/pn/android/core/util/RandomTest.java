/*
 * Checks that the static Random helper returns values inside an inclusive range, with or without a
 * seed, and that it rejects reversed or negative bounds.
 */
package lib.pn.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class RandomTest {
	/**
	 * setSeed changes static state, so it is reset after each test to keep the seeded test from
	 * affecting the others.
	 */
	@After
	public void clearSeed() {
		Random.setSeed(0);
	}

	private static void assertRange(int lower, int upper) {
		for (int i = 0; i < 200; i++) {
			int r = Random.rand(lower, upper);
			assertTrue(r + " outside " + lower + ".." + upper, r >= lower && r <= upper);
		}
		assertTrue(Random.rand() >= 0);
	}

	@Test
	public void randStaysInTheInclusiveRange() {
		assertRange(3, 7);
		// Equal bounds are allowed and can only yield that one value.
		assertEquals(5, Random.rand(5, 5));
	}

	@Test
	public void badBoundsAreRefused() {
		assertThrows(RuntimeException.class, () -> Random.rand(8, 2));
		assertThrows(RuntimeException.class, () -> Random.rand(-3, 2));
	}

	@Test
	public void seededRandStaysInRange() {
		Random.setSeed(12345L);
		assertRange(0, 9);
	}
}
