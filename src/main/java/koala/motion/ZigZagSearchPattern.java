/*
 * Sweeps the arena in back-and-forth rows and publishes the direction to the current waypoint for
 * the motion controller. startSearch reads the arena corners to set the search box and start row,
 * snaps the robot's position to a grid waypoint and starts a ZThread. That thread polls the
 * location server every half second and moves on to the next waypoint once within 340 of the
 * current one. Failures go to the failure handler. nextWaypoint depends on movingRight, searchRoot
 * and the space sizes, which startSearch sets before the thread starts.
 */
package koala.motion;

import com.hopstepjump.backbone.DynamicBackbone;
import com.hopstepjump.backbone.api.TranquilComponent;
import com.hopstepjump.backbone.api.req;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import koala.KoalaLocation;
import koala.KoalaMotors;
import koala.KoalaVector;
import koala.remote.LocationServer;
import koala.task.FailedEvent;
import koala.task.KoalaTaskEvent;
import koala.task.NetworkFailedEvent;

/**
 * Moves the robot in a zigzag pattern around the arena.
 */

public class ZigZagSearchPattern implements MotionSource, SearchPattern, TranquilComponent {

    public transient @req("controller") MotionController controller;
    public transient @req("motors") KoalaMotors motors;
    public transient @req("locator") LocationServer locator;

    private boolean iAmRed;

    private String robotName;

    private transient volatile KoalaVector direction = new KoalaVector(0, 0);

    private ZThread zThread;
    private DynamicBackbone.RemoteDynamicBackbone failureHandler;
    /**
     * Milliseconds without reaching a waypoint before a failure is reported.
     */
    private final int timeOut = 15000;      // 15 seconds

    /**
     * Row spacing in y, and the unit for the margins above and below the search box.
     */
    private final int robotSize = 200;      // assume a square 20cm x 20cm robot
    private final int xStep = 400;          // 40cm step across
    private int spaceWidth;
    private int spaceHeight;

    /**
     * Start of the sweep and the point returned after the last row; ZThread compares
     * currentWaypoint to this exact object.
     */
    private KoalaLocation searchRoot;
    private KoalaLocation currentWaypoint;
    private boolean movingRight;

    public class RemoteProxy extends UnicastRemoteObject implements SearchPattern {
        public RemoteProxy() throws RemoteException {
        }

        public void startSearch() throws RemoteException {
            ZigZagSearchPattern.this.startSearch();
        }

        public void stopSearch() throws RemoteException {
            ZigZagSearchPattern.this.stopSearch();
        }
    }


    /*
      * Searches in a Zig Zag pattern
      */
     public class ZThread extends Thread {
        private volatile boolean running = true;

