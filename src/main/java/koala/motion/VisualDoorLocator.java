/*
 * Drives the robot outward in fixed steps until the camera sees a large red area, or until the
 * next step leaves the area the location server can see. findDoor first sends the go-to component
 * to the given location. It then checks a camera frame every half second, and each time the go-to
 * queue is empty it moves the waypoint one scaled step along the given direction and queues it.
 * RemoteProxy forwards findDoor over RMI, and the lifecycle methods do nothing.
 */
package koala.motion;

import com.hopstepjump.backbone.DynamicBackbone;
import com.hopstepjump.backbone.api.TranquilComponent;
import com.hopstepjump.backbone.api.req;

import java.awt.Color;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import koala.KoalaCamera;
import koala.KoalaImage;
import koala.KoalaLocation;
import koala.KoalaVector;
import koala.remote.LocationServer;

public class VisualDoorLocator implements DoorLocator, TranquilComponent {
    public transient @req("goto") MultipleGoTo goTo;
    public transient @req("camera") KoalaCamera camera;
    public transient @req("locator") LocationServer locator;

    @Override
    public void startComponent() {
    }

    @Override
    public void stopComponent() {
    }

    @Override
    public boolean transactionInProgress() {
        return false;
    }

    @Override
    public Vector<Object> getReusedComponents() {
        return null;
    }

    @Override
    public void setFailureHandler(DynamicBackbone.RemoteDynamicBackbone failureHandler) {
    }

    /**
     * Each proxy forwards to its enclosing locator; constructing it exports it through
     * UnicastRemoteObject.
     */
    public class RemoteProxy extends UnicastRemoteObject implements DoorLocator {
        public RemoteProxy() throws RemoteException {
        }

        @Override
        public void findDoor(KoalaLocation loc, KoalaVector dir) throws RemoteException {
            VisualDoorLocator.this.findDoor(loc, dir);
        }
    }

    @Override
    public void findDoor(KoalaLocation loc, KoalaVector dir) throws RemoteException {
        boolean searching = true;

        // Shoot for waypoints a certain distance away, leaving the caller's direction as it is
        dir = new KoalaVector(dir.x, dir.y);
        dir.scale(50.0);

        // Initial position, a copy that the search moves on
        KoalaLocation waypoint = new KoalaLocation(loc.x, loc.y, loc.heading);

        goTo.goTo(waypoint);

        while (searching) {
            KoalaImage scaledImage = new KoalaImage(camera.getImage(), 640, 480);
            scaledImage.applyRedThreshold(90, 1.9, 1.65);

            if (scaledImage.getLargestBlob(Color.red, 13000) != null) {
                System.out.println("VisualDoorLocator: FOUND THE RED DOOR");
                searching = false;
            } else {
                // A new step is added only when goTo reports an empty queue, so the robot reaches
                // each point before the next one is queued.
                if (goTo.nWaypoints() == 0) {
                    // Change the location by the direction
                    // Check to see whether it's still in the world

                    waypoint.x += dir.x;
                    waypoint.y += dir.y;

                    // A point the location server cannot see ends the search without a door, and
                    // findDoor still returns normally.
                    if (locator.canSee(waypoint) == false) {
                        System.out.println("VisualDoorLocator: Next waypoint off the map");
                        searching = false;
                    } else {
                        System.out.println("VisualDoorLocator: Next: " + waypoint);
                        goTo.goTo(waypoint);
                    }
                }
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException ie) {
                // An interrupt ends the loop, and the flag is set again so the caller can still
                // see it.
                searching = false;
                Thread.currentThread().interrupt();
            }
        }

        goTo.removeAllWaypoints();
    }
}
