package koala.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

import koala.KoalaSensorReading;
import koala.task.KoalaTask;
import koala.task.KoalaTaskListener;

/**
 * The class implementing this interface is a remote counterpart of the Koala object, which
 * runs on the host connected to the robot.
 * 
 */

public interface RemoteKoala extends Remote {

	/**
	 * KoalaProxy forwards these calls to the motors, sensors and long-range sensors chosen by
	 * initialise.
	 */
	public KoalaSensorReading readProximitySensors() throws RemoteException;
	public int setSpeed (int left, int right) throws RemoteException;
	public int moveForward (int distance) throws RemoteException;
	public int rotate (int degrees) throws RemoteException;
    
	public int getBatteryTimeLeft () throws RemoteException;
	public int getTemperature () throws RemoteException;
	public int getLeftMotorSpeed () throws RemoteException;
	public int getRightMotorSpeed () throws RemoteException;
	public int getBatteryCharge () throws RemoteException;
	public int getBatteryTemperature () throws RemoteException;
	public int getBatteryVoltage () throws RemoteException;
	public int getConsumptionCurrent () throws RemoteException;
	public int getLeftMotorPosition () throws RemoteException;
	public int getRightMotorPosition () throws RemoteException;
	public int getLeftMotorCurrent () throws RemoteException;
	public int getRightMotorCurrent () throws RemoteException;
	public String getSoftwareVersion () throws RemoteException;
	public boolean leftMotorError () throws RemoteException;
	public boolean rightMotorError () throws RemoteException;

    /** Reads the ambient light sensors around the robot.*/
    public KoalaSensorReading readAmbientSensors () throws RemoteException;
	public int readAnalogueInput (int address) throws RemoteException;
	public int readDigitalInput (int address) throws RemoteException;
	public int setDigitalOutput (int address, int sw) throws RemoteException;
	public int setMotorPosition (int address, int value) throws RemoteException;
	/** Sets the state of the specified LED.
     */
    public int setLEDState (int address, int value) throws RemoteException;
    /** Turns specified LED on.
     */
    public int turnLEDOn (int address) throws RemoteException;
    /** Turns specified LED off: see turnLEDOn.
     */
    public int turnLEDOff (int address) throws RemoteException;

    /** Reads values from all long range sensors.
     */
    public KoalaSensorReading readLongRangeSensors () throws RemoteException;
    /** Reads a value from front left long range sensor.
    */
    public int readFrontLeftLRSensor () throws RemoteException;
    /** Reads a value from front right long range sensor.
    */
    public int readFrontRightLRSensor () throws RemoteException;
    /** Reads a value from the Left side long range sensor.
    */
    public int readLeftSideLRSensor () throws RemoteException;
    /** Reads a value from the right side long range sensor.
     */
    public int readRightSideLRSensor () throws RemoteException;
    /** Returns true if this robot has long range sensors.
     */
    public boolean hasLongRangeSensors () throws RemoteException;

    /**
     * In KoalaProxy, these camera calls only work after the no-argument initialise, because the
     * port-based one leaves the camera handles null.
     */
    public void setCameraSpeed (int x, int y) throws RemoteException;
    public int getPanMotorPosition () throws RemoteException;
    public int getTiltMotorPosition () throws RemoteException;
    public void setCameraMotorPosition (int pan, int tilt) throws RemoteException;
    public boolean isPanMotorBlocked () throws RemoteException;
    public boolean isTiltMotorBlocked () throws RemoteException;
	/**
	 * Webcam returns width times height pixels as 0x00rrggbb, row by row, or null when it is not
	 * running under Windows.
	 */
	public int[] getCameraImage () throws RemoteException;
    
    /**
     * The String form loads the class from the server codebase and needs a public no-argument
     * constructor. The KoalaTask form takes an instance passed by the caller.
     */
    public void startTask (String task) throws RemoteException;
    public void startTask (KoalaTask task) throws RemoteException;
    /**
     * Only the first running task with exactly that class name is stopped. An unknown name is
     * ignored.
     */
    public void stopTask (String task) throws RemoteException;
    /**
     * The result is space-separated class names with a trailing space, or an empty string when no
     * task is running.
     */
    public String listTasks () throws RemoteException;
	
	/** Add a KoalaTaskListener to this robot proxy server. If this server has
     *  a task that signals an event, it will be forwarded on to this listener
     *  via the eventHappened method.
     */
    public void addListener (KoalaTaskListener l) throws RemoteException;
	
    /**
     * This ends the server process, and every running task with it.
     */
    public void quit () throws RemoteException;
}
