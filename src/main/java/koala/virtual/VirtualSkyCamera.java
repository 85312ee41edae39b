/*
 * Answers location queries from a simulated GPS device, using a DomainManager loaded from
 * robots.txt and locations.txt. The constructor builds a visible-area polygon from the named
 * points topLeft, topRight, bottomRight and bottomLeft; canSee tests points against it.
 * getRobotLocation converts GPS metres to millimetres with swapped axes and a heading shifted by
 * 180 degrees. Named-location checks delegate to the DomainManager's distance thresholds.
 */
package koala.virtual;

import com.cyberbotics.webots.Controller;

import java.awt.Polygon;
import java.rmi.RemoteException;

import koala.KoalaLocation;
import koala.remote.LocationServer;

public class VirtualSkyCamera extends Controller implements LocationServer
{
    /**
     * Static, so every instance shares this device handle, and each constructor reassigns it.
     */
    public static int gps;
    DomainManager dm;
    private static String ROBOT_FILE = "robots.txt";
    private static String LOC_FILE = "locations.txt";
    private Polygon visibleSpace;
    KoalaLocation tl, tr, bl, br;
    
    public VirtualSkyCamera()
        {
            gps = robot_get_device("gps");
            // Any exception here is only printed, and construction then goes on to the polygon
            // steps that read the four corners.
            try{
                dm = new DomainManager(ROBOT_FILE, LOC_FILE);
        	tl = getTopLeft();
		tr = getTopRight();
		bl = getBottomLeft();
		br = getBottomRight();
            }catch(Exception e)
            {
		// Unrecoverable error
		e.printStackTrace();
            }
            visibleSpace = new Polygon();
  	    // Points are added in order around the rectangle (top-left, top-right, bottom-right,
  	    // bottom-left) so the polygon's edges do not cross.
  	    visibleSpace.addPoint(tl.x, tl.y);
  	    visibleSpace.addPoint(tr.x, tr.y);
  	    visibleSpace.addPoint(br.x, br.y);
  	    visibleSpace.addPoint(bl.x, bl.y);
        }
    
    public KoalaLocation getRobotLocation(boolean red) 
	throws RemoteException
    {
	// Webots uses metre for its measurements, so convert to millimetres
        float gps_matrix[] = gps_get_matrix(gps);

        // For example, a yaw of -pi/2 gives (-90 + 180) % 360 = 90, and a yaw of 0 gives 180.
        int angle = (((int)Math.toDegrees(gps_euler(gps_matrix)[1]))+180)%360;

        // Webots z becomes x and Webots x becomes y; truncation means 1.2345 m becomes 1234 mm.
        int x = (int)(gps_position_z(gps_matrix)*1000);
        int y = (int)(gps_position_x(gps_matrix)*1000);

        return new KoalaLocation(x, y, angle);
    }

    public boolean canSee(KoalaLocation loc)
	throws RemoteException
	{
		// Points on the border follow java.awt.Shape's insideness rules.
		return visibleSpace.contains(loc.x, loc.y);
	}
    
    public KoalaLocation getTopLeft()
        throws RemoteException
        {
            return getLocation("topLeft");
        }
    
    public KoalaLocation getTopRight()
        throws RemoteException
        {
            return getLocation("topRight");
        }
    
    public KoalaLocation getBottomLeft()
        throws RemoteException
        {
            return getLocation("bottomLeft");
        }
    
    public KoalaLocation getBottomRight()
        throws RemoteException
        {
            return getLocation("bottomRight");
        }
    
    public boolean isNear(KoalaLocation loc, String locationName)
        throws RemoteException
        {
            // Uses a strict less-than against the location's threshold; an unknown name gives
            // false.
            return dm.isNear(loc, locationName);
        }
    
    /**
     * Is the robot near the named location?
     */
    public boolean robotInLocation(String robotName, String locationName)
	throws RemoteException
    {
        // The position always comes from this controller's own GPS, whatever robotName is given.
        return isNear(getRobotLocation(true), locationName);
    }
    
    /** Get the abstract location of a named point
     */
    public KoalaLocation getLocation(String pointName)
        throws RemoteException
        {
            return dm.getLocation(pointName);
        }
    
    /** Get the domain manager */
    
    public DomainManager getDomainManager()
        throws RemoteException{
        return dm;
    }
}
