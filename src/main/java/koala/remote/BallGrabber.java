package koala.remote;

import com.hopstepjump.backbone.api.req;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import koala.RobotArm;

/**
 * <p>Picks up the ball in front of the robot with the arm.</p>
 * 
 */

public class BallGrabber implements RemoteBallGrabber {
	@req("arm") public transient RobotArm arm;

	public class RemoteProxy extends UnicastRemoteObject implements RemoteBallGrabber {
		public RemoteProxy() throws RemoteException {
		}

		public void searchAndPickup() throws RemoteException {
			BallGrabber.this.searchAndPickup();
		}
	}

	/**
	 * Picks up the ball with the arm.
	 * @throws IllegalStateException if the arm holds nothing then.
	 */
	public void searchAndPickup() throws RemoteException {
		if (!arm.pickUp()) {
			throw new IllegalStateException("The arm holds nothing.");
		}
	}
}
