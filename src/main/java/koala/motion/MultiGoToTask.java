package koala.motion;

import com.hopstepjump.backbone.DynamicBackbone;
import com.hopstepjump.backbone.api.TranquilComponent;
import com.hopstepjump.backbone.api.req;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Vector;

import koala.KoalaLocation;
import koala.KoalaVector;
import koala.remote.LocationServer;
import koala.task.FailedEvent;
import koala.task.KoalaTaskEvent;
import koala.task.NetworkFailedEvent;

/**
 * Queues waypoints and publishes a vector toward the head of the queue, which the motion
 * controller reads through getDirection.
 */
public class MultiGoToTask implements MotionSource, MultipleGoTo, TranquilComponent {
    @req ("controller")
    public transient MotionController       controller;
    @req ("locator")
    public transient LocationServer         locator;

    /*
     * Stores waypoints for when multiple are requested.
     */
    private transient volatile Vector<KoalaLocation>     waypoints = new Vector<KoalaLocation> ();
    private transient volatile HashMap<KoalaLocation, String> waypointNames = new HashMap<KoalaLocation, String> ();
    private volatile KoalaLocation          currentWaypoint = null;
    private final String                    waypointLock = "LOCK"; // Used to prevent concurrent access of current waypoint.

    /*
     * Need to know whether we're red or yellow and who we are.
     */
    private boolean                         iAmRed;
    private String                          robotName;

    /*
     * If we are less than robotSize we can't go any closer.
     */
    private final int                       robotSize = 200;
    /*
     * How far do we have to be from the waypoint before we consider it to have been reached.
     */
    private int                             threshold = 300;

    private transient ZThread               zThread;

    private transient DynamicBackbone.RemoteDynamicBackbone failureHandler;

    /**
     * Always replaced with a new vector rather than changed in place, so the controller thread
     * never sees a half-written value.
     */
    private transient volatile KoalaVector   direction = new KoalaVector (0, 0);

    /**
     * Proxy object to allow access to remote methods.
     */
    public class RemoteProxy extends UnicastRemoteObject implements MultipleGoTo {
        public RemoteProxy () throws RemoteException { }
        public boolean goTo (String where) throws RemoteException { return MultiGoToTask.this.goTo (where); }
        public void goTo (KoalaLocation where) throws RemoteException { MultiGoToTask.this.goTo (where); }
        public int nWaypoints () throws RemoteException { return MultiGoToTask.this.nWaypoints (); }
        public void removeCurrentWaypoint () throws RemoteException { MultiGoToTask.this.removeCurrentWaypoint (); }
        public void removeAllWaypoints () throws RemoteException { MultiGoToTask.this.removeAllWaypoints (); }
    }

    /**
     * Control thread to get KoalaVector returned.
     */
    public class ZThread extends Thread {
        private volatile boolean running = true;

        public void run () {
            while (running) {
                String waypointName = null;

                // With an empty queue the loop outputs a zero vector and polls again after one
                // second.
                if (waypoints.size () > 0) {
                    KoalaLocation waypoint;
                    // If we need to find the first waypoint...
                    synchronized (waypointLock) {
                        // The size is checked again under the lock because a removal can empty the
                        // queue between the outer check and here.
                        if (currentWaypoint == null && waypoints.size () > 0) {
                            System.out.println ("MultiGoToTask: Going to first waypoint");
                            currentWaypoint = waypoints.elementAt (0);
                        }
                        // the waypoints may be removed meanwhile: work on this one
                        if ((waypoint = currentWaypoint) == null) continue;
                    }

                    try {
                        KoalaLocation currentLocation = locator.getRobotLocation (iAmRed);
                        if (currentLocation != null && currentLocation.heading != 999){
                            // Because && binds before ||, the named-region test applies only to
                            // waypoints added by name, while any waypoint counts as reached once
                            // closer than threshold.
                            KoalaVector distanceToWaypoint = currentLocation.getVectorTo (waypoint);
                            // Have we reached the waypoint yet?
                            if ((waypointName = waypointNames.get (waypoint)) != null
                                    && locator.robotInLocation (robotName, waypointName) // We're in the right place.
                                    // Or close enough.
                                    || distanceToWaypoint.magnitude () < threshold) {
                                System.out.println ("MultiGoToTask: At waypoint: " + waypoint);
                                synchronized (waypointLock) {
                                    // Only the first equal entry is removed, so a location queued
                                    // twice is visited twice. The new head becomes the next
                                    // target.
                                    waypoints.remove (waypoint);
                                    currentWaypoint = null;
                                    if (waypoints.size () > 0) {
                                        currentWaypoint = waypoints.elementAt (0);
                                        System.out.println ("MultiGoToTask: Next: " + currentWaypoint);
                                    }
                                }
                            }

                            // Do we have any waypoints?
                            if ((waypoint = currentWaypoint) != null) {
                                // Find the direction in which we have to travel in order to reach the waypoint
                                // and set angle of travel to be relative to where we're pointing at the moment.
                                // Then make a KoalaVector in that direction.
                                int direction = currentLocation.getVectorTo (waypoint).direction () - currentLocation.heading;
                                // The bearing is made relative to the current heading. For
                                // example, a bearing of 90 with a heading of 30 gives 60. The
                                // result can fall outside -180..180. The local int shadows the
                                // field, hence the qualified name.
                                MultiGoToTask.this.direction = KoalaVector.createFromMagAndDir (5, direction);
                            }
                            // If we don't have any waypoints we have to stop.
                            else {
                                System.out.println ("MultiGoToTask: No more waypoints.");
                                MultiGoToTask.this.direction = new KoalaVector (0, 0);
                            }
                        }
                        else {
                            // A null location or a heading of 999 is treated as lost. The previous
                            // vector stays in place and a FailedEvent is reported.
                            System.out.println ("MultiGoToTask: LOST");
                            eventHappened (new FailedEvent (null));
                        }
                        try { Thread.sleep (500); } catch (InterruptedException ie) {};
                    }
                    catch (RemoteException re) {
                        System.out.println ("MultiGoToTask: SkyCam broken");
                        // Failures from the locator are reported, and the loop then keeps running.
                        eventHappened (new NetworkFailedEvent (null, "LocationServer", re.getClass ().getName ()));
                    }
                }

                // Don't try to do anything if we don't have any waypoints.
                else {
                    direction = new KoalaVector (0, 0);

                    try { Thread.sleep (1000); } catch (InterruptedException ie) {}
                }
            }
        }

