package koala.motion;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Represents an algorithm to search the immediate vacinity for a specific object.
 *
 */
public interface SearchPattern extends Remote {
    
    /**
     * Searches about randomly for an object.
     * @throws java.rmi.RemoteException
     */
    public void startSearch () throws RemoteException;
    
    /**
     * Stops the search.
     * @throws java.rmi.RemoteException
     */
    public void stopSearch () throws RemoteException;
}
