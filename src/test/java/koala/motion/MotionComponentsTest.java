/*
 * Starts one robot process and the base stratum once for the whole class. Before each test it
 * reruns the base stratum, and the test builds one component through the architect. Outcomes are
 * read from the wheel speeds, the sky camera's location, the robot's log or the component itself.
 * The tests run in name order because they share the robot, its readings file and the camera frame
 * file, and several of them write readings or frames that later tests overwrite or clear.
 * Components that are neither remote nor serializable are reached in-process through the parts of
 * the Backbone runtime.
 */
package koala.motion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hopstepjump.backbone.Backbone;
import com.hopstepjump.backbone.RemoteBackbone;
import com.hopstepjump.backbone.constructor.RuntimePart;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.RemoteException;

import koala.Koala;
import koala.KoalaCamera;
import koala.KoalaLocation;
import koala.KoalaMotorController;
import koala.KoalaVector;
import koala.KoreFrame;
import koala.RobotStandIn;
import koala.extension.Laser;
import koala.remote.LocationServer;
import koala.remote.RemoteArchitect;
import koala.task.Surveyor;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The motion components, each built by KoalaArchitect.runArchitecture from the base stratum, on a
 * robot that starts at (300, 1250) facing the left edge of the arena.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MotionComponentsTest {
	/**
	 * These fields are shared by all tests: the robot process and its readings file outlive each
	 * test.
	 */
	private static RobotStandIn robot;
	private static RemoteArchitect architect;
	private static RemoteBackbone backbone;
	/**
	 * The location service that the tests use to check where the robot actually is.
	 */
	private static LocationServer sky;

	@BeforeClass
	public static void startRobot() throws Exception {
		// The readings text places the robot at (300, 1250) with heading 180, and the constructor
		// returns once the robot answers.
		robot = new RobotStandIn("start 300 1250 180\n");
		architect = robot.startBaseStratum();
		// The backbone and the sky camera are looked up by name once the base stratum is bound.
		backbone = (RemoteBackbone) Naming.lookup("rmi://koala-host.example/remotebackbone");
		sky = (LocationServer) Naming.lookup("rmi://locator.example/location");
	}

	/** Each test builds its architecture afresh: the base stratum stops the previous one's components. */
	@Before
	public void runBase() throws Exception {
		architect.runStratum("base.Robot.run");
	}

	private static boolean moving() throws RemoteException {
		// True while either wheel has a non-zero speed, so a robot turning on the spot counts as
		// moving.
		return architect.getLeftMotorSpeed() != 0 || architect.getRightMotorSpeed() != 0;
	}

	/** The running component of the given type, for those that are neither remote nor serializable. */
	private static Object part(Class<?> type) {
		// Scans the parts of the local runtime and returns the first whose instance has the given
		// type. It returns null when no such part is running, so a caller's method call on the
		// result would then throw NullPointerException.
		for (RuntimePart part : Backbone.getRuntime().getParts())
			if (type.isInstance(part.getRelatedInstance())) return part.getRelatedInstance();
		return null;
	}

	@Test(timeout = 10000)
	public void a_worldEdgeAvoiderTurnsAwayFromTheLeftEdge() throws Exception {
		architect.runArchitecture("koala.motion.WorldEdgeAvoider");
		Thread.sleep(1000);
		// A left wheel slower than the right turns the robot counter-clockwise, so its heading
		// grows past the starting 180.
		assertTrue(architect.getLeftMotorSpeed() < architect.getRightMotorSpeed());
		int heading = sky.getRobotLocation(true).heading;
		assertTrue("heading " + heading, heading > 180);
	}

	/** Made without a colour, it steers by the other robot, within 500 mm of the arena's edges. */
	@Test(timeout = 10000)
	public void a2_worldEdgeAvoiderWithoutAColourKeepsTheArenaAndItsBorder() throws Exception {
		// robotColour is cleared only while the avoider is constructed, so that avoider has no
		// colour; the property is restored at once for later tests.
		System.clearProperty("robotColour");
		WorldEdgeAvoider avoider = new WorldEdgeAvoider();
		System.setProperty("robotColour", "red");
		// The other robot at y 200 is within 500 mm of the bottom edge, so the avoider steers.
		robot.setReadings("other 1500 200 0\n");
		assertTrue(avoider.getDirection().magnitude() > 0);
		robot.setReadings("other 1500 1800 0\n"); // 700 mm below the top edge
		assertEquals(0, avoider.getDirection().magnitude(), 0);
		// Empties the readings file, so later tests see none of these entries.
		robot.setReadings("");
	}

	@Test(timeout = 10000)
	public void b_multipleGoToQueuesAndDropsWaypoints() throws Exception {
		architect.runArchitecture("koala.motion.MultipleGoTo");
		MultipleGoTo goTo = (MultipleGoTo) backbone.getInterfaceInstance("koala.motion.MultipleGoTo");
		goTo.goTo(new KoalaLocation(5000, 5000)); // out of the sky camera's sight: not queued
		// A named place is accepted and queued, unlike the location before it.
		assertTrue(goTo.goTo("loc1"));
		goTo.goTo(new KoalaLocation(1000, 1000));
		// Only loc1 and (1000, 1000) are counted, which shows that the out-of-sight location was
		// never queued.
		assertEquals(2, goTo.nWaypoints());
		Thread.sleep(1500);
		assertTrue(moving());
		// Removing the current waypoint leaves one. Removing all leaves none, and 1.5 s later the
		// wheels must have stopped.
		goTo.removeCurrentWaypoint();
		assertEquals(1, goTo.nWaypoints());
		goTo.removeAllWaypoints();
		assertEquals(0, goTo.nWaypoints());
		Thread.sleep(1500);
		assertFalse(moving());
	}

	/** The waypoints removed while the sky camera is asked where the robot is, as by another client. */
	@Test(timeout = 10000)
	public void b2_multipleGoToGoesOnAfterItsWaypointsAreRemovedMeanwhile() throws Exception {
		// Built by hand, not through the architect, so that its locator can be a proxy.
		final MultiGoToTask goTo = new MultiGoToTask();
		final boolean[] removing = { true };
		// The first getRobotLocation call empties the waypoint queue from inside the task's own
		// lookup. Every call, including that one, is then forwarded to the sky camera.
		goTo.locator = (LocationServer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { LocationServer.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getRobotLocation") && removing[0]) {
						goTo.removeAllWaypoints();
						removing[0] = false;
					}
					return method.invoke(sky, args);
				});
		goTo.controller = new VectorMotionController();
		goTo.startComponent();
		goTo.goTo(new KoalaLocation(1000, 1000));
		while (removing[0]) Thread.sleep(50);
		goTo.goTo(new KoalaLocation(1500, 1500));
		Thread.sleep(1500);
		// A non-zero direction toward the new waypoint shows that the task kept running after its
		// queue was emptied during a lookup.
		assertTrue(goTo.getDirection().magnitude() > 0);
		goTo.stopComponent();
	}

	/** A GoToTask made with a place's name, before its locator is given, looks the place up when it runs. */
	@Test(timeout = 10000)
	public void b3_goToTaskMadeWithAPlaceNameHeadsThere() throws Exception {
		GoToTask goTo = new GoToTask("loc1");
		goTo.controller = new VectorMotionController();
		goTo.locator = sky;
		goTo.start();
		Thread.sleep(1000);
		// After a second, a non-zero direction shows that the name was resolved into a target.
		assertTrue(goTo.getDirection().magnitude() > 0);
		goTo.halt(false);
	}

	@Test(timeout = 20000)
	public void c_eachSearchPatternStartsTheRobot() throws Exception {
		for (String pattern : new String[] { "Random", "ZigZag", "Circular" }) {
			// Each pattern gets a fresh base stratum, so only one search pattern runs at a time.
			architect.runStratum("base.Robot.run");
			// Poses are compared as their text, so any change in x, y or heading counts as the
			// robot having started.
			String before = sky.getRobotLocation(true).toString();
			architect.runArchitecture("koala.motion." + pattern + "SearchPattern");
			Thread.sleep(1000);
			assertFalse(pattern, before.equals(sky.getRobotLocation(true).toString()));
		}
	}

	@Test(timeout = 10000)
	public void c2_circularSearchPatternStopsWithNoSearchStarted() throws Exception {
		CircularSearchPattern pattern = new CircularSearchPattern();
		pattern.controller = new VectorMotionController();
		// Stopping a search that was never started must return without throwing; the timeout
		// catches a hang.
		pattern.stopSearch();
	}

	@Test(timeout = 10000)
	public void d_obstacleAvoiderTurnsAwayFromTheFrontLeft() throws Exception {
		robot.setReadings("proximity 0 0 0 400 0 0 0 0 0 0 0 0 0 0 0 0\n");
		architect.runArchitecture("koala.motion.ObstacleAvoider");
		Thread.sleep(600);
		// away from 45 degrees left is 225 degrees, -135: 30 and 30 - 135 * 30 / 120
		assertEquals(30, architect.getLeftMotorSpeed());
		// In integer arithmetic 135 × 30 / 120 is 4050 / 120, which truncates to 33, so the right
		// wheel gets 30 − 33 = −3.
		assertEquals(-3, architect.getRightMotorSpeed());
		robot.setReadings("");
	}

	@Test(timeout = 10000)
	public void e_staticObstacleAvoiderLeavesTheObstacleOfTheMap() throws Exception {
		architect.runArchitecture("koala.motion.StaticObstacleAvoider");
		KoalaLocation at = sky.getRobotLocation(true);
		// Places the obstacle 50 mm ahead along the current heading; the casts truncate toward
		// zero.
		KoalaLocation obstacle = new KoalaLocation(at.x + (int) (50 * Math.cos(Math.toRadians(at.heading))),
				at.y + (int) (50 * Math.sin(Math.toRadians(at.heading))));
		((Map) part(Map.class)).addLocation(obstacle); // radius 100
		Thread.sleep(3000);
		// After 3 s the robot must be at least the obstacle's radius away from it, and stopped.
		assertTrue(obstacle.getVectorTo(sky.getRobotLocation(true)).magnitude() >= 100);
		assertFalse(moving());
	}

	@Test(timeout = 10000)
	public void f_lineFollowerSteersToTheDarkLine() throws Exception {
		// A dark vertical band over columns 60..99 on an otherwise white frame.
		KoreFrame.write(0xffffff, 0, new Rectangle(60, 0, 40, 480));
		architect.runArchitecture("koala.motion.LineFollower");
		((LineFollower) backbone.getInterfaceInstance("koala.motion.LineFollower")).startLineFollowing();
		Thread.sleep(1000);
		// 240 * 40 dark pixels on the left of its view, none on the right: (9600 - 0) / 213 = 45 degrees
		assertEquals(30 - 45 * 30 / 120, architect.getLeftMotorSpeed());
		assertEquals(30, architect.getRightMotorSpeed());
	}

	@Test(timeout = 10000)
	public void g_doorLocatorSearchesUntilTheRedDoor() throws Exception {
		// A black frame, so no door is in view and findDoor keeps searching.
		KoreFrame.write(0, 0, null);
		architect.runArchitecture("koala.motion.DoorLocator");
		final DoorLocator locator = (DoorLocator) backbone.getInterfaceInstance("koala.motion.DoorLocator");
		// findDoor blocks, so it runs on its own thread and the test watches whether that thread
		// is still alive.
		Thread search = new Thread() {
			public void run() {
				try {
					locator.findDoor(new KoalaLocation(2000, 1500), new KoalaVector(1, 0));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
		search.start();
		Thread.sleep(1500);
		assertTrue(search.isAlive());
		assertTrue(moving());
		// A red 200 × 200 square, 40000 pixels, far above the camera's minimum blob size of 200.
		KoreFrame.write(0, 0xff0000, new Rectangle(220, 140, 200, 200));
		search.join(3000);
		assertFalse(search.isAlive());
		// Finding the door must leave no MultipleGoTo waypoints queued.
		assertEquals(0, ((MultipleGoTo) backbone.getInterfaceInstance("koala.motion.MultipleGoTo")).nWaypoints());
	}

	@Test(timeout = 10000)
	public void h_surveyorFindsTheRedBall() throws Exception {
		KoreFrame.write(0, 0, null);
		architect.runArchitecture("koala.task.Surveyor");
		Surveyor surveyor = (Surveyor) backbone.getInterfaceInstance("koala.task.Surveyor");
		// With false the call returns at once, and the test watches the search while the robot
		// moves.
		surveyor.search(false);
		Thread.sleep(1000);
		assertFalse(surveyor.found());
		assertTrue(moving());
		// A red disc of diameter 160 centred at (200, 300).
		KoreFrame.write(0, 0xff0000, new Ellipse2D.Double(120, 220, 160, 160));
		Thread.sleep(2000);
		// Within 2 s the surveyor must report the ball and stop the wheels.
		assertTrue(surveyor.found());
		assertFalse(moving());
	}

	@Test(timeout = 10000)
	public void h2_blockingSurveyorSearchEndsWhenStopped() throws Exception {
		KoreFrame.write(0, 0, null);
		architect.runArchitecture("koala.task.Surveyor");
		final Surveyor surveyor = (Surveyor) backbone.getInterfaceInstance("koala.task.Surveyor");
		// search(true) blocks, so it runs on its own thread, and the stratum rerun below must
		// release it.
		Thread search = new Thread() {
			public void run() {
				try {
					surveyor.search(true);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
		search.start();
		Thread.sleep(1000);
		architect.runStratum("base.Robot.run"); // stops the surveyor
		search.join(3000);
		assertFalse(search.isAlive());
	}

	@Test(timeout = 10000)
	public void i_laserSetsDigitalOutputEleven() throws Exception {
		architect.runArchitecture("koala.extension.Laser");
		((Laser) part(Laser.class)).turnOn();
		// The robot process logs each digital output write, so the log shows whether channel 11
		// was set and later cleared.
		assertTrue(new String(Files.readAllBytes(robot.log.toPath())).contains("digital output 11 = 1"));
		architect.runStratum("base.Robot.run"); // stopping it turns the laser off
		assertTrue(new String(Files.readAllBytes(robot.log.toPath())).contains("digital output 11 = 0"));
	}

	@Test(timeout = 10000)
	public void j_skyCameraKeepsALocationFor250Milliseconds() throws Exception {
		architect.runArchitecture("koala.remote.LocationServer");
		LocationServer camera = (LocationServer) backbone.getInterfaceInstance("koala.remote.LocationServer");
		architect.setSpeed(30, 30);
		KoalaLocation first = camera.getRobotLocation(true);
		Thread.sleep(100);
		// Read 100 ms after the first, so the same pose must come back even though the wheels run
		// at 30.
		KoalaLocation cached = camera.getRobotLocation(true);
		Thread.sleep(300);
		// Read 400 ms after the first, past the cache window, so the pose must have changed.
		KoalaLocation later = camera.getRobotLocation(true);
		architect.setSpeed(0, 0);
		assertEquals(first.toString(), cached.toString());
		assertFalse(first.toString().equals(later.toString()));
		// The other robot is read at x 2000 and then moved to 2500 after 300 ms. The read of this
		// robot in between must not make the next read of the other robot return the older value.
		robot.setReadings("other 2000 1000 0\n");
		camera.getRobotLocation(false);
		Thread.sleep(300);
		robot.setReadings("other 2500 1000 0\n");
		camera.getRobotLocation(true);
		assertEquals(2500, camera.getRobotLocation(false).x); // not the other robot's location of 300 ms before
		robot.setReadings("");
	}

	@Test(timeout = 10000)
	public void k_longRangeAvoidanceMixedAsBallFetchTaskDoes() throws Exception {
		Koala koala = Koala.getInstance();
		VectorMotionController controller = new VectorMotionController();
		controller.motors = new KoalaMotorController(koala);
		LRObstacleAvoider avoider = new LRObstacleAvoider();
		avoider.sensors = koala;
		controller.registerMotionSource(avoider, 5);
		// A lambda serves as a motion source that always heads straight ahead, with weight 1
		// against the avoider's 5.
		controller.registerMotionSource(() -> new KoalaVector(1, 0), 1);
		robot.setReadings("longrange 200 0 0 400\n"); // front left and right side
		// ((-1, 1) / sqrt 2 * 5 + (1, 0)) / 2
		KoalaVector mixed = controller.getCurrentDirection();
		// That is about −1.27 for x and about 1.77 for y.
		assertEquals((1 - 5 / Math.sqrt(2)) / 2, mixed.x, 1e-9);
		assertEquals(5 / Math.sqrt(2) / 2, mixed.y, 1e-9);
		robot.setReadings("");
	}

	/** Halted while it looks at a red spot, the task steers no more. */
	@Test(timeout = 10000)
	public void l_visualFollowingTaskStopsSteeringWhenHalted() throws Exception {
		final VisualFollowingTask task = new VisualFollowingTask();
		final int[] frame = new int[640 * 480];
		// The first 50 rows are red in their first 50 columns, making a 50 × 50 red square at the
		// top left on black.
		for (int i = 0; i < 50 * 640; i++) frame[i] = i % 640 < 50 ? 0xff0000 : 0;
		task.camera = new KoalaCamera() {
			public int[] getImage() {
				// Halts the task before returning the frame, so the red square is only seen after
				// the halt.
				task.halt();
				return frame;
			}
			public Point getSpotPosition(Color color) { return null; }
			public Point getSpotPosition(Color color, int[] image) { return null; }
		};
		task.start();
		// Waits up to 2 s for the task thread to end; its direction must then be zero.
		task.join(2000);
		assertEquals(0, task.getDirection().magnitude(), 0);
	}
}
