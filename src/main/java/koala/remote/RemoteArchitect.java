package koala.remote;

import java.io.Serializable;
import java.rmi.RemoteException;

public interface RemoteArchitect extends RemoteKoala {
    public String getCurrentStratum () throws RemoteException;
    public void startTask (Serializable[] task) throws RemoteException;
	public void runStratum (String stratumName) throws RemoteException, ArchitectureException;
	public void runArchitecture (String archFileName) throws RemoteException, ArchitectureException;
}
