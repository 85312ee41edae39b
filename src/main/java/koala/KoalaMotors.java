/*
 * Declares the wheel calls of a two-wheeled robot. KoalaMotorController implements them by passing
 * each call unchanged to the motors it wraps, so code that drives the wheels can take either one.
 */
package koala;

/**
 * The motors of a Koala robot: its two wheels.
 */
public interface KoalaMotors {
	
	public int setSpeed(int left, int right);
	public int moveForward(double distance);
	public int rotate(double angle);
	public int setMotorPosition(int motor, int position);
	public int getLeftMotorSpeed();
	public int getRightMotorSpeed();
	public int getLeftMotorPosition();
	public int getRightMotorPosition();
	public int getLeftMotorCurrent();
	public int getRightMotorCurrent();
	public boolean leftMotorError();
	public boolean rightMotorError();
}
