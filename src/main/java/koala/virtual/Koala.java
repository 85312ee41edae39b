/*
 * Drives a simulated robot through the Webots controller API, behind the same motor and sensor
 * interfaces as the hardware robot. Most hardware queries (battery, LEDs, I/O pins, motor
 * positions) throw UnsupportedOperationException. The constructor binds 16 distance sensors, and
 * readProximitySensors splits them into the left and right arrays. Movement is timed: set a speed,
 * sleep, then stop. Every setSpeed call starts a KoalaClosure thread that advances the simulation
 * one step.
 */
package koala.virtual;

import com.cyberbotics.webots.Controller;

import koala.KoalaMotors;
import koala.KoalaSensorReading;
import koala.KoalaSensors;

/**
 * Simulated Koala robot driver
 */
public class Koala extends Controller implements KoalaMotors, KoalaSensors {
	public final int WHEELRADIUS=152;
	private final double RADIAN=57.2957795;
	private int[] sensorIDs=new int[16];

	/**
	 * Created on the first getInstance call; the public constructor still allows other instances.
	 */
	private static Koala robot=null;

    public static Koala getInstance()
	{
		if(robot==null)
			robot = new Koala();
		return robot;
	}

	public Koala () {

		// Indices 0 to 7 bind devices ds15 down to ds8 and later fill leftSensors.
		sensorIDs[0]=robot_get_device("ds15");
		sensorIDs[1]=robot_get_device("ds14");
		sensorIDs[2]=robot_get_device("ds13");
		sensorIDs[3]=robot_get_device("ds12");
		sensorIDs[4]=robot_get_device("ds11");
		sensorIDs[5]=robot_get_device("ds10");
		sensorIDs[6]=robot_get_device("ds9");
		sensorIDs[7]=robot_get_device("ds8");

		// Indices 8 to 15 bind ds0 up to ds7 and later fill rightSensors.
		sensorIDs[8]=robot_get_device("ds0");
		sensorIDs[9]=robot_get_device("ds1");
		sensorIDs[10]=robot_get_device("ds2");
		sensorIDs[11]=robot_get_device("ds3");
		sensorIDs[12]=robot_get_device("ds4");
		sensorIDs[13]=robot_get_device("ds5");
		sensorIDs[14]=robot_get_device("ds6");
		sensorIDs[15]=robot_get_device("ds7");

		for (int index=0; index<16; index++) {
			// Each sensor is enabled with a sampling period of 5 before any reading is taken.
			distance_sensor_enable(sensorIDs[index],5);
		}
	}

	public int getLeftMotorCurrent() {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public int getLeftMotorPosition() {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public int getLeftMotorSpeed() {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public int getRightMotorCurrent() {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public int getRightMotorPosition() {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public int getRightMotorSpeed() {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public boolean leftMotorError() {
		return false;
	}
	public boolean rightMotorError() {
		return false;
	}
    /**
     * Synchronized with rotate so that one timed move finishes before another starts on this
     * instance; setSpeed is not synchronized, so other callers can still change the speed
     * mid-move.
     */
    public synchronized int moveForward(double dist) {
		// Drive at speed 15 for a time proportional to the distance
			int dir=(dist>0) ? 1: -1;
			int status;
			if((status=setSpeed(dir*15,dir*15))<0) {
				setSpeed(0,0);
				return status;
			}
		// For example, dist 135 sleeps 1000*135/67.5 = 2000 ms at speed 15. An interruption is
		// only printed, and the wheels are still stopped afterwards.
		try { Thread.sleep((int)Math.round(1000*dist*dir/67.5)); }
		catch (Exception e) { System.err.println(
				"Thread interrupted during Koala.moveForward."); }
		if((status=setSpeed(0,0))<0)
			return status;
		return 0;
	}

    /** Rotate a given number of degrees */
	public synchronized int rotate(double degrees) {
		int dir=(degrees>0) ? 1: -1;

		// For example, 90 degrees gives wdist of about 238.76, so the sleep is
		// round(1000*238.76/67.5) = 3537 ms.
		double wdist = 955.044166691297 * (degrees/360.0);
		int status;
		// Opposite wheel signs turn the robot in place; positive degrees give left -15 and right
		// +15.
		if((status=setSpeed(-dir*15,dir*15))<0) {
			setSpeed(0,0);
			return status;
		}
		try { Thread.sleep((int)Math.round(1000*wdist*dir/67.5)); }
		catch(Exception e) { System.err.println(
				"Thread interrupted during Koala.rotate."); }
		if((status=setSpeed(0,0))<0)
			return status;
		return 0;
		}

    public int setMotorPosition(int motor, int position) {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	/**
	 * Sets both wheel speeds, then starts a new thread that steps the simulation by 64. The result
	 * is 1 in every case.
	 */
	public int setSpeed(int left, int right) {
		differential_wheels_set_speed(left,right);
		new KoalaClosure(this).start();
		return 1;
	}
	public int getBatteryCharge() {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public int getBatteryTemperature() {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public int getBatteryTimeLeft() {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public int getBatteryVoltage() {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public int getConsumptionCurrent() {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public String getSoftwareVersion() {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public int getTemperature() {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public KoalaSensorReading readAmbientSensors() {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public int readAnalogueInput(int pin) {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public int readDigitalInput(int pin) {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public KoalaSensorReading readProximitySensors() {
		// A new reading is built on each call from the current values of the 16 bound sensors.
		KoalaSensorReading sdata=new KoalaSensorReading();
		for (int index=0; index<8; index++) {
			sdata.leftSensors[index]=distance_sensor_get_value(sensorIDs[index]);
		}
		for (int index=0; index<8; index++) {
			sdata.rightSensors[index]=distance_sensor_get_value(sensorIDs[index+8]);
		}
		return sdata;
	}
	public int setDigitalOutput(int pin, int state) {
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public int setLEDState(int led, int ledState){
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public int turnLEDOff(int led){
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
	public int turnLEDOn(int led){
		throw new UnsupportedOperationException("Method not available in simulation.");
	}
}
