package koala.planning;

import com.hopstepjump.backbone.RemoteBackbone;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.Vector;

import koala.remote.RemoteBallGrabber;

public class ArmPlanInterpreter extends AbstractLocalPlanInterpreter {

	// RMI proxy that forwards remote calls to the local instance
	public class RemoteProxy extends UnicastRemoteObject implements LocalPlanInterpreter {
		public RemoteProxy() throws RemoteException { }
		public void execute(Plan plan, Map<String,String> peers) throws InterpreterException, RemoteException {
			ArmPlanInterpreter.this.execute(plan, peers);
		}
		public boolean evaluateProposition(PlanProposition prop) throws InterpreterException, RemoteException {
			return ArmPlanInterpreter.this.evaluateProposition(prop);
		}
		public void performAction(Vector<String> action) throws InterpreterException, RemoteException {
			ArmPlanInterpreter.this.performAction(action);
		}
	}

	// State that must be maintained while executing a plan on the arm.
	// This only remembers the trace in case the plan fails.
	private Vector<String> actionTrace = new Vector<String>();

	// Accessor for Koala's local backbone, used to obtain handles to the components.
	private RemoteBackbone localBackbone;

	// State that must be maintained while executing a plan on the arm.
	// This tracks which job is currently running, and the success/failure of activities.
	private volatile boolean unloading;
	/**
	 * These flags are volatile because the unload thread writes them while the plan thread polls
	 * them.
	 */
	private volatile boolean ballAtDepot;

	public void execute(Plan plan, Map<String,String> peers) throws InterpreterException, RemoteException {
		// Peers must be set before execute(plan) starts the plan thread, because remote evaluation
		// reads them there.
		this.peers = peers;
		try {
			// A bare name resolves against the RMI registry on the local host.
			localBackbone = (RemoteBackbone)Naming.lookup("remotebackbone");
		}
		catch (Exception e) {
			System.err.println("ArmPlanInterpreter: CANNOT GET LOCAL BACKBONE");
			throw new InterpreterException("Cannot get the local backbone: " + e.getMessage());
		}
		if (localBackbone != null)
			execute(plan);
	}

	// Render a plan condition true or false based on evaluating it locally against
	// this robot. If the values cannot be evaluated locally, call the method in the
	// parent class with the remote machine name set.
	public boolean evaluateProposition(PlanProposition prop) throws InterpreterException, RemoteException {
		System.out.println(prop);
		if (prop.operator.equals("=")) {
			String proposition = prop.predicate.elementAt(0);
			// The value "1" means true and any other value means false. The proposition holds when
			// the flag matches it.
			if (proposition.equals("ball_at_depot"))
				return ballAtDepot == prop.value.equals("1");
			else if (proposition.equals("unloading"))
				return prop.value.equals("1") == unloading;
			else
				return evaluateRemoteProposition(prop);
		}
		// Only the "=" operator is understood. Any other operator throws, even for remote
		// propositions.
		throw new InterpreterException("Proposition " + prop + " cannot be evaluated here.");
	}

	// Translates an action from the action vector into an executable callable on the
	// relevant local resource, and executes it. Currently files it into a catch all
	// that means that all remote actions are unknown.
	public void performAction(final Vector<String> action) throws InterpreterException, RemoteException {
		System.out.println("ACTION:" + action);
		String actionName = action.elementAt(0);
		// The action is recorded before dispatch, so failed and unknown actions still appear in
		// the failure dump.
		actionTrace.add(actionName);
		if (actionName.equals("unload")) {
			System.out.println("Trying to unload");
			final RemoteBallGrabber grabber = (RemoteBallGrabber)localBackbone.getInterfaceInstance("koala.remote.RemoteBallGrabber");
			// This is set before the thread starts, so the next poll already sees unloading as
			// true.
			unloading = true;
			new Thread() {
				public void run() {
					try {
						grabber.searchAndPickup();
						// ballAtDepot is set before unloading is cleared, so a poll that sees
						// unloading false also sees the ball at the depot.
						ballAtDepot = true;
						unloading = false;
					}
					catch (Exception e) {
						e.printStackTrace();
						componentFailure("unload", e);
					}
				}
			}.start();
			// This blocks the plan thread for 10 s while the pickup goes on in the background.
			sleep(10000);
		}
		else
			throw new InterpreterException("Action " + actionName + " cannot be executed here.");
	}

	// Called when a component (i.e. resource) breaks down. Tells the user that the
	// job failed, and dumps the lists of actions that were performed in order to
	// complete the job.
	private void componentFailure(String action, Exception e) {
		if (e == null)
			System.out.println("FAILED (component failure on action " + action + ")");
		else
			System.out.println("FAILED (component failure on action " + action + ", " + e.getClass().getName() + ")");
		for (String trace : actionTrace)
			System.out.println("       " + trace);
		// This ends the whole JVM, including the RMI proxy, and not just this plan.
		System.exit(-1);
	}
}
