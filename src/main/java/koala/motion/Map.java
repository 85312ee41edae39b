package koala.motion;

import koala.KoalaLocation;

/**
 * A map of named locations.
 */

public interface Map {

    public static class MapLocation extends KoalaLocation {

	/**
	 * The name of this location
	 */
	
	public final String name;
	
	/**
	 * The accuracy with which the center of this location is
	 * known.
	 */
	
	public int radius;
	
	public MapLocation(int x, int y, String name, int radius) {
	    super(x, y);
	    this.name = name;
	    this.radius = radius;
	}
	
	public String toString() {
	    return name + " (" + x + ", " + y + ") radius " + radius;
	}
    }
    
    /** Add a map location to the map. */

    public void addLocation(MapLocation location);

    /** Add a map location to the map. */

    public void addLocation(KoalaLocation location);

    /**
     * Number of locations in the map.
     */

    public int getNLocations();

    /**
     * Obtains the i'th location from the map.
     */

    public MapLocation getLocation(int i);

    /**
     * A named location with a radius, like MapLocation.
     */

    public static class Location extends KoalaLocation {
	
	public final String name;
	
	/**
	 * The accuracy with which the center of this location is
	 * known.
	 */
	
	public int radius;
	
	public Location(int x, int y, String name, int radius) {
	    super(x, y);
	    this.name = name;
	    this.radius = radius;
	}
	
	public String toString() {
	    return name + " (" + x + ", " + y + ") radius " + radius;
	}
    }


}
