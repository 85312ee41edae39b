package koala.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.rmi.Naming;

import koala.Koala;
import koala.KoalaLocation;
import koala.RobotStandIn;
import koala.extension.KoalaLaser;
import koala.remote.KoalaProxy;
import koala.remote.RemoteKoala;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tasks that steer by the sky camera, on a robot that starts at (1000, 1000) facing +x.
 * BallFetchTask's motion controller keeps running after it, so its tests come last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocatedTasksTest {
	private static RobotStandIn robot;

	@BeforeClass
	public static void startRobot() throws Exception {
		robot = new RobotStandIn("start 1000 1000 0\nother 2000 1000 0\n");
	}

	@Test
	public void a_advancedFollowingDrivesToTheOtherRobotUntilNear() throws Exception {
		// Only this test starts the proxy. The BallFetchTask tests drive Koala.getInstance()
		// directly.
		KoalaProxy.main(new String[] { robot.port });
		RemoteKoala koala = (RemoteKoala) Naming.lookup("rmi://koala-host.example/control");
		EventQueue events = new EventQueue();
		koala.addListener(events);
		koala.startTask("koala.task.AdvancedFollowingTask");
		Thread.sleep(1000);
		assertEquals(30, koala.getLeftMotorSpeed());
		assertEquals(30, koala.getRightMotorSpeed());
		// The other robot moves to (1300, 1000), 300 mm ahead of the start, close enough for the
		// task to report its goal.
		robot.setReadings("other 1300 1000 0\n");
		assertTrue(events.next(3) instanceof AchievedGoalEvent);
		// Gives the task time to stop the motors after reporting the goal.
		Thread.sleep(400);
		assertEquals(0, koala.getLeftMotorSpeed());
	}

	@Test
	public void b_ballFetchTurnsRightTowardsThePointBehindTheBall() throws Exception {
		new KoalaLaser(Koala.getInstance()).setState(true); // the stand-in logs "digital output 11 = 1"
		BallFetchTask task = new BallFetchTask(new KoalaLocation(50, 2430));
		task.start();
		Thread.sleep(1500);
		task.halt();
		assertEquals(30, Koala.getInstance().getLeftMotorSpeed());
		assertTrue(Koala.getInstance().getRightMotorSpeed() < 30);
	}

	/** A robot of another colour steers by the other robot, here 1000 mm behind the ball with no heading. */
	@Test(timeout = 10000)
	public void c_ballFetchTurnsByNoUnknownHeading() throws Exception {
		robot.setReadings("other 2165 53 999\n");
		// The colour is set only while the task is constructed, so BallFetchTask must read it
		// there. It is set back to red for anything that runs later.
		System.setProperty("robotColour", "yellow");
		BallFetchTask task = new BallFetchTask(new KoalaLocation(50, 2430));
		System.setProperty("robotColour", "red");
		task.start();
		Thread.sleep(1500);
		task.halt();
		// -15 and 15 would be a turn on the spot. The test asserts the task does not do that.
		assertFalse(Koala.getInstance().getLeftMotorSpeed() == -15 && Koala.getInstance().getRightMotorSpeed() == 15);
	}
}
