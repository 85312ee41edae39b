/*
 * Declares the operations of an arm on the Koala: gripper control, sensor readings, speed limits,
 * and moves to KatanaLocation positions in mm. BallGrabber relies only on pickUp and throws
 * IllegalStateException when it returns false.
 */
package koala;

/**
 * A robot arm mounted on the Koala, such as the KatanaArm.
 */
public interface RobotArm {
	
	public void calibrate();
	public void openGripper();
	public void closeGripper();
	public int getGripperPosition() throws KatanaCommsException;
	public boolean gripperClosed();
	public boolean grippingSomething();
	public KoalaSensorReading readSensors();
	public KoalaSensorReading readForceSensors();
	public KoalaSensorReading readProximitySensors();
	public double getMaximumSpeed();
	public void setMaximumSpeed(double maximumSpeed);
	public int getMotorPosition(int motor);
	public KatanaLocation getLocation();
	/**
	 * Callers must handle the range and communication failures that this blocking move declares;
	 * moveToWithoutBlocking declares neither.
	 */
	public void moveTo(KatanaLocation where) throws KatanaOutOfRangeException, KatanaCommsException;
	public void moveToWithoutBlocking(KatanaLocation where);
	public void rotateWristTo(int angle) throws KatanaOutOfRangeException;
	public void rotateMotorTo(int motor, int angle) throws KatanaOutOfRangeException;
	public void moveToRestingPosition();
	public void unblock();
	public boolean pickUp();
}
