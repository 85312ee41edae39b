/*
 * Runs the arm's stratum in the Backbone runtime and checks that a robot-side plan interpreter can
 * evaluate the arm's proposition only once a peer is named for it. Each assert reads the next DONE
 * or FAILED line. Plans.outcome moves past every line it has read, so the three asserts see the
 * three outcomes in order.
 */
package koala.planning;

import static koala.planning.Plans.plan;
import static koala.planning.Plans.rule;
import static org.junit.Assert.assertEquals;

import com.hopstepjump.backbone.Backbone;
import com.hopstepjump.backbone.RemoteBackbone;

import java.rmi.Naming;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * A planner executing a plan on the arm's stratum, and the robot asking the arm, its peer, about
 * what it cannot tell itself.
 */
public class ArmPlanInterpreterTest {

	@Test(timeout = 60000)
	public void unloadsTheBallAndAnswersItsPeer() throws Exception {
		// Made before Backbone starts, so that everything the interpreters print passes through
		// it.
		Plans printed = new Plans();
		Backbone.main(new String[] { "arm.Robot.run" });
		RemoteBackbone backbone = (RemoteBackbone) Naming.lookup("rmi://koala-host.example/remotebackbone");
		LocalPlanInterpreter arm = (LocalPlanInterpreter) backbone.getInterfaceInstance("koala.planning.LocalPlanInterpreter");
		LocalPlanInterpreter robot = new KoalaPlanInterpreter();
		Plan waitForTheBall = plan(rule("done", "ball_at_depot=1"));

		robot.execute(waitForTheBall, new HashMap<String, String>());
		// The rule's condition is printed in prefix form, and the empty peer map as {}.
		assertEquals("FAILED Proposition (= ball_at_depot 1) cannot be evaluated by peers {}", printed.outcome(5));

		arm.execute(plan(rule("unload", "ball_at_depot=0", "unloading=0"), rule("done", "ball_at_depot=1")),
				new HashMap<String, String>());
		// The arm's plan unloads while the ball is not at the depot, and reports DONE once it is.
		assertEquals("DONE", printed.outcome(30));

		Map<String, String> peers = new HashMap<String, String>();
		peers.put("ball_at_depot", "localhost"); // the arm, through rmi://localhost/remotebackbone
		robot.execute(waitForTheBall, peers);
		assertEquals("DONE", printed.outcome(10));
	}
}
