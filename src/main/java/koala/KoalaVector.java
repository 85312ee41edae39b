package koala;

import java.io.Serializable;

/**
 * A two-dimensional vector. Its direction is measured in degrees counter-clockwise
 * from the x axis; relative to the robot, x points ahead and y to the left.
 */
public class KoalaVector implements Serializable {
	
	public double x, y;
	
	/**
	 * Constructor of a KoalaVector.
	 * @param x The x component.
	 * @param y The y component.
	 */
	public KoalaVector(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Creates a vector of the given length pointing in the given direction.
	 * @param magnitude The length of the vector.
	 * @param degrees The direction, counter-clockwise from the x axis.
	 * @return The new KoalaVector.
	 */
	public static KoalaVector createFromMagAndDir(double magnitude, int degrees) {
		double rad = Math.toRadians(degrees);
		return new KoalaVector(magnitude * Math.cos(rad), magnitude * Math.sin(rad));
	}
	
	/**
	 * Returns the length of the vector.
	 * @return The length of the vector.
	 */
	public double magnitude() {
		return Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Returns the direction of the vector.
	 * @return The direction in degrees, 0..359, counter-clockwise from the x axis.
	 */
	public int direction() {
		int degrees = (int) Math.round(Math.toDegrees(Math.atan2(y, x)));
		return (degrees + 360) % 360;
	}
	
	/**
	 * Scales the vector to unit length. A zero vector stays zero.
	 */
	public void normalise() {
		double magnitude = magnitude();
		if (magnitude > 0) {
			x /= magnitude;
			y /= magnitude;
		}
	}
	
	/**
	 * Multiplies the vector by a factor.
	 * @param factor The factor.
	 */
	public void scale(double factor) {
		x *= factor;
		y *= factor;
	}
	
	/**
	 * Adds another vector to this one.
	 * @param v The vector to add.
	 * @return This vector, after the addition.
	 */
	public KoalaVector add(KoalaVector v) {
		x += v.x;
		y += v.y;
		return this;
	}
	
	/**
	 * Returns the x component, rounded.
	 * @return The rounded x component.
	 */
	public int integerX() {
		return (int) Math.round(x);
	}
	
	/**
	 * Returns the y component, rounded.
	 * @return The rounded y component.
	 */
	public int integerY() {
		return (int) Math.round(y);
	}
	
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
