package koala.planning;

import com.hopstepjump.backbone.RemoteBackbone;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Vector;

public abstract class AbstractLocalPlanInterpreter implements LocalPlanInterpreter {

	protected boolean planDone = false;
	protected Map<String,String> peers;		// ADT for peer machines in multi-robot problems
	
	// Called by overridden evaluateProposition in subclasses if they cannot
	// determine the value locally. Determines the remote robot to ask, and uses
	// Java RMI to send the request.
	protected boolean evaluateRemoteProposition(PlanProposition prop) throws InterpreterException, RemoteException {
		System.out.println("CANNOT DETERMINE " + prop + " LOCALLY");
		// The peer is chosen by the first word of the predicate, so the map's keys are proposition
		// names and its values are peer hosts. A name with no peer fails the whole evaluation.
		String peer = peers.get(prop.predicate.elementAt(0));
		if (peer == null) {
			System.out.println("CANNOT DETERMINE " + prop + " REMOTELY");
			throw new InterpreterException("Proposition " + prop + " cannot be evaluated by peers " + peers);
		}
		System.out.println(prop + " evaluated by " + peer);
		// ONLY USE ONE PEER IN PLAN AT THE MOMENT
		try {
			RemoteBackbone remotebb = (RemoteBackbone)Naming.lookup("rmi://" + peer + "/remotebackbone");
			return ((LocalPlanInterpreter)remotebb.getInterfaceInstance("koala.planning.LocalPlanInterpreter")).evaluateProposition(prop);
		}
		catch(NotBoundException e) {
			throw new InterpreterException("Peer " + peer + " cannot be contacted.");
		}
		catch (MalformedURLException e) {
			throw new InterpreterException("Peer " + peer + " cannot be contacted.");
		}
	}

	// Executes a plan on a robot by repeatedly searching the plan for steps that
	// match, and executing actions on the resource that needs them until the DONE
	// action is executed.
	public void execute(final Plan plan) throws InterpreterException, RemoteException {
		// This is reset so that a second call to execute runs a new plan and does not exit at
		// once.
		planDone = false;
		// The plan runs on its own thread, so execute returns at once. Any failure inside the
		// thread is only printed and never reaches the caller.
		new Thread() {
			public void run() {
				try {
					// The loop ends only when a rule with a "done" action fires. If no rule
					// matches, it waits 1 s and polls again.
					while (!planDone) {
						if (!executeStep(plan))
						{
							System.out.println("... State not in plan ...");
							try {
								Thread.sleep(1000);
							}
							catch (InterruptedException e) {}
						}
					}
					System.out.println("DONE");
				}
			 	catch (Exception e) {
			 		System.out.println("FAILED " + e.getMessage());
			 	}
			}
		}.start();
	}
	
	// Execute one step of a plan, if the current condition matches even one step
	public boolean executeStep(Plan plan) throws InterpreterException, RemoteException {
		boolean stepDone = false;
		// The first rule whose condition holds wins, so the order of rules in the plan sets their
		// priority. Only one action runs per step.
		for (int i = 0; !stepDone && i < plan.size(); i++) {
			if (evaluateCondition(plan.elementAt(i).condition)) {
				System.out.println("TRUE:" + plan.elementAt(i).condition);
				Vector<String> action = plan.elementAt(i).action;
				if (action.elementAt(0).equals("done")) {
					System.out.println("Done.");
					planDone = true;
				}
				else {
					performAction(action);
				}
				stepDone = true;
			}
		}
		return stepDone;
	}

	// Test a condition against the current state of the robot
	public boolean evaluateCondition(PlanCondition cond) throws InterpreterException, RemoteException {
		// Stops at the first false proposition. An empty condition is always true.
		for (PlanProposition prop : cond) {
			if (evaluateProposition(prop)) {
				System.out.println("- was true");
			}
			else {
				System.out.println("- was false");
				return false; 
			}
		}
		return true;
	}

	/**
	 * An interrupt is ignored, so the sleep may end early.
	 */
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {}
	}
}
