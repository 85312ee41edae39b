package koala;

/**
 * A class responsible for controlling a KatanaArm. This class is used
 * as an implementation of the RobotArm. The class uses JNI to carry out
 * the instructions of a KatanaArm attached to the KoalaRobot.
 */
public class KatanaArm implements RobotArm {
	
	/**
	 * The unique instance of a KatanaArm.
	 */
	private static KatanaArm arm = null;

	/**
	 * The axial rotation of the KatanaBloc.
	 */
	private static final int zAxialRotation = 5;
	
	/**
	 * An arm position on the KoalaRobot where the KatanaArm is directly
	 * above the KoalaRobot.
	 */
	public static final KatanaLocation TOP = rotateAxes(new KatanaLocation(0,        0, 535));	
	
	/**
	 * An arm position on the KoalaRobot where the KatanaArm is directly
	 * left the KoalaRobot.
	 */
	public static final KatanaLocation LEFT = rotateAxes(new KatanaLocation(0,-535,            0));
	
	/**
	 * An arm position on the KoalaRobot where the KatanaArm is directly
	 * right of the KoalaRobot.
	 */
	public static final KatanaLocation RIGHT = rotateAxes(new KatanaLocation(0,535, 0));
	
	/**
	 * An arm position on the KoalaRobot where the KatanaArm is directly
	 * in from of the KoalaRobot.
	 */
	public static final KatanaLocation INFRONT = rotateAxes(new KatanaLocation(-200,  0, -300));
	
	/**
	 * Gets the unique instance of the KatanaArm. A warning is printed
	 * when not running on Windows.
	 *
	 * @return The unique instance of KatanaArm.
	 */
	public static KatanaArm getInstance() {
		String os = System.getProperty("os.name");
		// Only a warning is printed; construction is still attempted on other systems and fails at
		// library loading.
		if (!os.contains("Windows")) {
			System.err.println("KatanaARM requires jkatana.dll, only available on Windows.");
		}
		// Later calls reuse the first instance, so the constructor's initialise and
		// setMaximumSpeed run only once.
		if(arm == null) arm = new KatanaArm();
		return arm;
	}

	/**
	 * Constructor of a KatanaArm. Loads the jkatana library, initialises
	 * the KatanaArm and sets its maximum speed.
	 */
	private KatanaArm() {
		// The library must be loaded before the native calls below, or they throw
		// UnsatisfiedLinkError.
		System.loadLibrary("jkatana");
		initialise(1);
		setMaximumSpeed(60);
	}
	
	/**
	 * Disconnects from the KoalaRobot. This method should be called when
	 * the object is no longer usable.
	 */
	public synchronized void disconnect() { shutdown(); }

	/**
	 * Finalizer of the KatanaArm. Shuts down the KatanaArm.
	 */
	@Override
	protected void finalize() throws Throwable {
		shutdown();
		super.finalize();
	}
	
	// Primitive low-level methods
	private synchronized native void initialise(int port);
	private synchronized native void shutdown();

	public synchronized native void openGripper();
	public synchronized native void closeGripper();

	/**
	 * Calibrates the Katana.
	 */
	public synchronized native void calibrate();
	public synchronized native KoalaSensorReading readSensors();
	/**
	 * Returns the current reading of the force sensors.
	 * @return The current force sensor reading.
	 */
	public synchronized native KoalaSensorReading readForceSensors();
	/**
	 * Returns the current reading of the proximity sensors.
	 * @return The current proximity sensor reading.
	 */
	public synchronized native KoalaSensorReading readProximitySensors();
	public synchronized native int getGripperPosition() throws KatanaCommsException;
	/**
	 * Returns true if the gripper is closed.
	 * @return True if the gripper is closed.
	 */
	public synchronized native boolean gripperClosed();
	public synchronized native boolean grippingSomething();
	/**
	 * Returns the KatanaArm's current maximum speed.
	 * @return The current maximum speed in mm/s.
	 */
	public synchronized native double getMaximumSpeed();
	public synchronized native void setMaximumSpeed(double maximumSpeed);
	public synchronized native int getMotorPosition(int motor);
	/**
	 * Native method for the KatanaArm's location.
	 * @return the KatanaArm's current location.
	 */
	private synchronized native KatanaLocation getLocationN();
	/**
	 * Returns the KatanaArm's location.
	 * @return The KatanaArm's current location.
	 */
	public synchronized KatanaLocation getLocation() { return getLocationN(); }
	public synchronized native void moveTo(KatanaLocation where)
			throws KatanaOutOfRangeException, KatanaCommsException;
	/**
	 * Same as moveTo but does not block.
	 * @see KatanaArm#moveTo(KatanaLocation where)
	 */
	public synchronized native void moveToWithoutBlocking(KatanaLocation where);
	public synchronized native void rotateWristTo(int angle)
						throws KatanaOutOfRangeException;
	/**
	 * Moves a motor to a given angle.
	 * @param motor The number of the motor that you wish to move.
	 * @param angle The angle in degrees that you wish the motor to move to.
	 */
	public synchronized native void rotateMotorTo(int motor, int angle)
						throws KatanaOutOfRangeException;
	public synchronized native void moveToRestingPosition();
	/**
	 * Interrupts a moving Katana, even for another thread.
	 */
	public native void unblock();
	
