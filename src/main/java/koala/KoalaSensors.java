package koala;

/**
 * The sensors of a Koala robot, with its LEDs and its input and output channels.
 */
public interface KoalaSensors {
	
	public KoalaSensorReading readProximitySensors();
	public KoalaSensorReading readAmbientSensors();
	public int getBatteryCharge();
	/**
	 * Derived from the charge and the consumption current: a charge of 7000 and a current of 400
	 * give 7000 * 60 / 400 = 1050.
	 */
	public int getBatteryTimeLeft();
	public int getBatteryVoltage();
	public int getBatteryTemperature();
	public int getConsumptionCurrent();
	public int getTemperature();
	/**
	 * Revision 4, protocol 2 come back as "OS revision 4 Protocol 2".
	 */
	public String getSoftwareVersion();
	public int readAnalogueInput(int channel);
	public int readDigitalInput(int channel);
	public int setDigitalOutput(int channel, int value);
	public int setLEDState(int led, int value);
	public int turnLEDOn(int led);
	public int turnLEDOff(int led);
}
