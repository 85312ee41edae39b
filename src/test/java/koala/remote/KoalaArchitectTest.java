package koala.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hopstepjump.backbone.RemoteBackbone;

import java.rmi.Naming;

import koala.RobotStandIn;
import koala.motion.GoTo;

import org.junit.Test;

/**
 * The robot started on its base stratum in the Backbone runtime, switching to a generated
 * architecture and back.
 */
public class KoalaArchitectTest {

	@Test(timeout = 60000)
	public void runsStrataAndGeneratedArchitectures() throws Exception {
		// beside loc1, facing along it: GoTo's smooth turns circle loc1 outside a 150 mm box
		RemoteArchitect architect = new RobotStandIn("start 2400 1500 90\n").startBaseStratum();
		assertEquals("base.Robot.run", architect.getCurrentStratum());

		architect.runArchitecture("koala.motion.GoTo");
		// A generated architecture runs as the top.System.run stratum.
		assertEquals("top.System.run", architect.getCurrentStratum());
		RemoteBackbone backbone = (RemoteBackbone) Naming.lookup("rmi://koala-host.example/remotebackbone");
		assertTrue(((GoTo) backbone.getInterfaceInstance("koala.motion.GoTo")).goTo("loc1"));
		LocationServer sky = (LocationServer) Naming.lookup("rmi://locator.example/location");
		// Once goTo returns true, the robot is near loc1.
		assertTrue(sky.isNear(sky.getRobotLocation(true), "loc1"));

		try {
			// Nothing provides koala.Nothing, so generation fails with this message.
			architect.runArchitecture("koala.Nothing");
			fail("built an architecture for a requirement nothing provides");
		} catch (ArchitectureException e) {
			assertTrue(e.getMessage().startsWith("No architecture can be generated"));
		}
		try {
			architect.runStratum("nowhere.Robot.run");
			fail("ran an unknown stratum");
		} catch (ArchitectureException e) {
		}
		// Switching back to base is checked through getCurrentStratum.
		architect.runStratum("base.Robot.run");
		assertEquals("base.Robot.run", architect.getCurrentStratum());
	}
}
