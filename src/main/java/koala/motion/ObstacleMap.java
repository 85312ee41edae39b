/*
 * Stores map locations in a list that keeps them in insertion order, for callers that need
 * index-based access. KoalaLocation positions are converted into MapLocation entries as they are
 * added.
 */
package koala.motion;

import com.hopstepjump.backbone.DynamicBackbone;
import com.hopstepjump.backbone.api.TranquilComponent;

import java.util.Vector;

import koala.KoalaLocation;

public class ObstacleMap implements Map, TranquilComponent {
    private Vector<MapLocation> obstacles = new Vector<MapLocation> ();

    public void startComponent () { }

    public void stopComponent () { }

    public boolean transactionInProgress () { 
        return false; 
    }

    public Vector<Object> getReusedComponents () { return null; }

    public void setFailureHandler (DynamicBackbone.RemoteDynamicBackbone dynamicBackbone) { }

    public void addLocation (MapLocation mapLocation) {
        obstacles.add (mapLocation);
    }

    public void addLocation (KoalaLocation koalaLocation) {
        // A plain position becomes an entry labelled "loc" with radius 100.
        MapLocation mapLocation = new MapLocation (koalaLocation.x, koalaLocation.y, "loc", 100);
        obstacles.add (mapLocation);
    }

    public int getNLocations () {
        return obstacles.size ();
    }

    public MapLocation getLocation (int i) {
        // The index must lie between 0 and getNLocations() - 1. Vector.elementAt throws
        // ArrayIndexOutOfBoundsException otherwise.
        return obstacles.elementAt (i);
    }
}
