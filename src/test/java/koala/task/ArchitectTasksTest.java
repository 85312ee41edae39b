/*
 * Starts one robot on its base stratum for the whole class. Each test has the architect build an
 * architecture for a koala.task class and start that task with parameters. All runs send events to
 * one shared EventQueue, so next skips the ArchitectureCompleteEvents each run adds. Positions are
 * checked against the location server's view of the robot. Tests run in name order because they
 * share the robot's pose.
 */
package koala.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.geom.Ellipse2D;
import java.io.Serializable;
import java.rmi.Naming;

import koala.KoalaLocation;
import koala.KoreCamera;
import koala.KoreFrame;
import koala.RobotStandIn;
import koala.remote.LocationServer;
import koala.remote.RemoteArchitect;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tasks that runArchitecture("koala.task.X") puts on the architect's task port, started with
 * startTask(params), on a robot that starts at (1000, 1000) facing +x. FollowReconTask leaves a
 * GoToTask driving, so it comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ArchitectTasksTest {
	private static RobotStandIn robot;
	private static RemoteArchitect architect;
	private static LocationServer sky;
	private static EventQueue events;

	@BeforeClass
	public static void startRobot() throws Exception {
		robot = new RobotStandIn("start 1000 1000 0\n");
		architect = robot.startBaseStratum();
		sky = (LocationServer) Naming.lookup("rmi://locator.example/location");
		events = new EventQueue();
		// Added once, so events from every test queue here in order.
		architect.addListener(events);
	}

	/** A task's thread starts once: from the base stratum, runArchitecture makes a new task. */
	@Before
	public void runBase() throws Exception {
		architect.runStratum("base.Robot.run");
	}

	/** The next event but the ArchitectureCompleteEvents of each run. */
	private static KoalaTaskEvent next(int seconds) throws InterruptedException {
		KoalaTaskEvent event;
		// Each poll waits up to the given seconds. A timeout returns null, which is not an
		// instance, so the loop ends and null is returned.
		while ((event = events.next(seconds)) instanceof ArchitectureCompleteEvent) {}
		return event;
	}

	@Test(timeout = 30000)
	public void a_goToTaskReachesAPlaceAndAPoint() throws Exception {
		architect.runArchitecture("koala.task.GoToTask");
		architect.startTask(new Serializable[] { "ball" }); // (1500, 800), reached within 300 mm
		assertTrue(next(10) instanceof AchievedGoalEvent);
		assertTrue(sky.isNear(sky.getRobotLocation(true), "ball"));

		// Back to the base stratum before the second runArchitecture, so that a new GoToTask is
		// made.
		architect.runStratum("base.Robot.run");
		architect.runArchitecture("koala.task.GoToTask");
		KoalaLocation at = sky.getRobotLocation(true);
		// A point 600 mm straight ahead: from (1000, 1000) at heading 0 it is (1600, 1000). The
		// int cast truncates each offset.
		int x = at.x + (int) (600 * Math.cos(Math.toRadians(at.heading)));
		int y = at.y + (int) (600 * Math.sin(Math.toRadians(at.heading)));
		architect.startTask(new Serializable[] { x, y });
		assertTrue(next(10) instanceof AchievedGoalEvent);
		at = sky.getRobotLocation(true);
		// Within 150 on each axis; the message shows where the robot stopped.
		assertTrue(at.toString(), Math.abs(at.x - x) < 150 && Math.abs(at.y - y) < 150);
	}

	@Test(timeout = 30000)
	public void a2_goToTaskFailsWithNoPlaceOrNoSkyCamera() throws Exception {
		architect.runArchitecture("koala.task.GoToTask");
		// A place name with no location fails at once.
		architect.startTask(new Serializable[] { "nowhere" });
		assertTrue(next(5) instanceof FailedEvent);

		architect.runStratum("base.Robot.run");
		// Set only while the architecture is built, so that GoToTask finds no sky camera there. It
		// is cleared straight after, so later runs find the sky camera again.
		System.setProperty("centralControl", "nowhere.example");
		architect.runArchitecture("koala.task.GoToTask");
		System.clearProperty("centralControl");
		architect.startTask(new Serializable[] { 1500, 800 });
		assertTrue(next(5) instanceof FailedEvent);
	}

	@Test(timeout = 10000)
	public void b_randomSearchTaskStopsAtTheOtherRobot() throws Exception {
		architect.runArchitecture("koala.task.RandomSearchTask");
		architect.startTask(new Serializable[0]);
		// After 700 ms the search drives straight at 30 on both wheels.
		Thread.sleep(700);
		assertEquals(30, architect.getLeftMotorSpeed());
		assertEquals(30, architect.getRightMotorSpeed());
		KoalaLocation at = sky.getRobotLocation(true);
		// The other robot is put at this robot's own position, and the search stops both wheels.
		robot.setReadings("other " + at.x + " " + at.y + " 0\n");
		Thread.sleep(700);
		assertEquals(0, architect.getLeftMotorSpeed());
		assertEquals(0, architect.getRightMotorSpeed());
	}

	@Test(timeout = 10000)
	public void c_visualFollowingTaskSteersToTheRedSpot() throws Exception {
		KoreFrame.write(0, 0xff0000, new Ellipse2D.Double(460, 100, 40, 40));
		architect.runArchitecture("koala.task.VisualFollowingTask");
		architect.startTask(new Serializable[0]);
		Thread.sleep(500);
		// the spot at (480, 120): 120 / 6 + 160 / 16 and 120 / 6 - 160 / 16
		assertEquals(30, architect.getLeftMotorSpeed());
		assertEquals(10, architect.getRightMotorSpeed());
		// Stopped so that it does not keep steering after the test.
		architect.stopTask("koala.task.VisualFollowingTask");
	}

	@Test(timeout = 10000)
	public void d_watchTaskPansTheCameraToTheRedSpot() throws Exception {
		KoreFrame.write(0, 0xff0000, new Ellipse2D.Double(460, 100, 40, 40));
		architect.runArchitecture("koala.task.WatchTask");
		architect.startTask(new Serializable[0]);
		Thread.sleep(500);
		architect.stopTask("koala.task.WatchTask");
		// Gives the last look time to finish before the camera is read.
		Thread.sleep(300);
		// each look at (480, 120) pans by (480 - 176) / 352.0 * 20 = 17.3 and tilts by (120 - 144) / 288.0 * 16 = -1.3
		KoreCamera camera = KoreCamera.getInstance();
		assertTrue(camera.getPanMotorPosition() > 0);
		// Each look lands as whole steps of 17 and -1. After n looks the pan is 17n and the tilt
		// -n, whatever n the 500 ms allowed.
		assertEquals(-17 * camera.getTiltMotorPosition(), camera.getPanMotorPosition());
	}

	@Test(timeout = 10000)
	public void e_followReconTaskFollowsThenReportsAPhoto() throws Exception {
		KoreFrame.write(0, 0xff0000, new Ellipse2D.Double(460, 100, 40, 40));
		robot.setReadings("other 2800 2300 0\n");
		architect.runArchitecture("koala.task.FollowReconTask");
		architect.startTask(new Serializable[0]);
		Thread.sleep(1500);
		// After 1.5 s at least one wheel is turning, so the robot is following.
		assertTrue(architect.getLeftMotorSpeed() != 0 || architect.getRightMotorSpeed() != 0);
		try {
			// The same task object is started again, this time with "photo".
			architect.startTask(new Serializable[] { "photo" });
			fail("started the task's thread twice");
		} catch (IllegalThreadStateException e) {
			// initialise took and reported the photo before the thread was started again
		}
		// The failed start already queued the photo, so one second is enough.
		KoalaTaskEvent photo = next(1);
		assertTrue(photo instanceof PhotoTakenEvent);
		// Row 120, column 480 of the 640-wide image is the red spot's centre.
		assertEquals(0xff0000, ((PhotoTakenEvent) photo).image[120 * 640 + 480]);
	}
}
