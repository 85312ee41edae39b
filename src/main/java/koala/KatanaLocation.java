package koala;

/**
 * A position of the KatanaArm's gripper, in mm.
 */
public class KatanaLocation {
	
	public double x, y, z;
	
	/**
	 * Constructor of a KatanaLocation.
	 */
	public KatanaLocation(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
