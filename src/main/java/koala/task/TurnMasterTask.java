/*
 * Polls this robot's wheel speeds every 100 ms until halted and copies them to a second robot over
 * RMI, but only while the two speeds have opposite signs; otherwise it sends zero speeds.
 */
package koala.task;

import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import koala.Koala;
import koala.remote.RemoteKoala;

/**
 * Passes this robot's turning movements on to the other robot, which is
 * stopped whenever this robot is not turning on the spot.
 * 
 */

public class TurnMasterTask extends KoalaTask {
	RemoteKoala slave;

	public TurnMasterTask(Koala robot) {
		super(robot);
	}

	public TurnMasterTask() {}

	@Override
	public void initialise(Object[] parameters) throws IllegalArgumentException {
	}

	@Override
	public void run() {
		try {
			// The other robot's RMI name is fixed.
			slave = (RemoteKoala)Naming.lookup("//robot1.example/control");
			while(running) {
				int lspeed = motors.getLeftMotorSpeed();
				int rspeed = motors.getRightMotorSpeed();
				if((lspeed > 0 && rspeed < 0) || (lspeed < 0 && rspeed > 0)) {
					slave.setSpeed(lspeed, rspeed);
				} else {
					slave.setSpeed(0, 0);
				}
				Thread.sleep(100);
			}
			// Stops the other robot when the loop ends. Any failure clears running, and remote and
			// lookup errors are also reported as a NetworkFailedEvent.
			slave.setSpeed(0, 0);
		} catch(RemoteException re) {
			running = false;
			eventHappened(new NetworkFailedEvent(this, "robot1.example", re.getClass().getName()));
		} catch(NotBoundException nbe) {
			running = false;
			eventHappened(new NetworkFailedEvent(this, "robot1.example", nbe.getClass().getName()));
		} catch(Exception ie) {
			running = false;
			System.err.println("TurnMaster: " + ie.getMessage());
		}
	}
}
