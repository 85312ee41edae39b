package koala.task;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface KoalaTaskListener extends Remote {

	  /** Called whenever an observed task reports an event.

	      @param   event     the event reported by the task. */
	
	void eventHappened(KoalaTaskEvent event) throws RemoteException;
}
