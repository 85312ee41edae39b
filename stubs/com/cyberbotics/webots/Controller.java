/* Stand-in for the Webots simulator's controller API (com.cyberbotics.webots.Controller): Webots is a host
 * program and is not rebuilt; this plain stand-in simulates the one differential-drive robot that the
 * controllers drive, in an empty world that runs on in real time, so that the project's code runs. */
package com.cyberbotics.webots;

/**
 * The simulated robot: its pose advances in real time by the wheel speeds in effect; a speed
 * command takes effect at the next step. Its GPS reports that pose in metres, and its distance
 * sensors see nothing.
 */
public class Controller {
	private static final double MM_PER_S = 67.5 / 15;                   // per unit of wheel speed
	private static final double WHEEL_BASE = 955.044166691297 / Math.PI; // a turn on the spot is 955 mm of wheel travel

	private static double x, y, heading; // mm, mm, radians counter-clockwise from the x axis
	private static int leftSpeed, rightSpeed, commandLeft, commandRight, devices;
	private static long time = System.currentTimeMillis();

	public static synchronized int robot_get_device(String name) {
		return ++devices;
	}

	public static void distance_sensor_enable(int sensor, int ms) {}

	public static int distance_sensor_get_value(int sensor) {
		return 0;
	}

	public static synchronized void differential_wheels_set_speed(int left, int right) {
		commandLeft = left;
		commandRight = right;
	}

	/** Brings the simulation up to now and puts the last speed command in effect. */
	public static synchronized int robot_step(int ms) {
		move();
		leftSpeed = commandLeft;
		rightSpeed = commandRight;
		return 0;
	}

	/** Moves the robot by the wheel speeds in effect over the time since it last moved. */
	private static void move() {
		long now = System.currentTimeMillis();
		double t = (now - time) / 1000.0, v = (leftSpeed + rightSpeed) / 2.0 * MM_PER_S;
		double turn = (rightSpeed - leftSpeed) * MM_PER_S / WHEEL_BASE * t;
		x += v * t * Math.cos(heading + turn / 2);
		y += v * t * Math.sin(heading + turn / 2);
		heading += turn;
		time = now;
	}

	/** The GPS's 4x4 matrix, row by row: a rotation about the vertical y axis and the position (x, 0, z) in metres. */
	public static synchronized float[] gps_get_matrix(int gps) {
		move();
		double a = heading - Math.PI; // the world's x axis is the arena's y axis, its z axis the arena's x axis
		return new float[] { (float) Math.cos(a), 0, (float) Math.sin(a), (float) (y / 1000),
				0, 1, 0, 0,
				(float) -Math.sin(a), 0, (float) Math.cos(a), (float) (x / 1000),
				0, 0, 0, 1 };
	}

	/** The rotations about the x, y and z axes, in radians. */
	public static float[] gps_euler(float[] matrix) {
		return new float[] { 0, (float) Math.atan2(matrix[2], matrix[0]), 0 };
	}

	public static float gps_position_x(float[] matrix) {
		return matrix[3];
	}

	public static float gps_position_z(float[] matrix) {
		return matrix[11];
	}
}
