package koala;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is used to carry out instructions on the Koala Robot. The class
 * implements the KoalaMotors, KoalaSensors and KoalaLongRangeSensors
 * interfaces and uses JNI or a serial port to carry out instructions sent to the
 * Koala. The class is implemented as a Singleton, i.e. only one instance can be created.
 */
public class Koala implements KoalaMotors, KoalaSensors, KoalaLongRangeSensors {
	
	/**
	 * The radius of the Koala's wheels
	 */
	public final int WHEELRADIUS = 152;
	
	private final double RADIAN = 57.2957795;
	
	/**
	 * A reference to the instance of the Koala. It is null if it has not been
	 * allocated yet.
	 */
	private static Koala robot = null;
	
	/**
	 * Accesses the Singleton instance, and implicitly constructs it if it doesn't
	 * already exist.
	 *
	 * @return An instance of Koala.
	 */
	public static Koala getInstance() {
		String os = System.getProperty("os.name");
		String proxied = System.getProperty("java.rmi.server.hostname");
		// On Windows the robot is driven over COM1 instead of JNI.
		if (os.contains("Windows"))
			return getInstance("COM1");
		// When the RMI server hostname property names this one host, /dev/ttyUSB0 is used; on any
		// other system the JNI library is loaded.
		if (proxied != null && proxied.equals("koala-host.example"))
			return getInstance("/dev/ttyUSB0");
		if (robot == null) robot = new Koala(true, null);
		return robot;
	}
	
	/**
	 * Constructs the Koala if it doesn't already exist.
	 * @param commPort The communications port which the Koala is connected to.
	 * @return An instance of Koala.
	 */
	public static Koala getInstance(String commPort) {
		// Once an instance exists the port argument is ignored and the first instance is returned.
		if (robot == null) robot = new Koala(false, commPort);
		return robot;
	}
	
	private synchronized native int initialiseKoala();
	
	/**
	 * A field indicating if the Koala was initialized successfully.
	 */
	private boolean initialised = false;
	
	// JNI = direct bindings to jkoala.dll, otherwise use the serial port
	private final boolean useJNI;
	
	private BufferedReader serialReader;
	private PrintWriter serialWriter;
	private SerialPort serialPort;
	
	/**
	 * Constructor of a Koala. The constructor either loads the jkoala library which uses JNI
	 * to carry out the instructions sent to the KoalaRobot, or opens the given serial port.
	 * @param commPort The port connection that the Koala is attached to.
	 */
	private Koala(boolean useJNI, String commPort) {
		this.useJNI = useJNI;
		if (useJNI) {
			System.loadLibrary("jkoala");
			// The native call reports success as 0.
			initialised = initialiseKoala() == 0;
		} else {
			// use the serial port via gnu.io
			try {
				CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(commPort);
		        // Waits up to 20 ms for the port and registers "Koala" as its owner.
		        serialPort = (SerialPort) portIdentifier.open("Koala", 20);
		        // 115200 baud, 8 data bits, no parity; the literal 2 is passed as the stop-bits
		        // argument.
		        serialPort.setSerialPortParams(115200, SerialPort.DATABITS_8, 2, SerialPort.PARITY_NONE);
		        // With no receive timeout or threshold, readLine blocks until the device sends a
		        // full line.
		        serialPort.disableReceiveTimeout();
		        serialPort.disableReceiveThreshold();
		        
		        serialReader = new BufferedReader(new InputStreamReader(serialPort.getInputStream()));
				serialWriter = new PrintWriter(serialPort.getOutputStream());
				
				initialised = true;
			} catch (IOException | UnsupportedCommOperationException | PortInUseException | NoSuchPortException ex) {
				// On failure initialised stays false, and getInstance still stores and returns
				// this object.
				System.err.println("Koala: cannot open " + commPort + ": " + ex);
			}
		}
	}
	
	/**
	 * Returns true if the initialization of the Koala is successful.
	 * @return True if the Koala was initialized successfully.
	 */
	public boolean isInitialised() { return initialised; }
	
