package koala.motion;

import com.hopstepjump.backbone.DynamicBackbone;
import com.hopstepjump.backbone.api.TranquilComponent;
import com.hopstepjump.backbone.api.req;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import koala.Koala;
import koala.KoalaLocation;
import koala.KoalaVector;
import koala.remote.LocationServer;
import koala.task.FailedEvent;
import koala.task.KoalaTaskEvent;
import koala.task.NetworkFailedEvent;

/**
 * An alternative SearchPattern which moves a robot in a circular pattern
 * over a given space.
 */

public class CircularSearchPattern implements MotionSource, SearchPattern, TranquilComponent {

    /**
     * Injected by the backbone, so it is null during construction and only usable from
     * startComponent() on.
     */
    @req("controller") public transient MotionController controller;
    @req("locator") public transient LocationServer locator;
    private boolean iAmRed;
    private String robotName;
    /**
     * Written by the search thread and read by the motion controller, so it is volatile; it starts
     * at zero so nothing moves before a search begins.
     */
    private transient volatile KoalaVector direction = new KoalaVector(0,0);
    private ZThread zThread;
    private DynamicBackbone.RemoteDynamicBackbone frh;

    /**
     * Milliseconds without reaching a waypoint before a failure is reported.
     */
    private final int timeOut = 20000;
    private final int robotSize = 200;
    private final int angleStep = 45;
    
    private int spaceWidth;
    private KoalaLocation centre;
    private KoalaLocation currentWaypoint;

    /**
     * Forwards remote search calls to the enclosing instance; constructing it exports it over RMI.
     */
    public class RemoteProxy extends UnicastRemoteObject implements SearchPattern
    {
	public RemoteProxy() throws RemoteException
	{
	}

	public void startSearch() throws RemoteException
	{
	    CircularSearchPattern.this.startSearch();
	}

	public void stopSearch() throws RemoteException
	{
	    CircularSearchPattern.this.stopSearch();
	}
    }
    
    /**
     * The ZThread steers the robot from waypoint to waypoint in the
     * background.
     */
    public class ZThread extends Thread {
        
        /** Cleared by halt() to end the loop. */
        private volatile boolean running = true;
        
        public void run() {
        	
        	long theTimeThen = System.currentTimeMillis();
        	
            while (running) {

                // How to find out where you are, and where you should
                // be: request your own location from the
                // locator. Then request the location of the target.
                try {
					KoalaLocation myLocation = locator.getRobotLocation(iAmRed);
					// A heading of 999 is handled the same as no location: the search stops and a
					// failure is reported.
					if (myLocation != null && myLocation.heading != 999) {
						KoalaVector vector = myLocation.getVectorTo(currentWaypoint);
						
						// checking if gone past the current waypoint
						if(running && vector.magnitude() < 340) {
							System.out.println("CircularSearchPattern: At waypoint: "+currentWaypoint);
							
							// The progress timer restarts only on reaching a waypoint, so once 20
							// s pass without one, a failure is reported on every later pass.
							theTimeThen = System.currentTimeMillis();
							
							// Advances one 45 degree step round the circle from the waypoint just
							// reached.
							currentWaypoint = nextWaypoint(currentWaypoint);
							System.out.println("CircularSearchPattern: Next: "+currentWaypoint);
							
							// Recomputed so this same pass steers to the new waypoint.
							vector = myLocation.getVectorTo(currentWaypoint);
						} else if(!running) {
							System.out.println("told to stop!");
						}
						
						// drive towards the waypoint
						
						if(running) {
							// Bearing minus the robot's own heading gives a turn relative to the
							// robot, not an arena direction.
							int newHeading = vector.direction() - myLocation.heading;
							
							direction = KoalaVector.createFromMagAndDir(5, newHeading);
						} else {
							System.out.println("told to stop!");
						}
						
						
						if(System.currentTimeMillis() - theTimeThen > timeOut) {
							System.out.println("CircularSearchPattern: Not making progress");
							eventHappened(new FailedEvent(null));
						} 
					} else {
						System.out.println("CircularSearchPattern: LOST");
						// Runs on this thread, so halt() skips the join and the loop ends after
						// this pass.
						stopSearch();
						eventHappened(new FailedEvent(null));
					}
					
					if(running) {
	                    try {
	
	                        sleep(500);
	
	                    } catch (InterruptedException exc) {
	                    	/* ignore */
	                    }
                    }
				} catch (RemoteException exception) {
					System.out.println("CircularSearchPattern: SkyCam broken");
					
					try {
						// Exceptions are swallowed so the network failure below is still reported.
						stopSearch();
					} catch (Exception e) { /* ignore */ }
						
					eventHappened(new NetworkFailedEvent(null, "LocationServer", exception.getClass().getName()));
				}           
            } // ends the while->running loop
        } // ends run()
        
        /** 
         * Stops the loop and, unless called from the thread itself,
         * waits for the thread to finish.
         */
        public void halt() {
            /* set running to false so that we can get off the mark */
            running = false;
            // Joining the current thread would block forever, so a stop requested from run() only
            // clears the flag.
            if (Thread.currentThread() != zThread) {
                try {
                	zThread.join();
                } catch (InterruptedException exc) {}
            }
            /* make sure that when we leave we stop moving! */
            direction = new KoalaVector(0,0);
        }
    }
    
    
    
    /** Just sets iAmRed appropriately. */
    public CircularSearchPattern() {
		try {
		    iAmRed = "red".equals(System.getProperty("robotColour"));
		    robotName = System.getProperty("java.rmi.server.hostname");
		}
		catch (Exception exc) {
		    exc.printStackTrace();
		}
    }

