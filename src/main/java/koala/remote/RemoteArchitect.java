/*
 * Adds stratum queries, parameterised task starts, and runs of a stratum or an architecture to the
 * remote robot interface; the runs may throw ArchitectureException.
 */
package koala.remote;

import java.io.Serializable;
import java.rmi.RemoteException;

public interface RemoteArchitect extends RemoteKoala {
    public String getCurrentStratum () throws RemoteException;
    public void startTask (Serializable[] params) throws RemoteException;
	public void runStratum (String stratumName) throws RemoteException, ArchitectureException;
	public void runArchitecture (String requirement) throws RemoteException, ArchitectureException;
}
