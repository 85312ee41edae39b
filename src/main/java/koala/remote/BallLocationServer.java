package koala.remote;

import java.rmi.RemoteException;

import koala.KoalaLocation;

/**
 * <p>Specifies behaviour for a client-server ball location server.</p>
 * 
 */

public interface BallLocationServer extends LocationServer {
	/**
	 * Provides the location of the ball being monitored.
	 * @return The KoalaLocation of the ball being monitored.
	 * @throws RemoteException
	 */
	public KoalaLocation getBallLocation() throws RemoteException;
}