        public void run() {
            long timeOfProgress = System.currentTimeMillis();

            while (running) {

                try {

                    KoalaLocation loc = locator.getRobotLocation(iAmRed);

                    if (loc != null && loc.heading != 999) {
                        KoalaVector vectorTowards = loc.getVectorTo(currentWaypoint);

                        // distance to the waypoint
                        if (vectorTowards.magnitude() < 340) {
                            System.out.println("ZigZagSearchPattern: At waypoint: " + currentWaypoint);
                            // Within 340 counts as reached: the progress timer resets and the
                            // vector is recomputed toward the next waypoint.
                            timeOfProgress = System.currentTimeMillis();

                            currentWaypoint = nextWaypoint(currentWaypoint);
                            System.out.println("ZigZagSearchPattern: Next: " + currentWaypoint);

                            vectorTowards = loc.getVectorTo(currentWaypoint);
                        }

                        int dir = vectorTowards.direction();
                        // Subtracting the robot's heading turns the bearing into one relative to
                        // the robot, the form in which it is published.
                        int relative = dir - loc.heading;

                        direction = KoalaVector.createFromMagAndDir(2.0, relative);

                        // The reference test skips the timeout while heading back to searchRoot.
                        // Once stalled past 15 seconds, the failure is reported on every pass,
                        // since the timer only resets at a waypoint.
                        if ((System.currentTimeMillis() - timeOfProgress) > timeOut && (currentWaypoint != searchRoot)) {
                            System.out.println("ZigZagSearchPattern: Not making progress");
                            eventHappened(new FailedEvent(null));
                        }
                    } else {
                        // Lost
                        System.out.println("ZigZagSearchPattern: LOST");
                        // stopSearch runs from inside this thread, so halt clears running without
                        // joining; the loop then skips its sleep and ends.
                        stopSearch();
                        eventHappened(new FailedEvent(null));
                        direction = new KoalaVector(0, 0);
                    }

                    if (running) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ie) {
                        }
                    }
                } catch (RemoteException e) {
                    // skycam broken, so give up gracefully
                    System.out.println("ZigZagSearchPattern: SkyCam broken");
                    try {
                        stopSearch();
                    } catch (Exception e2) {
                    }
                    // Same shutdown as the lost case, then the failure is reported with the
                    // exception's class name.
                    eventHappened(new NetworkFailedEvent(null, "LocationServer", e.getClass().getName()));
                }
            }
        }

        public void halt() {
            running = false;

            // A thread cannot join itself, so halt only waits when called from another thread;
            // direction is zeroed after the join so the loop cannot publish a vector afterwards.
            if (Thread.currentThread() != zThread) {
                try {
                    zThread.join();
                } catch (InterruptedException ie) {
                }
            }

            direction = new KoalaVector(0, 0);
        }
    }

    public ZigZagSearchPattern() {
        try {
            iAmRed = "red".equals(System.getProperty("robotColour"));
            robotName = System.getProperty("java.rmi.server.hostname");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
    * @see com.hopstepjump.backbone.api.TranquilComponent#startComponent()
	  */
	@Override
	public void startComponent() {
        System.out.println("ZigZagSearchPattern: Registering with motion controller.");
        // Registers with the value 5 and starts searching at once; a RemoteException from
        // startSearch is only printed.
        controller.registerMotionSource(this, 5);

        // start searching
        try {
            startSearch();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

	/* (non-Javadoc)
	  * @see com.hopstepjump.backbone.api.TranquilComponent#stopComponent()
	  */
	@Override
	public void stopComponent() {
        controller.deregisterMotionSource(this);
        try {
            stopSearch();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

	/* (non-Javadoc)
	  * @see com.hopstepjump.backbone.api.TranquilComponent#transactionInProgress()
	  */
	@Override
	public boolean transactionInProgress() {
		return false;
	}

	/* (non-Javadoc)
	  * @see com.hopstepjump.backbone.api.TranquilComponent#getReusedComponents()
	  */
	@Override
	public Vector<Object> getReusedComponents() {
		return null;
	}

    @Override
    public void setFailureHandler(DynamicBackbone.RemoteDynamicBackbone failureHandler) {
        // Kept for eventHappened; until it is set, events are dropped.
        this.failureHandler = failureHandler;
    }

    public KoalaLocation nearestWaypoint(KoalaLocation currentLoc) {
        // Integer division snaps down to the grid, so (1234, 567) gives (1200, 400); negative
        // coordinates move toward zero instead.
        int optimalX = (currentLoc.x / xStep) * xStep;
        int optimalY = (currentLoc.y / robotSize) * robotSize;
        return new KoalaLocation(optimalX, optimalY);
    }

    public KoalaLocation nextWaypoint(KoalaLocation current) {
        int x;
        if (movingRight) {
            x = current.x + xStep;
        } else {
            x = current.x - xStep;
        }
        int y = current.y;

        // With corners (0,0) and (4000,3000), spaceWidth is 3600, spaceHeight is 1800 and
        // searchRoot is (0,600). Moving right from (3200,600) gives x 3600, which hits the limit,
        // so the robot turns, x becomes 2800 and y becomes 800.
        if (x >= (searchRoot.x + spaceWidth) || x <= searchRoot.x) {
            // Turn 180 degrees & increment y
            System.out.println("TURNING");
            // The turn is sent to the motors directly, on the calling thread, as soon as a row
            // ends.
            motors.rotate(180);
            movingRight = !movingRight;

            if (movingRight) {
                x = current.x + xStep;
            } else {
                x = current.x - xStep;
            }
            y = y + robotSize;

            // After the last row the same searchRoot object is returned, which ZThread's reference
            // check relies on.
            if (y >= searchRoot.y + spaceHeight) {
                System.out.println("RETURNING TO ROOT ================");
                return searchRoot;
            }

        }
        return new KoalaLocation(x, y);
    }

    /**
      * Report failure
      */
    public void eventHappened(KoalaTaskEvent event) {
        // if we have a failure handler, report the failure
        if (failureHandler != null) {
            System.out.println("ZigZagSearchPattern: Reporting failure");
            failureHandler.handleComponentFailure(event, this);
        }
    }

    /*
      * Start ZigZag search
      */
    public void startSearch() throws RemoteException {
        // Any running search is halted before the bounds are recomputed.
        if (zThread != null) {
            stopSearch();
        }
        System.out.println("ZIGZAG POWER NOW");
        // Work out bounds
        KoalaLocation topLeft = locator.getTopLeft();
        KoalaLocation topRight = locator.getTopRight();
        KoalaLocation bottomLeft = locator.getBottomLeft();
        // The width loses one step and the height loses six robot sizes. With searchRoot three
        // robot sizes above the bottom, the rows stay three robot sizes from both the top and the
        // bottom edges.
        spaceWidth = (locator.getBottomRight().x - bottomLeft.x) - xStep;
        System.out.println("Space is " + spaceWidth + " mm wide!");
        spaceHeight = (topLeft.y - bottomLeft.y) - (robotSize * 6);
        System.out.println("Space is " + spaceHeight + " mm high!");

        searchRoot = new KoalaLocation(bottomLeft.x, bottomLeft.y + (robotSize * 3));
        System.out.println("Root is " + searchRoot + " (minX, minY)");
        movingRight = true;

        // Only this call is guarded; a RemoteException from the corner calls above reaches the
        // caller instead of becoming a failure event.
        try {
            KoalaLocation loc = locator.getRobotLocation(iAmRed);
            // A null location leaves no thread running; the heading is not checked here.
            if (loc != null) {
                currentWaypoint = nearestWaypoint(loc);
                System.out.println("ZigZagSearchPattern: Desired waypoint: " + currentWaypoint);
                if (zThread != null) {
                    zThread.halt();
                }
                zThread = new ZThread();
                zThread.start();
            } else {
                System.out.println("ZigZagSearchPattern cannot start: SkyCam cannot find me");
            }
        } catch (RemoteException e) {
            System.out.println("ZigZagSearchPattern cannot start: SkyCam broken");
            eventHappened(new NetworkFailedEvent(null, "LocationServer", e.getClass().getName()));
        }
    }

    /*
      * Stop ZigZag search
      */
    public void stopSearch() throws RemoteException {
        System.out.println("ZIGZAG MUST STOP");
        if (zThread != null) {
            zThread.halt();
        }
        System.out.println("ZIGZAG HAS STOPPED");
    }


    //=================================================================================================
    // MOTION SOURCE INTERFACE METHODS
    //=================================================================================================

    /*
      * return latest direction vector
      * @return current vector
      */
    public KoalaVector getDirection() {
        return direction;
    }
}
