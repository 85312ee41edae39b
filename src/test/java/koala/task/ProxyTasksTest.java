/*
 * Runs tasks by name through one KoalaProxy on one simulated robot. Each test sets the sensor
 * readings before a start and reads the wheel speeds about 600 ms later. After each test every
 * listed task is stopped and the robot gets 700 ms to settle, so a task left running cannot change
 * the speeds the next test reads. Each start adds its own EventQueue listener.
 */
package koala.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.rmi.Naming;

import koala.Koala;
import koala.RobotStandIn;
import koala.remote.KoalaProxy;
import koala.remote.RemoteKoala;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tasks started by name through KoalaProxy, as a user starts them, one after the other on one robot.
 */
public class ProxyTasksTest {
	private static RobotStandIn robot;
	private static RemoteKoala koala;

	@BeforeClass
	public static void startServer() throws Exception {
		robot = new RobotStandIn("");
		KoalaProxy.main(new String[] { robot.port });
		koala = (RemoteKoala) Naming.lookup("rmi://koala-host.example/control");
	}

	@After
	public void stopTasks() throws Exception {
		// listTasks separates names with spaces. With no task running, split yields one empty
		// name.
		for (String task : koala.listTasks().split(" ")) koala.stopTask(task);
		Thread.sleep(700);
	}

	private static EventQueue start(String task, String readings) throws Exception {
		EventQueue events = new EventQueue();
		koala.addListener(events);
		robot.setReadings(readings);
		koala.startTask("koala.task." + task);
		// Gives the task time to read the sensors and set its speeds.
		Thread.sleep(600);
		return events;
	}

	private static void assertSpeeds(int left, int right) throws Exception {
		// Both speeds are compared as one string, so a failure shows both.
		assertEquals(left + " " + right, koala.getLeftMotorSpeed() + " " + koala.getRightMotorSpeed());
	}

	@Test
	public void avoidanceTurnsAwayFromAnObstacleFrontLeft() throws Exception {
		start("AvoidanceTask", "proximity 0 0 0 512 0 0 0 0 0 0 0 0 0 0 0 0\n");
		assertSpeeds(100, 0);
	}

	@Test
	public void followingSlowsForANearThingAndBacksOffFromACloserOne() throws Exception {
		start("FollowingTask", "proximity 200 0 0 0 0 0 0 0 600 0 0 0 0 0 0 0\n");
		// A thing at the first sensor slows the robot, and a closer one, 600 at the ninth, backs
		// one wheel off.
		assertSpeeds(15, -10);
	}

	@Test
	public void followingStopsTheRobotWhenInterrupted() throws Exception {
		robot.setReadings("proximity 200 0 0 0 0 0 0 0 600 0 0 0 0 0 0 0\n");
		// Built directly on the local Koala rather than through the proxy, so this test stops it
		// by interrupting it.
		FollowingTask task = new FollowingTask(Koala.getInstance());
		task.start();
		Thread.sleep(600);
		task.interrupt();
		// Waits up to one second for the thread to stop the robot.
		task.join(1000);
		assertSpeeds(0, 0);
	}

	@Test
	public void lrAvoidanceSlowsTheRightWheelForAnObstacleFrontLeft() throws Exception {
		start("LRAvoidanceTask", "longrange 100 0 0 0\n");
		assertSpeeds(100, 61);
	}

	@Test
	public void wallFollowingSteersByTheLeftSideAndReportsALostWall() throws Exception {
		EventQueue events = start("WallFollowingTask", "proximity 0 0 0 0 256 0 0 0 0 0 0 0 0 0 0 0\n");
		assertSpeeds(15, 5);
		// With no readings the wall is lost, and LostWallEvent arrives within 2 s.
		robot.setReadings("");
		assertTrue(events.next(2) instanceof LostWallEvent);
	}

	@Test
	public void wallFollowAvoidFollowsTheWallThenAvoids() throws Exception {
		start("WallFollowAvoidTask", "proximity 0 0 0 0 512 0 0 0 0 0 0 0 0 0 0 0\n");
		assertSpeeds(20, 0);
		robot.setReadings("");
		// After 2.2 s without readings, both wheels run at 100.
		Thread.sleep(2200);
		assertSpeeds(100, 100);
	}

	@Test
	public void powerMonitorReportsHighConsumption() throws Exception {
		EventQueue events = start("PowerMonitorTask", "current 1200\n");
		// The event's toString gives the consumption and the threshold.
		assertEquals("Power consumption (1200 mA) exceeded threshold (1000 mA)", events.next(2).toString());
	}

	@Test
	public void turnMasterPassesTurnsOnAndStopsTheOtherRobotOtherwise() throws Exception {
		start("TurnMasterTask", ""); // its other robot, //robot1.example/control, is this same server
		koala.setSpeed(-20, 20);
		// A turn, opposite wheel speeds, is left in effect.
		Thread.sleep(300);
		assertSpeeds(-20, 20);
		koala.setSpeed(20, 20);
		Thread.sleep(300);
		// Driving straight is replaced by a stop.
		assertSpeeds(0, 0);
		koala.setSpeed(-20, 20);
		Thread.sleep(300);
		koala.stopTask("koala.task.TurnMasterTask"); // stops the other robot's turn too
		Thread.sleep(300);
		assertSpeeds(0, 0);
	}
}
