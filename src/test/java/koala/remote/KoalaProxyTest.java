/*
 * Serves a simulated robot over RMI through KoalaProxy and checks that remote calls reach its
 * sensors, motors, tasks and camera. The class-wide RobotStandIn is given each reading that a
 * getter is later checked against. The second test starts the proxy with no port and checks that
 * the camera is served along with the same robot data.
 */
package koala.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.rmi.Naming;

import koala.KoreFrame;
import koala.RobotStandIn;
import koala.task.AchievedGoalEvent;
import koala.task.EventQueue;
import koala.task.MacroTask;

import org.junit.BeforeClass;
import org.junit.Test;

public class KoalaProxyTest {
	private static RobotStandIn robot;

	@BeforeClass
	public static void startRobot() throws Exception {
		// Sixteen proximity values; the last one, 9, is read back as rightSensors[7].
		robot = new RobotStandIn("version 4 2\nbattery 7000\ncurrent 400\nproximity 5 0 0 0 0 0 0 0 0 0 0 0 0 0 0 9\n"
				+ "longrange 10 20 30 40\nmotorerror 1 0\ndigital 1 3\n");
	}

	@Test
	public void servesTheRobotAndRunsItsTasks() throws Exception {
		KoalaProxy.main(new String[] { robot.port });
		RemoteKoala koala = (RemoteKoala) Naming.lookup("rmi://koala-host.example/control");

		assertEquals("OS revision 4 Protocol 2", koala.getSoftwareVersion());
		// Charge times 60 over current: 7000 * 60 / 400 = 1050.
		assertEquals(7000 * 60 / 400, koala.getBatteryTimeLeft());
		assertEquals(9, koala.readProximitySensors().rightSensors[7]);
		// The left-side reading is the second longrange value.
		assertEquals(20, koala.readLeftSideLRSensor());
		assertEquals(3, koala.readDigitalInput(1));
		assertTrue(koala.leftMotorError() && !koala.rightMotorError());
		koala.setMotorPosition(1, 500);
		assertEquals(500, koala.getRightMotorPosition());

		koala.startTask("koala.task.FollowingTask");
		// listTasks ends each running task's name with a space.
		assertEquals("koala.task.FollowingTask ", koala.listTasks());
		koala.stopTask("koala.task.FollowingTask");
		assertEquals("", koala.listTasks());

		EventQueue events = new EventQueue();
		koala.addListener(events);
		MacroTask macro = new MacroTask();
		macro.addAction(MacroTask.TURN_LEFT, 300);
		koala.startTask(macro);
		// A MacroTask of one left turn of 300 reports AchievedGoalEvent within 10 s. Afterwards it
		// is no longer listed and the left wheel is still.
		assertTrue(events.next(10) instanceof AchievedGoalEvent);
		assertEquals("", koala.listTasks());
		assertEquals(0, koala.getLeftMotorSpeed());
	}

	@Test
	public void startedWithoutAPortAlsoServesTheCamera() throws Exception {
		// No shape is drawn, so the first pixel read back is the first value, 0x010203.
		KoreFrame.write(0x010203, 0, null);
		KoalaProxy.main(new String[0]);
		RemoteKoala koala = (RemoteKoala) Naming.lookup("rmi://koala-host.example/control");

		int[] image = koala.getCameraImage();
		assertEquals(640 * 480, image.length);
		assertEquals(0x010203, image[0]);
		koala.setCameraSpeed(5, 5);
		koala.setCameraMotorPosition(-200, 30);
		// A pan of -200 stops at -170 and reports blocked, while the tilt of 30 is reached
		// unblocked.
		assertEquals(-170, koala.getPanMotorPosition());
		assertEquals(30, koala.getTiltMotorPosition());
		assertTrue(koala.isPanMotorBlocked());
		assertFalse(koala.isTiltMotorBlocked());
		assertEquals("OS revision 4 Protocol 2", koala.getSoftwareVersion());
	}
}
