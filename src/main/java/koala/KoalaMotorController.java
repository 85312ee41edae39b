package koala;

/**
 * Drives the motors of a robot on behalf of a task, passing each call on to
 * the motors given to its constructor.
 */
public class KoalaMotorController implements KoalaMotors {
	
	private final KoalaMotors motors;
	
	/**
	 * Constructor of a KoalaMotorController.
	 * @param motors The motors to drive.
	 */
	public KoalaMotorController(KoalaMotors motors) {
		this.motors = motors;
	}
	
	public int setSpeed(int left, int right) { return motors.setSpeed(left, right); }
	public int moveForward(double distance) { return motors.moveForward(distance); }
	public int rotate(double angle) { return motors.rotate(angle); }
	public int setMotorPosition(int motor, int position) { return motors.setMotorPosition(motor, position); }
	public int getLeftMotorSpeed() { return motors.getLeftMotorSpeed(); }
	public int getRightMotorSpeed() { return motors.getRightMotorSpeed(); }
	public int getLeftMotorPosition() { return motors.getLeftMotorPosition(); }
	public int getRightMotorPosition() { return motors.getRightMotorPosition(); }
	public int getLeftMotorCurrent() { return motors.getLeftMotorCurrent(); }
	public int getRightMotorCurrent() { return motors.getRightMotorCurrent(); }
	public boolean leftMotorError() { return motors.leftMotorError(); }
	public boolean rightMotorError() { return motors.rightMotorError(); }
}
