/*
 * Drives the simulated Koala and reads its pose back through VirtualSkyCamera. In the
 * com.cyberbotics.webots Controller, distance sensors read 0 and the pose advances in real time.
 * Motion is checked against the sky camera's fixes taken before and after. The arena test checks
 * which places the camera can see and which count as near loc1.
 */
package koala.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import koala.KoalaLocation;
import koala.task.WallFollowingTask;

import org.junit.Test;

/**
 * The simulated Koala and the virtual sky camera, under the Webots stand-in.
 */
public class VirtualKoalaTest {

	@Test
	public void tasksAndCommandsMoveTheSimulatedRobot() throws Exception {
		Koala koala = Koala.getInstance();
		VirtualSkyCamera sky = new VirtualSkyCamera();
		KoalaLocation start = sky.getRobotLocation(true);

		WallFollowingTask task = new WallFollowingTask();
		task.setRobot(koala, koala, null);
		// The distance sensors see nothing, so wall following drives straight.
		task.start();
		Thread.sleep(1000);
		task.halt();
		task.join();
		KoalaLocation moved = sky.getRobotLocation(true);
		assertTrue(moved.x > start.x + 10);
		// The robot moved more than 10 along x, and y is unchanged to within 1.
		assertEquals(start.y, moved.y, 1);

		koala.rotate(90);
		KoalaLocation turned = sky.getRobotLocation(true);
		// Adding 360 before the modulo keeps the change in 0 to 359 when the heading wraps.
		assertEquals(90, (turned.heading - moved.heading + 360) % 360, 10);
		koala.moveForward(300);
		KoalaLocation ahead = sky.getRobotLocation(true);
		double a = Math.toRadians(turned.heading);
		// The displacement projected onto the turned heading should be the 300 asked for, give or
		// take 40.
		assertEquals(300, (ahead.x - turned.x) * Math.cos(a) + (ahead.y - turned.y) * Math.sin(a), 40);
		try {
			koala.getBatteryCharge();
			fail("the simulation has no battery");
		} catch (UnsupportedOperationException e) {
		}
	}

	@Test
	public void skyCameraKnowsTheArena() throws Exception {
		VirtualSkyCamera sky = new VirtualSkyCamera();
		assertTrue(sky.canSee(new KoalaLocation(1500, 1200)));
		assertFalse(sky.canSee(new KoalaLocation(3500, 1200)));
		assertEquals(2000, sky.getLocation("loc1").x);
		assertTrue(sky.isNear(new KoalaLocation(2100, 1600), "loc1"));
		// (2400, 1500) is 400 from loc1's x of 2000, which is not near.
		assertFalse(sky.isNear(new KoalaLocation(2400, 1500), "loc1"));
		assertFalse(sky.robotInLocation("koala-host.example", "loc1"));
	}
}