	/**
	 * Disconnects from the Koala. Closes the serial port when the Koala
	 * is not accessed through JNI.
	 */
	public synchronized void disconnect() {
		// Only the serial mode is closed here; in JNI mode initialised keeps its value.
		if (!useJNI && serialPort != null) {
			serialPort.close();
			initialised = false;
		}
	}
	
	/**
	 * Disconnects from the Koala when the finalize method is called.
	 */
	@Override
	protected void finalize() throws Throwable {
		// Any Throwable from closing, including a null port after a failed open, is swallowed so
		// super.finalize still runs.
		try {
			if (!useJNI) {
				serialPort.close();
			}
		} catch (Throwable t) {}
		super.finalize();
	}
	
	/**
	 * Makes up to two reads. An end of stream, an IOException or a line with no tokens each use up
	 * one attempt. If both fail the whole process exits with status -1, so callers never receive
	 * null.
	 */
	private Vector<String> readLine() {
		Vector<String> tokens = null;
		for (int i = 0; tokens == null && i < 2; i++) try {
			String line = serialReader.readLine();
			if (line == null) continue;
			// StringTokenizer skips empty fields, so a reply such as "x,,5" yields two tokens and
			// every later index shifts down by one.
			StringTokenizer st = new StringTokenizer(line, ",");
			tokens = new Vector<String>();
			while(st.hasMoreTokens()) tokens.add(st.nextToken());
			if(tokens.size() == 0) tokens = null;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (tokens == null) {
			System.out.println("Koala: HARDWARE NOT RESPONDING.");
			System.exit(-1);
		}
		return tokens;
	}
	
	private void writeLine(String line) {
		// Flushes at once because every serial command is followed by a blocking read of the
		// reply.
		serialWriter.println(line);
		serialWriter.flush();
	}
	
	/**
	 * Gets the revision and protocol version of the firmware on the Koala's
	 * built-in computer.
	 * @return A String with the revision and the protocol version.
	 */
	private synchronized native String getSoftwareVersionN();
	/**
	 * Gets the revision and protocol version of the firmware.
	 * @return The revision and protocol version of the firmware on the Koala's
	 * built-in computer.
	 */
	public synchronized String getSoftwareVersion() {
		if (useJNI) return getSoftwareVersionN();
		writeLine("B");
		Vector<String> tokens = readLine();
		// Token 0 of the reply is the command echo, token 1 the revision and token 2 the protocol.
		return "OS revision " + tokens.elementAt(1) + " Protocol " + tokens.elementAt(2);
	}
	
	/**
	 * Gets the temperature of the internal computer of the Koala.
	 * @return The temperature of the internal computer of the Koala.
	 */
	private synchronized native int getTemperatureN();
	/**
	 * Gets the temperature of the internal computer of the Koala.
	 * @return The temperature of the internal computer of the Koala in deg C.
	 */
	public synchronized int getTemperature() {
		if (useJNI) return getTemperatureN();
		writeLine("M,2");
		// Integer division drops the fraction: a raw 253 gives 25.
		return Integer.parseInt(readLine().elementAt(1)) / 10;
	}
	
	/**
	 * Gets the current temperature of the Koala battery.
	 * @return The temperature of the Koala battery.
	 */
	private synchronized native int getBatteryTemperatureN();
	/**
	 * Gets the temperature of the Koala battery.
	 * @return The Koala's Battery's temperature.
	 */
	public synchronized int getBatteryTemperature() {
		if (useJNI) return getBatteryTemperatureN();
		writeLine("M,5");
		return Integer.parseInt(readLine().elementAt(1)) / 10;
	}
	
	/**
	 * Gets the battery charge.
	 * @return The battery charge.
	 */
	private synchronized native int getBatteryChargeN();
	/**
	 * Reports how much energy is left in the battery. Gets the Batary charge that
	 * is always between 0 and 10000.
	 * @return The percentage of the full battery power left multiplied by 100 and
	 * always between 0 and 10000.
	 */
	public synchronized int getBatteryCharge() {
		if (useJNI) return getBatteryChargeN();
		writeLine("S");
		return Integer.parseInt(readLine().elementAt(1));
	}
	
	/**
	 * Gets the time left on the battery.
	 * @return The time left on the battery.
	 */
	private synchronized native int getBatteryTimeLeftN();
	/**
	 * Gets the time left on the battery, from the battery charge and the
	 * current consumption.
	 * @return The time remaining left on the battery.
	 */
	public synchronized int getBatteryTimeLeft() {
		if (useJNI) return getBatteryTimeLeftN();
		// Minutes are derived from charge and current: 5000 * 60 / 600 = 500. A current reading of
		// 0 throws ArithmeticException.
		return getBatteryCharge() * 60 / getConsumptionCurrent();
	}
	
	/**
	 * Gets the battery voltage.
	 * @return The battery voltage in mV.
	 */
	private synchronized native int getBatteryVoltageN();
	/**
	 * Returns the battery voltage in mV.
	 * @return The approximate voltage of the battery, in mV. This is more of a guide to the
	 * remaining charge in the battery than an exact value.
	 */
	public synchronized int getBatteryVoltage() {
		if (useJNI) return getBatteryVoltageN();
		writeLine("M,0");
		// The raw reading is scaled by 20: 300 becomes 6000 mV.
		return Integer.parseInt(readLine().elementAt(1)) * 20;
	}
	
	/**
	 * Gets the current consumption of the Koala.
	 * @return The current consumed by the Koala in mA.
	 */
	private synchronized native int getConsumptionCurrentN();
	/**
	 * Gets the current consumption of the Koala.
	 * @return The current consumed by the Koala, expressed in mA.
	 */
	public synchronized int getConsumptionCurrent() {
		if (useJNI) return getConsumptionCurrentN();
		writeLine("M,1");
		// The raw reading is scaled by 8: 75 becomes 600 mA.
		return Integer.parseInt(readLine().elementAt(1)) * 8;
	}
	
	/**
	 * Gets the current of the left motor.
	 * @return The current of the left motor in mA.
	 */
	private synchronized native int getLeftMotorCurrentN();
	/**
	 * Gets the current consumed by the left motor.
	 * @return The current consumed by the left motor, expressed in mA.
	 */
	public synchronized int getLeftMotorCurrent() {
		if (useJNI) return getLeftMotorCurrentN();
		writeLine("M,3");
		// The raw reading is scaled by 4: 50 becomes 200 mA.
		return Integer.parseInt(readLine().elementAt(1)) * 4;
	}
	
	/**
	 * Gets the current of the right motor.
	 * @return The current of the right motor in mA.
	 */
	private synchronized native int getRightMotorCurrentN();
	/**
	 * Gets the current consumed by the right motor.
	 * @return The current consumed by the right motor, expressed in mA.
	 */
	public synchronized int getRightMotorCurrent() {
		if (useJNI) return getRightMotorCurrentN();
		writeLine("M,4");
		return Integer.parseInt(readLine().elementAt(1)) * 4;
	}
	
	private synchronized native int setLEDStateN(int led, int value);
	/**
	 * Sets a specified LED on the Koala to on or off.
	 * @param led The LED on the Koala to be set. Negative values indicate the green
	 * LED, values from 0..15 indicate the white LEDs. Value >=16 switches the serial
	 * receive LED
	 * @param value If the Byte has value 0, the selected LED is turned off, if it is
	 * 1, the LED is turned on. Other values have undefined results and may have side
	 * effects if the hardware does not support them.
	 * @return Zero on success.
	 */
	public synchronized int setLEDState(int led, int value) {
		if (useJNI) return setLEDStateN(led, value);
		writeLine("L," + led + "," + value);
		// Success means the reply starts with the lowercase form of the command letter; any other
		// reply returns 1.
		return readLine().elementAt(0).equals("l") ? 0 : 1;
	}
	
	private synchronized native int turnLEDOnN(int led);
	/**
	 * Turns the selected LED on.
	 * @param led The LED on the Koala to be set. Negative values indicate the green
	 * LED, values from 0..15 indicate the white LEDs. Value >=16 switches the serial
	 * receive LED
	 * @return Zero on success.
	 */
	public synchronized int turnLEDOn(int led) {
		if (useJNI) return turnLEDOnN(led);
		// The serial path goes through setLEDState; the JNI path uses its own native call.
		return setLEDState(led, 1);
	}
	
	private synchronized native int turnLEDOffN(int led);
	/**
	 * Turns the selected LED off.
	 * @param led The LED on the Koala to be set. Negative values indicate the green
	 * LED, values from 0..15 indicate the white LEDs. Value >=16 switches the serial
	 * receive LED
	 * @return Zero on success.
	 */
	public synchronized int turnLEDOff(int led) {
		if (useJNI) return turnLEDOffN(led);
		return setLEDState(led, 0);
	}
	
	private synchronized native int setSpeedN(int left, int right);
	/**
	 * Set the speed of the motors. The speeds are specified separately for
	 * the left motor and the right motor. Range is -100..100 (percentage of
	 * maximum speed, inclusive). If the parameter value is outside the valid range,
	 * the maximum value is assumed. Negative values make the motors spin in the
	 * reverse direction.
	 *
	 * @param left The absolute speed of the left motor as a percentage of the
	 * maximum speed, ranging between -100% and 100%.
	 * @param right The absolute speed of the right motor as a percentage of the
	 * maximum speed, ranging between -100% and 100%.
	 * @return Zero on success.
	 */
	public synchronized int setSpeed(int left, int right) {
		if (useJNI) return setSpeedN(left, right);
		writeLine("D," + left + "," + right);
		return readLine().elementAt(0).equals("d") ? 0 : 1;
	}
	
	private synchronized native int getLeftMotorSpeedN();
	/**
	 * Get the speed of the left motor. The speed value represents the percentage
	 * of the motor's maximum speed in the range of -100..100.
	 *
	 * @return The last known speed value in mm/s.
	 */
	public synchronized int getLeftMotorSpeed() {
		if (useJNI) return getLeftMotorSpeedN();
		// Left and right speeds each send their own "E" query, so the two values come from
		// separate readings.
		writeLine("E");
		return Integer.parseInt(readLine().elementAt(1));
	}
	
	private synchronized native int getRightMotorSpeedN();
	/**
	 * Get the speed of the right motor. The speed value represents the percentage
	 * of the motor's maximum speed in the range of -100..100.
	 *
	 * @return The last known speed value in mm/s.
	 */
	public synchronized int getRightMotorSpeed() {
		if (useJNI) return getRightMotorSpeedN();
		writeLine("E");
		return Integer.parseInt(readLine().elementAt(2));
	}
	
	private synchronized native int setMotorPositionN(int motor, int newpos);
	/**
	 * Sets a specified motor (wheel) to a certain absolute position.
	 *
	 * @param motor The motor to position (0=left motor, 1=right motor).
	 * @param newpos The new absolute position of the motor.
	 * @return Zero on success.
	 */
	public synchronized int setMotorPosition(int motor, int newpos) {
		if (useJNI) return setMotorPositionN(motor, newpos);
		writeLine("C," + motor + "," + newpos);
		return readLine().elementAt(0).equals("c") ? 0 : 1;
	}
	
	private synchronized native int getLeftMotorPositionN();
	/**
	 * Gets the left wheel's position. This returns the given value of
	 * 36864 per full rotation of 783 degrees.
	 *
	 * @return The left wheel's position in mm.
	 */
	public synchronized int getLeftMotorPosition() {
		if (useJNI) return getLeftMotorPositionN();
		// Left and right positions each send their own "H" query, so the two values come from
		// separate readings.
		writeLine("H");
		return Integer.parseInt(readLine().elementAt(1));
	}
	
	private synchronized native int getRightMotorPositionN();
	/**
	 * Gets the right wheel's position. This returns the given value of
	 * 36864 per full rotation of 783 degrees.
	 *
	 * @return The right wheel's position in mm.
	 */
	public synchronized int getRightMotorPosition() {
		if (useJNI) return getRightMotorPositionN();
		writeLine("H");
		return Integer.parseInt(readLine().elementAt(2));
	}
	
	// reads an A/D input
	private synchronized native int readAnalogueInputN(int channel);
	/**
	 * Reads an analog input channel. Digital channels (e.g., obstacle sensors)
	 * return 2 for a logical "0" and 253 for a logical "1". NB: in intermediate
	 * power management level, Channels 16 to 19 will not react immediately because
	 * at this level they are sampled by the microcontroller periodically.
	 *
	 * @param channel An index number of the channel to read.
	 * @return A value between 0 and 255, or a negative value indicating an error.
	 */
	public synchronized int readAnalogueInput(int channel) {
		if (useJNI) return readAnalogueInputN(channel);
		writeLine("I," + channel);
		return Integer.parseInt(readLine().elementAt(1));
	}
	
	private synchronized native int readDigitalInputN(int channel);
	/**
	 * Reads a digital input channel from the XIO-BoB extention board.
	 *
	 * @param channel Either 0 or 1, depending on the channel to read.
	 * @return A value between 0 and 255, or a negative value indicating an error.
	 */
	public synchronized int readDigitalInput(int channel) {
		if (useJNI) return readDigitalInputN(channel);
		writeLine("Y," + channel);
		return Integer.parseInt(readLine().elementAt(1));
	}
	
	private synchronized native int setDigitalOutputN(int channel, int value);
	/**
	 * Set the value on a digital output channel of the XIO-BoB extension board.
	 * Only possible for pin 4 and 6.
	 *
	 * @param channel Either 4 or 6, depending on the channel to be set.
	 * @param value The desired value.
	 * @return Zero on success.
	 */
	public synchronized int setDigitalOutput(int channel, int value) {
		if (useJNI) return setDigitalOutputN(channel, value);
		writeLine("Q," + channel + "," + value);
		return readLine().elementAt(0).equals("q") ? 0 : 1;
	}
	
	/**
	 * reads the proximity sensors
	 *
	 * @return class KoalaSensorReading that contains:
	 * A reading of all sixteen proximity sensors.
	 * eight sensors on left side from front to back, eight on right side
	 */
	private synchronized native KoalaSensorReading readProximitySensorsN();
	/**
	 * Reads each proximity sensor and outputs an array of eight integers for each side.
	 * @return KoalaSensorReading that contains:
	 * A reading of all sixteen proximity sensors.
	 * eight sensors on left side from front to back, eight on right side
	 */
	 public synchronized KoalaSensorReading readProximitySensors() {
		if (useJNI) return readProximitySensorsN();
		writeLine("N");
		KoalaSensorReading sr = new KoalaSensorReading();
		Vector<String> tokens = readLine();
		// Tokens 1 to 8 fill leftSensors[0..7] and tokens from 9 on fill rightSensors from index
		// 0. A shorter reply leaves the remaining entries as constructed.
		for (int i = 1; i < tokens.size(); i++)
			if (i < 9) sr.leftSensors[i - 1] = Integer.parseInt(tokens.elementAt(i));
			else sr.rightSensors[i - 9] = Integer.parseInt(tokens.elementAt(i));
		return sr;
	}
	
	/**
	 * Reads the ambient light sensors.
	 *
	 * @return KoalaSensorReading that contains:
	 * A reading of all sixteen ambient light sensors.
	 * eight sensors on left side from front to back, eight on right side
	 */
	private synchronized native KoalaSensorReading readAmbientSensorsN();
	 /**
	 * Reads an array of all sixteen ambient light sensors as a layout
	 * package message and outputs the sensor readings as a KoalaSensorReading. The
	 * values should not be negative as 255 is the maximum value.
	 * @return KoalaSensorReading that contains:
	 * A reading of all sixteen ambient light sensors.
	 * eight sensors on left side from front to back, eight on right side
	 */
	 public synchronized KoalaSensorReading readAmbientSensors() {
		if (useJNI) return readAmbientSensorsN();
		writeLine("O");
		KoalaSensorReading sr = new KoalaSensorReading();
		Vector<String> tokens = readLine();
		for (int i = 1; i < tokens.size(); i++)
			if (i < 9) sr.leftSensors[i - 1] = Integer.parseInt(tokens.elementAt(i));
			else sr.rightSensors[i - 9] = Integer.parseInt(tokens.elementAt(i));
		return sr;
	}
	
	private synchronized native boolean leftMotorErrorN();
	/**
	 * Checks the left motor for errors.
	 * @return True is an error in the left motor is found, false if no error can be
	 * found.
	 */
	public synchronized boolean leftMotorError() {
		if (useJNI) return leftMotorErrorN();
		writeLine("K");
		// The left error flag is field 3 of the "K" reply and the right flag is field 6. A flag
		// counts as an error only when it is exactly "1".
		return readLine().elementAt(3).equals("1");
	}
	
	private synchronized native boolean rightMotorErrorN();
	public synchronized boolean rightMotorError() {
		if (useJNI) return rightMotorErrorN();
		writeLine("K");
		return readLine().elementAt(6).equals("1");
	}
	
	public synchronized int moveForward(double distance) {
		// A distance of 0 counts as backwards with a 0 ms wait, so the robot starts and stops at
		// once.
		int direction = (distance > 0) ? 1 : -1;
		int retval;
		// If starting fails, a stop is still attempted and the first error code is returned.
		if ((retval = setSpeed(15 * direction, 15 * direction)) != 0) {
			setSpeed(0, 0);
			return retval;
		}
		// wait an appropriate amount of time for this distance
		try {
			// The wait is 1000 * |distance| / 67.5 ms: 135 gives 2000 ms. On interrupt the flag is
			// restored and the motors are still stopped.
			Thread.sleep((int)Math.round(1000 * distance * direction / 67.5));
		} catch (Exception ex) {
			System.err.println("Thread interrupted during Koala.moveForward.");
			Thread.currentThread().interrupt();
		}
		if ((retval = setSpeed(0, 0)) != 0) return retval;
		return 0;
	}
	
	public synchronized int rotate(double angle) {
		int direction = (angle > 0) ? 1 : -1;
		// A positive angle runs the left wheel backwards and the right forwards. For 90, distance
		// = 238.76 and the wait is about 3537 ms.
		double distance = 955.044166691297 * (angle / 360);
		int retval;
		if ((retval = setSpeed(-15 * direction, 15 * direction)) != 0) {
			setSpeed(0, 0);
			return retval;
		}
		// wait an appropriate amount of time for this distance
		try {
			Thread.sleep((int)Math.round(1000 * distance * direction / 67.5));
		} catch (Exception ex) {
			System.err.println("Thread interrupted during Koala.rotate.");
			Thread.currentThread().interrupt();
		}
		if ((retval = setSpeed(0, 0)) != 0) return retval;
		return 0;
	}
	
	public synchronized void rotate(int speed, double angle) {
		// The wait is 1000 * angle / RADIAN ms: 90 gives about 1571 ms.
		double time  = 1000 * angle / RADIAN;
		int t = (int) Math.round(time);
		setSpeed(speed, RADIAN);
		try {
			Thread.sleep(t);
		} catch (InterruptedException e) {}
		setSpeed(0, 0);
	}
	
	private final int WHEELDIAMETER = 320;
	
	/**
	 * Sets the Koala's speed given the speed and angle.
	 * @param speed The speed that the Koala can be set to go.
	 * @param angle The angle that the Koala can follow.
	 */
	public synchronized void setSpeed(int speed, double angle) {
		// Dividing by RADIAN turns degrees into radians, and speed is made non-negative. With
		// speed 100 and angle 57.2957795, left = round(260 / 4.5) = 58 and right = round(-60 /
		// 4.5) = -13.
		double vel = angle / RADIAN;
		int direction = (speed < 0) ? -1 : 1;
		speed *= direction;
		int left = (int)(Math.round(vel * (speed + WHEELDIAMETER / 2) / 4.5));
		int right = (int)(Math.round(vel * (speed - WHEELDIAMETER / 2) / 4.5));
		// Both arguments are int, so this calls the two-wheel overload. A forward speed passes
		// (right, left) and a reverse speed passes (left, right).
		if(direction == 1)
			setSpeed(right, left);
		else
			setSpeed(left, right);
	}
	
	/**
	 * Gets the Koala's angular velocity.
	 * @return The angular velocity of the Koala.
	 */
	public synchronized double getAngularVelocity() {
		double rate = 257.83100775;
		// Right 10 and left -10 give 20 * 257.83 / 320, about 16.11.
		return (rate * (getRightMotorSpeed() - getLeftMotorSpeed())) / WHEELDIAMETER;
	}
	
	private synchronized native void printFPN(double d);
	/**
	 * Prints a value to the main program loop of the Koala for diagnostic purposes.
	 * @param d The value to be printed to the main program loop
	 */
	public synchronized void printFP(double d) {
		// In serial mode the value goes to standard output instead of the robot.
		if (useJNI) printFPN(d);
		else System.out.println(d);
	}
	
	/**
	 * Gets the Koala's radius of rotation.
	 * @return The radius of rotation of the Koala.
	 */
	public synchronized double getRadiusOfRotation() {
		double rightSpeed = getRightMotorSpeed(), leftSpeed = getLeftMotorSpeed();
		// Equal speeds, including both zero, give an infinite radius rather than a division by
		// zero.
		if (rightSpeed == leftSpeed) return Double.POSITIVE_INFINITY;
		// WHEELDIAMETER / 2 is the int 160. Right 20 and left 10 give 160 * 30 / 10 = 480.
		return (WHEELDIAMETER / 2) * ((rightSpeed + leftSpeed) / (rightSpeed - leftSpeed));
	}
	
	private synchronized native KoalaSensorReading readLongRangeSensorsN();
	public synchronized KoalaSensorReading readLongRangeSensors() {
		if (useJNI) return readLongRangeSensorsN();
		writeLine("V");
		KoalaSensorReading sr = new KoalaSensorReading();
		Vector<String> tokens = readLine();
		// Within each pair the reply order is reversed: token 2 goes to index 0 and token 1 to
		// index 1.
		sr.leftSensors[0] = Integer.parseInt(tokens.elementAt(2));
		sr.leftSensors[1] = Integer.parseInt(tokens.elementAt(1));
		sr.rightSensors[0] = Integer.parseInt(tokens.elementAt(4));
		sr.rightSensors[1] = Integer.parseInt(tokens.elementAt(3));
		return sr;
	}
	
	/**
	 * Returns the value of the front left LR sensor as the width
	 * of the room in mm.  This sensor uses infra-red and will
	 * occasionally be blinded by strong sunlight.
	 */
	public synchronized int readFrontLeftLRSensor() {
		return readLongRangeSensors().leftSensors[0];
	}
	
	/**
	 * Returns the value of the front right LR sensor (looking right) as the width
	 * of the room in mm.  This sensor uses infra-red and will
	 * occasionally be blinded by strong sunlight.
	 */
	public synchronized int readFrontRightLRSensor() {
		return readLongRangeSensors().rightSensors[0];
	}
	
	/**
	 * Returns the value of the left side LR sensor (looking left) as the width
	 * of the room in mm.  This sensor uses infra-red and will
	 * occasionally be blinded by strong sunlight.
	 */
	public synchronized int readLeftSideLRSensor() {
		return readLongRangeSensors().leftSensors[1];
	}
	
	/**
	 * Returns the value of the right side LR sensor (looking rights) as the width
	 * of the room in mm.  This sensor uses infra-red and will
	 * occasionally be blinded by strong sunlight.
	 */
	public synchronized int readRightSideLRSensor() {
		return readLongRangeSensors().rightSensors[1];
	}
	
	/**
	 * Returns true if the Koala has long range sensors
	 */
	public synchronized boolean hasLongRangeSensors() {
		KoalaSensorReading sr = readLongRangeSensors();
		// Returns false only when all four readings are 0xff; any other value in any of them
		// counts as present.
		return sr.leftSensors[0] != 0xff || sr.leftSensors[1] != 0xff 
		|| sr.rightSensors[0] != 0xff || sr.rightSensors[1] != 0xff;
	}
}
