/*
 * Remote interface for locating robots and named places: a robot's position chosen by a colour
 * flag, whether a location is visible, the four corner locations, and name-based nearness and
 * membership checks, each callable over RMI.
 */
package koala.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

import koala.KoalaLocation;

public interface LocationServer extends Remote {

	/**
	 * red is true for the red robot and false for the green one.
	 */
	public abstract KoalaLocation getRobotLocation(boolean red) throws RemoteException;

	public abstract boolean canSee(KoalaLocation loc) throws RemoteException;

	public abstract KoalaLocation getTopLeft() throws RemoteException;

	public abstract KoalaLocation getTopRight() throws RemoteException;

	public abstract KoalaLocation getBottomLeft() throws RemoteException;

	public abstract KoalaLocation getBottomRight() throws RemoteException;

	public abstract boolean isNear(KoalaLocation loc, String locationName) throws RemoteException;

	public abstract boolean robotInLocation(String colour, String location) throws RemoteException;

	public abstract KoalaLocation getLocation(String locationName) throws RemoteException;

}
