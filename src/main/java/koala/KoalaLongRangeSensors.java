package koala;

/**
 * The long range sensors of a Koala robot.
 */
public interface KoalaLongRangeSensors {
	
	/**
	 * The four long range sensors in one KoalaSensorReading; the methods below read one sensor
	 * each.
	 */
	public KoalaSensorReading readLongRangeSensors();
	public int readFrontLeftLRSensor();
	public int readFrontRightLRSensor();
	public int readLeftSideLRSensor();
	public int readRightSideLRSensor();
	public boolean hasLongRangeSensors();
}
