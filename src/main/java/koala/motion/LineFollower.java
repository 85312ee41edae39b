/*
 * RMI remote interface for starting and stopping line following; calls may throw RemoteException.
 */
package koala.motion;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface LineFollower extends Remote{

  public void startLineFollowing() throws RemoteException;

  public void stopLineFollowing() throws RemoteException;


}
