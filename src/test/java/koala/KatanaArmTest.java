package koala;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The arm's pick-up-and-throw path, as KatanaArm's main takes it, on the jkatana stand-in.
 */
public class KatanaArmTest {
	
	@Test
	public void picksUpThrowsAndStaysInReach() throws Exception {
		KatanaArm arm = KatanaArm.getInstance();
		arm.moveToRestingPosition();
		assertTrue(arm.pickUp());
		assertTrue(arm.gripperClosed());
		arm.moveToWithoutBlocking(KatanaArm.TOP);
		arm.openGripper();
		assertFalse(arm.pickUp()); // the ball was let go at the top
		try {
			// A point 600 above the origin lies beyond the arm's reach, so moveTo must throw
			// rather than move.
			arm.moveTo(new KatanaLocation(0, 0, 600));
			fail("moved out of reach");
		} catch (KatanaOutOfRangeException e) {
		}
	}
}
