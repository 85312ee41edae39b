package koala.planning;

import com.hopstepjump.backbone.RemoteBackbone;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.Vector;

import koala.KoalaLocation;
import koala.motion.GoTo;
import koala.remote.LocationServer;
import koala.task.Surveyor;

public class KoalaPlanInterpreter extends AbstractLocalPlanInterpreter {

	// RMI proxy that forwards remote calls to the local instance
	public class RemoteProxy extends UnicastRemoteObject implements LocalPlanInterpreter {
		public RemoteProxy() throws RemoteException { }
		public void execute(Plan plan, Map<String,String> peers) throws InterpreterException, RemoteException {
			KoalaPlanInterpreter.this.execute(plan, peers);
		}
		public boolean evaluateProposition(PlanProposition prop) throws InterpreterException, RemoteException {
			return KoalaPlanInterpreter.this.evaluateProposition(prop);
		}
		public void performAction(Vector<String> action) throws InterpreterException, RemoteException {
			KoalaPlanInterpreter.this.performAction(action);
		}
	}

	// State that must be maintained while executing a plan on Koala.
	// This only remembers the trace in case the plan fails.
	private Vector<String> actionTrace = new Vector<String>();

	// Accessor for Koala's local backbone, used to obtain handles to the components.
	private RemoteBackbone localBackbone;

	// Used to access locations for navigation.
	private LocationServer locator;

	// State that must be maintained while executing a plan on Koala.
	// This tracks which robot we are in a multi-koala task, and if
	// it's hunting for a depot, whether it foundDepot or not, and if
	// it's got a load of bricks with it.
	private boolean iAmRed;
	private volatile boolean foundDepot = false;
	private volatile boolean loaded = false;
	/**
	 * All three flags are volatile because the search thread writes them while the plan thread
	 * reads them.
	 */
	private volatile boolean searching = false;

	// Executes a plan on a Koala (remember it might be running on several!!).
	public void execute(Plan plan, Map<String,String> peers) throws InterpreterException, RemoteException {
		this.peers = peers;
		try {
			// If robotColour is missing, the NullPointerException is caught here and iAmRed keeps
			// its earlier value, which starts as false.
			iAmRed = System.getProperty("robotColour").equals("red");
		}
		catch (Exception e) {
			System.err.println("KoalaPlanInterpreter: Missing robotColour parameter");
		}
		try {
			localBackbone = (RemoteBackbone)Naming.lookup("remotebackbone");
		}
		catch (Exception e) {
			System.err.println("KoalaPlanInterpreter: CANNOT GET LOCAL BACKBONE");
			throw new InterpreterException("Cannot get the local backbone: " + e.getMessage());
		}
		if (localBackbone != null)
		{
			// The LocationServer is fetched up front only when the plan tests at_loc1. Goto
			// actions fetch it lazily if it is still null.
			if (plan.containsProposition("at_loc1"))
				locator = (LocationServer)localBackbone.getInterfaceInstance("koala.remote.LocationServer");
			execute(plan);
		}
	}

	// Render a plan condition true or false based on evaluating it locally against
	// this robot/koala. If the values cannot be evaluated locally, call the method
	// in the parent class with the remote machine name set.
	public boolean evaluateProposition(PlanProposition prop) throws InterpreterException, RemoteException {
		System.out.println(prop);
		if (prop.operator.equals("=")) {
			String proposition = prop.predicate.elementAt(0);
			if (proposition.equals("found_depot"))
				return foundDepot == prop.value.equals("1");
			else if (proposition.equals("at_loc1")) {
				// at_loc1 depends on locator having been fetched in execute. iAmRed picks which
				// robot's position is read.
				KoalaLocation current = locator.getRobotLocation(iAmRed);
				return locator.isNear(current, "loc1") == prop.value.equals("1");
			}
			else if (proposition.equals("koala1_loaded"))
				return prop.value.equals("1") == loaded;
			else if (proposition.equals("searching"))
				return prop.value.equals("1") == searching;
			else
				return evaluateRemoteProposition(prop);
		}
		throw new InterpreterException("Proposition " + prop + " cannot be evaluated here.");
	}

	// Translates an action from the action vector into an executable callable on the
	// relevant local resource, and executes it. Currently files it into a catch all
	// that means that all remote actions are unknown.
	public void performAction(Vector<String> action) throws InterpreterException, RemoteException {
		System.out.println("ACTION:" + action);
		String firstWord = action.elementAt(0);
		actionTrace.add(firstWord);
		if (firstWord.equals("find_depot")) {
			System.out.println("Trying to find the depot");
			final Surveyor surveyor = (Surveyor)localBackbone.getInterfaceInstance("koala.task.Surveyor");
			// This is set before the thread starts, so the next poll sees the search as running.
			searching = true;
			new Thread() {
				public void run() {
					try {
						surveyor.search(true);
						// The result is stored before searching is cleared, so a poll that sees
						// searching false also reads the final foundDepot.
						foundDepot = surveyor.found();
						searching = false;
					}
					catch (Exception e) {
						e.printStackTrace();
						componentFailure("find_depot", e);
					}
				}
			}.start();
			// This blocks the plan thread for 10 s while the search goes on in the background.
			sleep(10000);
		}
		else if (firstWord.length() > 18 && firstWord.substring(0, 18).equals("start_koala1_goto_")) {
			System.out.println("Moving");
			String target = firstWord.substring(18);
			System.out.println(" Target: " + target);
			if (locator == null) // asked for by at_loc1 only
				locator = (LocationServer)localBackbone.getInterfaceInstance("koala.remote.LocationServer");
			KoalaLocation targetLoc = locator.getLocation(target);
			// An unknown location throws before any motion starts.
			if (targetLoc == null)
				throw new InterpreterException(target + " is not a known location.");
			try {
				// goTo runs on the plan thread and takes the name, not targetLoc. A false return
				// is treated as a component failure and exits the JVM.
				if (!((GoTo)localBackbone.getInterfaceInstance("koala.motion.GoTo")).goTo(target))
					componentFailure(firstWord, null);
			}
			catch (Exception e) {
				e.printStackTrace();
				componentFailure(firstWord, e);
			}
		}
		else
			throw new InterpreterException("Action " + firstWord + " cannot be executed here.");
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
		System.exit(-1);
	}
}
