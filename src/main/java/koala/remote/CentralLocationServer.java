package koala.remote;

import java.rmi.RemoteException;

/**
 * <p>Specifies behaviour for a central location server.</p>
 * 
 */

public interface CentralLocationServer extends LocationServer {
	/**
	 * Register a location server so this central server knows where to look each time it is asked for a location.
	 * @param s The LocationServer object
	 * @param xOffset Origin x coordinate, as seen by the central server
	 * @param yOffset Origin y coordinate, as seen by the central server
	 * @throws RemoteException
	 */
	public void register(LocationServer s, int xOffset, int yOffset) throws RemoteException;	
	
	/**
	 * Deregister an existing connection to the server.
	 * @param s The LocationServer object
	 * @throws RemoteException
	 */
	public void deregister(LocationServer s) throws RemoteException;	
		
}
