/*
 * RMI interface exposing one remote searchAndPickup call, which can throw RemoteException.
 */
package koala.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteBallGrabber extends Remote {

	public void searchAndPickup () throws RemoteException;
}
