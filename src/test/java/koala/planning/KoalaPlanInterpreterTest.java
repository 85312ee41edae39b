/*
 * Starts the robot's planning stratum and runs plans on its LocalPlanInterpreter, which it fetches
 * through the remote backbone. Before that, the test places the robot at (1000, 1000) and draws a
 * red ball into the camera frame. Each assert reads the next DONE or FAILED line printed after
 * Plans was created. Failing plans come first, so their outcomes are read before the long run.
 */
package koala.planning;

import static koala.planning.Plans.plan;
import static koala.planning.Plans.rule;
import static org.junit.Assert.assertEquals;

import com.hopstepjump.backbone.Backbone;
import com.hopstepjump.backbone.RemoteBackbone;

import java.awt.geom.Ellipse2D;
import java.rmi.Naming;
import java.util.HashMap;

import koala.KoreFrame;
import koala.RobotStandIn;

import org.junit.Test;

/**
 * A planner executing plans on the robot's planning stratum.
 */
public class KoalaPlanInterpreterTest {

	@Test(timeout = 90000)
	public void findsTheDepotDrivesToLoc1AndIsDone() throws Exception {
		KoreFrame.write(0, 0xff0000, new Ellipse2D.Double(240, 160, 160, 160)); // a red ball in the camera's view
		new RobotStandIn("start 1000 1000 0\n");
		// Made before Backbone.main, so that the stratum's output is captured.
		Plans printed = new Plans();
		Backbone.main(new String[] { "planning.Robot.run" });
		RemoteBackbone backbone = (RemoteBackbone) Naming.lookup("rmi://koala-host.example/remotebackbone");
		LocalPlanInterpreter robot = (LocalPlanInterpreter) backbone.getInterfaceInstance("koala.planning.LocalPlanInterpreter");

		robot.execute(plan(rule("dance")), new HashMap<String, String>());
		assertEquals("FAILED Action dance cannot be executed here.", printed.outcome(5));
		robot.execute(plan(rule("start_koala1_goto_nowhere")), new HashMap<String, String>()); // asks no at_loc1
		assertEquals("FAILED nowhere is not a known location.", printed.outcome(5));
		// An at_loc1 condition leads to the same message, so the unknown location is reported
		// either way.
		robot.execute(plan(rule("start_koala1_goto_nowhere", "at_loc1=0")), new HashMap<String, String>());
		assertEquals("FAILED nowhere is not a known location.", printed.outcome(5));

		// Searches until the depot is found, drives to loc1, then is done there while unloaded; 80
		// s covers the search and the drive.
		robot.execute(plan(rule("find_depot", "found_depot=0", "searching=0"),
				rule("start_koala1_goto_loc1", "found_depot=1", "at_loc1=0"),
				rule("done", "found_depot=1", "at_loc1=1", "koala1_loaded=0")), new HashMap<String, String>());
		assertEquals("DONE", printed.outcome(80));
	}
}
