/*
 * RMI interface exposing one remote putDown call, which can throw RemoteException.
 */
package koala.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteBallPlacer extends Remote {
	
 	public void putDown () throws RemoteException;
	
}
