/*
 * Steers the robot away from obstacles recorded in a shared map, using the robot's position from a
 * remote location server. The robot's colour is read once from a system property and selects which
 * robot's location is requested. getDirection adds together the vectors from every obstacle whose
 * radius contains the robot. It then returns a fixed-magnitude vector relative to the robot's
 * heading. It returns a zero vector when no position is available.
 */
package koala.motion;

import com.hopstepjump.backbone.DynamicBackbone;
import com.hopstepjump.backbone.api.TranquilComponent;
import com.hopstepjump.backbone.api.req;

import java.rmi.RemoteException;
import java.util.Vector;

import koala.KoalaLocation;
import koala.KoalaVector;
import koala.remote.LocationServer;

public class StaticObstacleAvoider implements MotionSource, TranquilComponent {
    @req ("controller")
    public MotionController     controller;
    @req ("locator")
    public LocationServer       locator;
    @req ("map")
    public Map                  map;
    private boolean             iAmRed;

    public StaticObstacleAvoider () {
        // If the robotColour property is missing, getProperty returns null and the call throws.
        // The exception is caught, so iAmRed stays false.
        try { iAmRed = System.getProperty ("robotColour").equals ("red"); }
        catch (Exception e) { e.printStackTrace (); }
    }

    public void startComponent () {
        System.out.println ("StaticObstacleAvoider: Registering with motion controller.");
        controller.registerMotionSource (this, 50);
    }

    public void stopComponent () { }

    public boolean transactionInProgress () { 
        return false; 
    }

    public Vector<Object> getReusedComponents () { 
        return null; 
    }

    public void setFailureHandler (DynamicBackbone.RemoteDynamicBackbone dynamicBackbone) { }

    /**
     * Without an explicit radius an obstacle covers 100 units.
     */
    public void addObstacle (KoalaLocation obstacle) { addObstacle (obstacle, 100); }

    public void addObstacle (KoalaLocation obstacle, int radius) { 
        map.addLocation (new Map.MapLocation (obstacle.x, obstacle.y, "obstacle", radius));
    }    
    
    public KoalaVector getDirection () {
        KoalaLocation currentLocation = null;
        try { currentLocation = locator.getRobotLocation (iAmRed); }
        catch (RemoteException e) { e.printStackTrace (); }
        
        // A failed remote call leaves currentLocation null; that case and a heading of 999 both
        // give a zero vector.
        if (currentLocation == null || currentLocation.heading == 999) return new KoalaVector (0, 0);
        
        double rotationVectorX = 0.0;
        double rotationVectorY = 0.0;
        
        System.out.println ("Static: " + map.getNLocations () + " obstacles");
        for (int i = 0; i < map.getNLocations (); i++) {
            Map.MapLocation obstacle = map.getLocation (i);
            KoalaVector obstacleVector = obstacle.getVectorTo (currentLocation);
            System.out.println ("Static: " + obstacle + " distance " + obstacleVector.magnitude ());
            // The comparison is strict, so with radius 100 an obstacle 80 away counts and one
            // exactly 100 away does not.
            if (obstacleVector.magnitude () < obstacle.radius) {
                System.out.println ("Static: Within threshold of " + obstacle);
                rotationVectorX += obstacleVector.x;
                rotationVectorY += obstacleVector.y;
            }
        }
        
        // A zero sum, whether because no obstacle is in range or because the vectors cancel out,
        // gives a zero vector.
        if (rotationVectorX == 0.0 && rotationVectorY == 0.0) return new KoalaVector (0, 0);
        else {
            KoalaVector rotationVector = new KoalaVector (rotationVectorX, rotationVectorY);
            // Subtracting the heading gives a direction relative to the robot. For example, a
            // direction of 90 with a heading of 30 gives 60, in the units that direction() and
            // heading share.
            return KoalaVector.createFromMagAndDir (2, rotationVector.direction () - currentLocation.heading);
        }
    }
}
