/*
 * Passes each motor, sensor, battery, LED and input/output call unchanged to one Koala object
 * fetched when the stub is built, and returns that object's result as it is. A single instance
 * serves as both the KoalaMotors and the KoalaSensors implementation. It holds no state besides
 * that reference, so every reading comes from the robot at call time.
 */
package koala.remote;

import koala.Koala;
import koala.KoalaMotors;
import koala.KoalaSensorReading;
import koala.KoalaSensors;

/**
 * A proxy stub to the Koala robot control software for use in
 * the Backbone architectural modelling and implementation language.
 * 
 */

public class BackboneKoala implements KoalaMotors, KoalaSensors {

	/**
	 * Assigned once in the constructor and only read afterwards; every method forwards through it.
	 */
	private Koala robot;

	public BackboneKoala() {
		// Whatever Koala.getInstance returns at construction is the object all later calls reach.
		robot = Koala.getInstance();
	}

	/**
	 * Speeds are not clamped or checked here; the int status comes straight from the robot.
	 */
	public int setSpeed(int leftSpeed, int rightSpeed) {
		return robot.setSpeed(leftSpeed, rightSpeed);
	}

	public KoalaSensorReading readProximitySensors() {
		return robot.readProximitySensors();
	}

	public int rotate(double angle) {
		return robot.rotate(angle);
	}

	public int moveForward(double distance) {
		return robot.moveForward(distance);
	}

	public int getBatteryTimeLeft() {
		return robot.getBatteryTimeLeft();
	}

	public int getTemperature() {
		return robot.getTemperature();
	}

	public int getLeftMotorSpeed() {
		return robot.getLeftMotorSpeed();
	}

	public int getRightMotorSpeed() {
		return robot.getRightMotorSpeed();
	}

	public int getBatteryCharge() {
		return robot.getBatteryCharge();
	}

	public int getBatteryTemperature() {
		return robot.getBatteryTemperature();
	}

	public int getBatteryVoltage() {
		return robot.getBatteryVoltage();
	}

	public int getConsumptionCurrent() {
		return robot.getConsumptionCurrent();
	}

	public int getLeftMotorPosition() {
		return robot.getLeftMotorPosition();
	}

	public int getRightMotorPosition() {
		return robot.getRightMotorPosition();
	}

	public int getLeftMotorCurrent() {
		return robot.getLeftMotorCurrent();
	}

	public int getRightMotorCurrent() {
		return robot.getRightMotorCurrent();
	}

	public String getSoftwareVersion() {
		return robot.getSoftwareVersion();
	}

	public boolean leftMotorError() {
		return robot.leftMotorError();
	}

	public boolean rightMotorError() {
		return robot.rightMotorError();
	}

	public KoalaSensorReading readAmbientSensors() {
		return robot.readAmbientSensors();
	}

	/**
	 * The channel number is passed on without bounds checking, so any range rule is the Koala
	 * class's to enforce.
	 */
	public int readAnalogueInput(int channel) {
		return robot.readAnalogueInput(channel);
	}

	public int readDigitalInput(int channel) {
		return robot.readDigitalInput(channel);
	}

	public int setDigitalOutput(int channel, int level) {
		return robot.setDigitalOutput(channel, level);
	}

	public int setMotorPosition(int motor, int position) {
		return robot.setMotorPosition(motor, position);
	}

	/**
	 * The LED index and state are forwarded as given; turnLEDOn and turnLEDOff below forward the
	 * same way.
	 */
	public int setLEDState(int led, int state) {
		return robot.setLEDState(led, state);
	}

	public int turnLEDOn(int led) {
		return robot.turnLEDOn(led);
	}

	public int turnLEDOff(int led) {
		return robot.turnLEDOff(led);
	}
}
