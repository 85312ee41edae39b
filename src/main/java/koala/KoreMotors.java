package koala;

/**
 * The pan and tilt motors of the Koala's camera.
 */
public interface KoreMotors {
	
	/**
	 * Sets the speeds of the pan and tilt motors.
	 */
	public void setSpeed(int pan, int tilt);
	
	/**
	 * Moves the camera to the given pan and tilt positions.
	 */
	public void setMotorPosition(int pan, int tilt);
	/**
	 * Pan requests are clamped to -170..170: 200 reads back 170 and -200 reads back -170.
	 */
	public int getPanMotorPosition();
	public int getTiltMotorPosition();
	/**
	 * True after a pan request was clamped; a later in-range position clears it.
	 */
	public boolean isPanMotorBlocked();
	public boolean isTiltMotorBlocked();
}