    /**
     * Needs controller and locator already injected; the search starts at once.
     */
    public void startComponent() {
		System.out.println("CircularSearchPattern: Registering with motion controller.");
		controller.registerMotionSource(this, 5);
		try {
			startSearch();
		} catch (RemoteException rexc) {
			rexc.printStackTrace();
		}
    }

    public void stopComponent() {
		controller.deregisterMotionSource(this);
		try {
			stopSearch();
		} catch (RemoteException rexc) {
			rexc.printStackTrace();
		}
    }

    // Nothing in particular.
    public boolean transactionInProgress() { return false; }
    public Vector<Object> getReusedComponents() { return null; }
    
    /**@param failureHandler FailureHandler reference, to be used in part or not at all.*/
    public void setFailureHandler(DynamicBackbone.RemoteDynamicBackbone failureHandler) {
		frh = failureHandler;
    }
    
    
    
    /**
     * Calculate the nearest waypoint
     * @param currentLocation the current loctation of the robot
     * @return the nearest waypoint
     */
    public KoalaLocation nearestWaypoint(KoalaLocation currentLocation) {

    	KoalaVector vector = centre.getVectorTo(currentLocation);
    	// Integer division snaps down to a multiple of 45, e.g. 100 gives 2, then 90; negative
    	// directions truncate toward zero.
    	int nearestAngle = vector.direction()/angleStep;
    	nearestAngle *= angleStep;
    			
    	System.out.println("NEAREST ANGLE "+nearestAngle);
    	    	
    	return angleToWaypoint(nearestAngle);
    }
    
    /**
     * calculates the location of a waypoint given the angle round
     * @param angle the angle round
     * @return the coordinates of the waypoint
     */
    
    public KoalaLocation angleToWaypoint(int angle) {
    	// Waypoints lie on a circle of radius spaceWidth/6, e.g. 3000 mm wide gives a 500 mm
    	// radius.
    	KoalaVector vector = KoalaVector.createFromMagAndDir(spaceWidth/6, angle);
    	int x = centre.x + vector.integerX();
    	int y = centre.y + vector.integerY();
    	
    	return new KoalaLocation(x, y);
    }
    
    /**
     * 
     * @param location the current received location of the robot
     * @return the next waypoint
     */
    public KoalaLocation nextWaypoint(KoalaLocation location) {
    	KoalaVector vector = centre.getVectorTo(location);
    	int lastAngle = vector.direction()/angleStep;
    	lastAngle *= angleStep;
    	
		// Wraps past a full turn, e.g. 315 becomes 0.
		int nextAngle = (lastAngle + angleStep) % 360;
    	
    	System.out.println("NEXT ANGLE "+nextAngle);
	    	    	
    	return angleToWaypoint(nextAngle);
    }

    public void eventHappened(KoalaTaskEvent kte) {
		// With no failure handler set, events are dropped silently.
		if (frh != null) {
		    System.out.println("CircularSearchPattern: Reporting failure");
		    frh.handleComponentFailure(kte, this);
		}
    }
    
    public void startSearch() throws RemoteException {

    	// A running search is halted first so only one thread steers.
    	if(zThread != null)
    		stopSearch();
    	
    	System.out.println("CIRCLE POWER NOW");
    	
    	// find centre of arena
    	KoalaLocation topLeft = locator.getTopLeft();
    	locator.getTopRight();
    	KoalaLocation bottomLeft = locator.getBottomLeft();
    	KoalaLocation bottomRight = locator.getBottomRight();
    	
    	spaceWidth = bottomRight.x - bottomLeft.x;
    	System.out.println("Space is "+spaceWidth+" mm wide!");
        
    	int spaceHeight = topLeft.y - bottomLeft.y;
    	System.out.println("Space is "+spaceHeight+" mm high!");
    	
    	// The centre is offset -150 in x and -350 in y from the middle, e.g. bottom-left (0,0) and
    	// 3000 by 2000 give (1350, 650).
    	centre = new KoalaLocation(bottomLeft.x - 150 + spaceWidth/2,
    			bottomLeft.y - 350 + spaceHeight/2);
    	
		System.out.println("Root is "+ centre + " (cX, cY)");
		
		try {
			KoalaLocation myLocation = locator.getRobotLocation(iAmRed);

            if (myLocation != null) {
                currentWaypoint = nearestWaypoint(myLocation);
                
                System.out.println("CircularSearchPattern: Desired waypoint: "+currentWaypoint);

                if (zThread != null) {
                    zThread.halt();
                }

            	// The thread is an inner class, so it is bound to this instance.
            	zThread = this.new ZThread();
            	zThread.start();
            }
			else
				System.out.println("CircularSearchPattern cannot start: SkyCam cannot find me");
		} catch (RemoteException e) {
			System.out.println("CircularSearchPattern cannot start: SkyCam broken");
			eventHappened(new NetworkFailedEvent(null, "LocationServer", e.getClass().getName()));
		}
    }
    
    /**
     * Halts the thread before moving, so its direction is already zero. Requires the controller to
     * be a VectorMotionController, or the cast below throws ClassCastException.
     */
    public void stopSearch() throws RemoteException {
		System.out.println("CIRCLE MUST STOP");
		if (zThread != null)
			zThread.halt();
    	System.out.println("CIRCLE HAS STOPPED");
    	
    	Koala koala = Koala.getInstance();
    	koala.moveForward(-100);
    	
    	System.out.println("CIRCLE NUKING MOTION CONTROL");
    	((VectorMotionController)controller).stopComponent();
    }
    
    /**
     * Polled by the motion controller on its own thread.
     */
    public KoalaVector getDirection() {
		return direction;
    }
}