        /**
         * Joins only when called from another thread, because a thread joining itself would never
         * return. The wait can last up to one sleep of 500 or 1000 ms.
         */
        public void halt () {
            running = false;
            if (Thread.currentThread () != zThread) {
                try { zThread.join (); } catch (InterruptedException e) {};
            }
            direction = new KoalaVector (0, 0);
        }
    }

    public MultiGoToTask () {
        try {
            // Any value other than "red", including an unset property, means yellow.
            iAmRed = "red".equals (System.getProperty ("robotColour"));
            // This becomes the robot name passed to robotInLocation.
            robotName = System.getProperty ("java.rmi.server.hostname");
        }
        catch (Exception e) { e.printStackTrace (); }
    }

    public void startComponent () {
        System.out.println ("MultiGoToTask: Registering with motion controller.");
        controller.registerMotionSource (this, 5);
        // Any previous loop is halted first so that only one thread writes direction.
        if (zThread != null) {
            zThread.halt ();
        }
        zThread = new ZThread ();
        zThread.start ();
    }

    public void stopComponent () {
        if (zThread != null) {
            zThread.halt ();
        }
        controller.deregisterMotionSource (this);
    }

    public boolean transactionInProgress () { 
        return false; 
    }

    public Vector<Object> getReusedComponents () { 
        return null; 
    }

    public void setFailureHandler (DynamicBackbone.RemoteDynamicBackbone failureHandler) { 
        this.failureHandler = failureHandler; 
    }

    /*
     * Goes to a named place.
     */
    public boolean goTo (String where) throws RemoteException {
        System.out.println("CALLED BY THE POWER OF GREYSKULL");
        // Returns false when the name is unknown or the place is not visible. The name is recorded
        // before queuing so that arrival can use the named region.
        KoalaLocation KL = locator.getLocation(where);
        if (KL == null || !locator.canSee(KL)) return false;
        waypointNames.put(KL, where);
        goTo(KL);
        return true;
    }

    /*
     * Goes to a KoalaLocation.
     */
    public void goTo (KoalaLocation where) throws RemoteException {
        // Ensure we can see where we're going.
        if (locator.canSee (where)) {
            System.out.println ("MultiGoToTask: Added " + where + " to queue.");
            // Waypoints are appended at the tail, and the same location may be queued more than
            // once.
            waypoints.add (where);
        }
        else System.out.println ("MultiGoToTask: Out of range: " + where);
    }

    /**
     * Returns a count of the number of waypoints yet to be tackled.
     *
     * @throws java.rmi.RemoteException
     */
    public int nWaypoints () throws RemoteException {
        // The count includes the current waypoint, which stays in the queue until it is reached or
        // removed.
        return waypoints.size ();
    }

    /**
     * Removes the current waypoint and makes the next in the list the current waypoint if possible.
     * @throws java.rmi.RemoteException
     */
    public void removeCurrentWaypoint () throws RemoteException {
        synchronized (waypointLock) {
            // This does nothing until the thread has chosen a current waypoint, even if the queue
            // is not empty.
            if (currentWaypoint != null) {
                waypoints.remove (currentWaypoint);
                currentWaypoint = null;
                if (waypoints.size () > 0) {
                    currentWaypoint = waypoints.elementAt (0);
                }
            }
        }
    }

    /**
     * Removes all current waypoints.
     * @throws java.rmi.RemoteException
     */
    public void removeAllWaypoints () throws RemoteException {
        synchronized (waypointLock) {
            currentWaypoint = null;
            // On its next pass the thread finds the queue empty and outputs a zero vector.
            waypoints.clear ();
        }
    }

    /**
     * Error handling method.
     */
    private void eventHappened (KoalaTaskEvent koe) {
        // Events are dropped when no failure handler has been set.
        if (failureHandler != null) {
            System.out.println ("MultiGoToTask: Reporting failure");
            failureHandler.handleComponentFailure (koe, this);
        }
    }

    /**
     * If no threshold has been specified the default will be used to determine if we have arrived.
     * @param threshold
     */
    public void setDefaultWaypointThreshold (int threshold) {
        this.threshold = threshold;
    }

    /*
     * MotionSource interface.
     */
    public KoalaVector getDirection () {
        return direction;
    }
}
