/*
 * Checks vector directions and normalisation, and the turn a located robot needs to face a place.
 */
package koala;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The geometry the motion code steers by.
 */
public class KoalaLocationTest {

	@Test
	public void vectorsPointCounterClockwiseFromXAndAZeroVectorStaysZero() {
		assertEquals(90, new KoalaVector(0, 2).direction());
		// atan2 gives −45 here, and adding 360 before the modulo turns it into 315.
		assertEquals(315, new KoalaVector(1, -1).direction());
		assertEquals(0, KoalaVector.createFromMagAndDir(3, -360).direction());
		KoalaVector zero = new KoalaVector(0, 0);
		zero.normalise();
		assertEquals(0, zero.magnitude(), 0);
		KoalaVector v = new KoalaVector(3, 4).add(new KoalaVector(3, 4));
		v.normalise();
		assertEquals(1, v.magnitude(), 1e-9);
	}

	@Test
	public void rotationToAPlaceIsTheShorterTurnUnlessTheHeadingIsUnknown() {
		KoalaLocation here = new KoalaLocation(0, 0, 350);
		// Facing 350, a place at direction 90 gives 90 − 350 = −260, which is brought into range
		// as 100.
		assertEquals(100, here.getRotationTo(new KoalaLocation(0, 10)));
		assertEquals(-80, here.getRotationTo(new KoalaLocation(0, -10)));
		// A turn of exactly 180 is kept, not changed into −180.
		assertEquals(180, new KoalaLocation(0, 0, 0).getRotationTo(new KoalaLocation(-10, 0)));
		assertEquals(999, new KoalaLocation(0, 0).getRotationTo(new KoalaLocation(10, 10)));
	}
}
