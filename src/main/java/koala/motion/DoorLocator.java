package koala.motion;

import java.rmi.Remote;
import java.rmi.RemoteException;

import koala.KoalaLocation;
import koala.KoalaVector;

/**
 * RMI Interface to the door locating mechanism.  
 */

public interface DoorLocator extends Remote {

    /**
     * Find out what kind of door this is and whether robot should go
     * through this appertuning
     * @param kl  Location of door as given by the skycam (for early abort)
     * @param kv  Normal vector for this door in skycam coordinates.
     */

    void findDoor(KoalaLocation kl, KoalaVector kv) throws RemoteException;
}
