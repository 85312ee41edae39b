package koala.planning;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Vector;

public interface LocalPlanInterpreter extends Remote
{
	// execute a plan until it completes
	void execute(Plan plan, Map<String,String> peers) throws InterpreterException, RemoteException;
	
	// return true if the proposition is true at the current position in the plan
	boolean evaluateProposition(PlanProposition prop) throws InterpreterException, RemoteException;
	
	// execute the given action
	void performAction(Vector<String> action) throws InterpreterException, RemoteException;
}
