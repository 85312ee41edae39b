/*
 * Adapts the Katana arm to the RobotArm interface by forwarding each call, with its arguments and
 * result, to the object returned by KatanaArm.getInstance() at construction. No state of its own
 * is kept, and the arm's declared exceptions propagate unchanged to the caller.
 */
package koala.remote;

import koala.KatanaArm;
import koala.KatanaCommsException;
import koala.KatanaLocation;
import koala.KatanaOutOfRangeException;
import koala.KoalaSensorReading;
import koala.RobotArm;

/**
 * <p>A proxy stub to the Katana robot arm control software for use in
 * the Backbone architectural modelling and implementation language.</p>
 * 
 */

public class BackboneArm implements RobotArm {
	/**
	 * Set once in the constructor and never reassigned; whether several BackboneArm objects share
	 * one arm depends only on what getInstance returns.
	 */
	private KatanaArm arm;

	public BackboneArm() {
		arm = KatanaArm.getInstance();
	}

	// pass through to the arm
	
	public void calibrate() {
		arm.calibrate();
	};

	public void closeGripper() {
		arm.closeGripper();
	};

	public int getGripperPosition() throws KatanaCommsException {
		return arm.getGripperPosition();
	};

	public KatanaLocation getLocation() {
		return arm.getLocation();
	};

	public double getMaximumSpeed() {
		return arm.getMaximumSpeed();
	};

	public int getMotorPosition(int motorId) {
		return arm.getMotorPosition(motorId);
	};

	public boolean gripperClosed() {
		return arm.gripperClosed();
	};

	public boolean grippingSomething() {
		return arm.grippingSomething();
	};

	/**
	 * Declares out-of-range and communication failures, unlike moveToWithoutBlocking below, which
	 * passes the same location through without any checked exception.
	 */
	public void moveTo(KatanaLocation wrt) throws KatanaOutOfRangeException, KatanaCommsException {
		arm.moveTo(wrt);
	};

	public void moveToRestingPosition() {
		arm.moveToRestingPosition();
	};

	public void moveToWithoutBlocking(KatanaLocation wrt) {
		arm.moveToWithoutBlocking(wrt);
	};

	public void openGripper() {
		arm.openGripper();
	};

	public boolean pickUp() {
		return arm.pickUp();
	};

	public KoalaSensorReading readForceSensors() {
		return arm.readForceSensors();
	};

	public KoalaSensorReading readProximitySensors() {
		return arm.readProximitySensors();
	};

	public KoalaSensorReading readSensors() {
		return arm.readSensors();
	};

	public void rotateMotorTo(int motorId, int angle) throws KatanaOutOfRangeException {
		arm.rotateMotorTo(motorId, angle);
	};

	public void rotateWristTo(int angle) throws KatanaOutOfRangeException {
		arm.rotateWristTo(angle);
	};

	public void setMaximumSpeed(double speed) {
		arm.setMaximumSpeed(speed);
	};

	public void unblock() {
		arm.unblock();
	};
}
