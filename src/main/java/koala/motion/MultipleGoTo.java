package koala.motion;

import java.rmi.RemoteException;

import koala.KoalaLocation;

public interface MultipleGoTo extends GoTo {
    /**
     * Adds a waypoint.
     * 
     * @param where
     * @throws java.rmi.RemoteException
     */
    public void goTo (KoalaLocation where) throws RemoteException;
    
    /**
     * Returns a count of the number of waypoints yet to be tackled.
     * 
     * @throws java.rmi.RemoteException
     */
    public int nWaypoints () throws RemoteException;
    
    /**
     * Removes the current waypoint and makes the next in the list the current waypoint if possible.
     * @throws java.rmi.RemoteException
     */
    public void removeCurrentWaypoint () throws RemoteException;
    
    /**
     * Removes all current waypoints.
     * @throws java.rmi.RemoteException
     */
    public void removeAllWaypoints () throws RemoteException;
}
