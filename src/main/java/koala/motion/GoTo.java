package koala.motion;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface for sending the robot to a named location.
 */

public interface GoTo extends Remote {

    public boolean goTo(String name) throws RemoteException;

}
