/*
 * Remote contract for reporting a found flag and starting a search, optionally blocking.
 */
package koala.task;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Surveyor extends Remote {
    public boolean found() throws RemoteException;
    public void search(boolean block) throws RemoteException;

}
