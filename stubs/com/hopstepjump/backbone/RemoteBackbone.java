/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The running runtime, as bound in the RMI registry under the name remotebackbone.
 */
public interface RemoteBackbone extends Remote {
	/**
	 * Returns the running part that implements the named interface, as something a
	 * remote caller can use, or null if no part implements it.
	 */
	Object getInterfaceInstance(String interfaceName) throws RemoteException;
}
