package koala;

import java.io.Serializable;

/**
 * A location of a robot or place in the arena, in mm, with the robot's heading
 * in degrees counter-clockwise from the x axis. A heading of 999 means that the
 * heading is unknown.
 */
public class KoalaLocation implements Serializable {
	
	public int x, y, heading;
	
	/**
	 * Constructor of a KoalaLocation with an unknown heading.
	 */
	public KoalaLocation(int x, int y) {
		this(x, y, 999);
	}
	
	/**
	 * Constructor of a KoalaLocation.
	 */
	public KoalaLocation(int x, int y, int heading) {
		this.x = x;
		this.y = y;
		this.heading = heading;
	}
	
	/**
	 * Returns the vector from this location to another.
	 * @param loc The other location.
	 * @return The vector from here to loc.
	 */
	public KoalaVector getVectorTo(KoalaLocation loc) {
		return new KoalaVector(loc.x - x, loc.y - y);
	}
	
	/**
	 * Returns the turn needed, from this location's heading, to face another location.
	 * @param loc The location to face.
	 * @return The turn in degrees, -179..180, positive counter-clockwise, or 999 if
	 * the heading is unknown.
	 */
	public int getRotationTo(KoalaLocation loc) {
		if (heading == 999) return 999;
		int turn = (getVectorTo(loc).direction() - heading) % 360;
		if (turn > 180) turn -= 360;
		else if (turn <= -180) turn += 360;
		return turn;
	}
	
	public String toString() {
		return "(" + x + ", " + y + ") heading " + heading;
	}
}