	/**
	 * Picks up an object from a fixed postion infront of the KoalaRobot.
	 * @return True if the gripper is holding something after picking up the object.
	 */
	public synchronized boolean pickUp() {
		openGripper();
		try {
			// An out-of-range wrist angle is ignored and the pick-up carries on with the wrist
			// where it is.
			rotateWristTo(180);
		} catch (KatanaOutOfRangeException e1) {
		}
		try {
			// Give the arm a chance to settle
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		try {
			// Any failure to reach INFRONT, range or communication, ends the attempt with false
			// before the gripper closes.
			moveTo(INFRONT);
		} catch (Exception e) { return false; }
		int probe = 3;
		int limit = 6;
		// The gripper closes only when right proximity sensor 3 reads above 6. Otherwise the
		// gripper is left open and false is returned.
		if(arm.readSensors().rightSensors[probe] > limit) {
			arm.closeGripper();
			// Waits for the gripper to finish closing before asking whether it holds something; an
			// interrupt only shortens the wait.
			try { Thread.sleep(3000); } catch (InterruptedException e) {}
			return arm.grippingSomething();
		}
		return false;
	}
	
	/**
	 * Rotates all the axes in the horizontal plane by the axial rotation
	 * of the KatanaBloc.
	 * @param p Some KatanaLocation that will be rotated in the horizontal
	 * plane.
	 * @return Returns a new KatanaLocation that represents the
	 * argument KatanaLocation after it has been rotated.
	 */
	public static KatanaLocation rotateAxes(KatanaLocation p) {
		// Rotates x and y by 5 degrees and leaves z unchanged. For RIGHT, (0, 535, 0) becomes
		// about (46.63, 532.96, 0). TOP stays (0, 0, 535) because its x and y are zero.
		double rad = Math.toRadians(zAxialRotation);
		double nx = p.x * Math.cos(rad) + p.y * Math.sin(rad);
		double ny = p.y * Math.cos(rad) - p.x * Math.sin(rad);
		return new KatanaLocation(nx,ny,p.z);
	}
	
	/**
	 * Throws a ball from a fixed position on the KoalaRobot.
	 */
	@SuppressWarnings("unused")
	private static void throwBall() throws Exception {
		if (arm.pickUp()) {
			arm.setMaximumSpeed(170);
			// This target is not passed through rotateAxes, but with x and y at zero it equals
			// TOP. The move does not block, so the gripper opens after 2000 ms whether or not the
			// arm has arrived.
			arm.moveToWithoutBlocking(new KatanaLocation(0, 0, 535));
			Thread.sleep(2000);
			arm.openGripper();
			// Restores the speed of 60 that the constructor sets, so later moves run at the normal
			// speed.
			arm.setMaximumSpeed(60);
		} else System.out.println("Couldn't find the ball");
	}
	
	/**
	 * A main method that can be run to test the KatanaArm. The method 
	 * moves the KatanaArm to its resting position and then throws a ball
	 * picked up directly infront of the KoalaRobot.
	 * @param args Not used.
	 */
	@SuppressWarnings("null")
	public static void main(String args[]) throws Exception {
		arm = KatanaArm.getInstance();
		// The 5000 ms pause lets the arm reach rest before throwBall starts its own moves.
		arm.moveToRestingPosition();
		Thread.sleep(5000);
		System.out.println("should be resting.");
		throwBall();
	}
	
}
