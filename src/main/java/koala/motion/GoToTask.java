/*
 * Steers the robot to a target point and records whether it arrived. The target comes from the
 * coordinate constructors, from initialise, or from goTo by name. The run loop polls the locator
 * every 250 ms and turns the robot's position into a heading-relative direction vector, which the
 * motion controller reads through getDirection. halt ends the loop, zeroes that vector and stores
 * the outcome. goTo runs the loop on the caller's thread and returns that stored outcome.
 */
package koala.motion;

import com.hopstepjump.backbone.api.req;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import koala.KoalaLocation;
import koala.KoalaVector;
import koala.remote.LocationServer;
import koala.task.AchievedGoalEvent;
import koala.task.FailedEvent;
import koala.task.KoalaTask;
import koala.task.NetworkFailedEvent;
import koala.task.TargetOutOfRangeEvent;

/**
 * A task that steers the robot towards a target location and reports
 * whether it got there.
 */

public class GoToTask extends KoalaTask implements MotionSource, GoTo {

    @req("controller") public transient MotionController controller;
    @req("locator") public transient LocationServer locator;

    // Where am I going?
    private transient volatile KoalaLocation target;
    private String targetName;
    private boolean iAmRed;
    private String robotName;

    // Target reached when robot is closer than  .  . . 
    private int threshold = 150;

    /** Whether this succeeded or failed, as it were */
    private boolean succeeded = false;
    
    // Movement direction.
    private transient volatile KoalaVector direction = new KoalaVector(0, 0);

    public GoToTask() {
		try {
		    iAmRed = "red".equals(System.getProperty("robotColour"));
		    robotName = System.getProperty("java.rmi.server.hostname");
		}
		catch (Exception exc) {
		    exc.printStackTrace();
		}

		// The controller field is filled in after construction, so this thread polls once a second
		// until it is set. It then registers the task as a motion source with priority 5.
		new Thread() {
		    public void run() {
			// sleep until controller exists
		    	while(controller == null) {
		    		try {
		    			sleep(1000);
		    		} catch(Exception e) { /* ignore */ }
		    	}

		        System.out.println("GoToTask: Registering with motion controller.");
		        controller.registerMotionSource(GoToTask.this, 5);
		    }
		}.start();
    }

    public class RemoteProxy extends UnicastRemoteObject implements GoTo {
        
        public RemoteProxy() throws RemoteException {
        }
        
        public boolean goTo(String name) throws RemoteException {
            return GoToTask.this.goTo(name);
        }
    }

    public void initialise(Object[] initargs) throws IllegalArgumentException {
        // Two Integers give a literal target. One String is resolved through the locator; if that
        // call fails, target keeps its old value and run retries the lookup by name when target is
        // null.
        if (initargs.length == 2 && initargs[0] instanceof Integer && initargs[1] instanceof Integer) {
            // Two integers --- x and y.
            target = new KoalaLocation(((Integer) initargs[0]).intValue(), ((Integer) initargs[1]).intValue());
        }
        else if (initargs.length == 1 && initargs[0] instanceof String) { 
            // String
            targetName = (String) initargs[0];
            try {
                target = locator.getLocation(targetName);
            } catch (RemoteException rexc) {
                System.err.println("GoToTask exception: "+rexc.getMessage());
            }
        }
        else {
            throw new IllegalArgumentException("Argument list must match (Integer x, Integer y) or (String locName).");
        }
    }

    public GoToTask(int x, int y) {
        // These coordinates get a threshold of 50, while every other constructor keeps the field
        // default of 150.
        this(x, y, 50);
    }
    
    public GoToTask(int x, int y, int threshold) {
	this();
        target = new KoalaLocation(x, y);
	    this.threshold = threshold;
    }

    public GoToTask(String targetName) {
	this();
        this.targetName = targetName;
        try {
            // the locator is given after construction: run looks the place up then
            if (locator != null) target = locator.getLocation(targetName);
        } catch (RemoteException rexc) {
            System.err.println("GoToTask exception: "+rexc.getMessage());
        }
    }

    /**
     * Blocks until the run loop ends. It returns false at once when the lookup throws or returns
     * null for an unknown name. succeeded and running are reset first so a task that was halted
     * earlier can run again.
     */
    public boolean goTo (String name) throws RemoteException {
        System.out.println("CALLED BY THE POWER OF GREYSKULL");
        try {
            target = locator.getLocation(name);
        } catch (RemoteException rexc) {
            System.err.println("GoToTask exception: "+rexc.getMessage());
            return false;
        }
        if (target == null) return false;
        targetName = name;
        succeeded = false;
        running = true;
        run();

        System.out.println("I have the power!");

        return succeeded;
    }

    public void updateTarget(KoalaLocation newTarget) {
        if (newTarget != null)
            target = newTarget;
    }

    /**
     * With a name set, the locator's area check decides, and the box test below is used only if
     * that remote call throws. The box test needs both offsets under the threshold: with threshold
     * 150, robot (100,100) and target (200,220) give dx 100 and dy 120, so it succeeds.
     */
    protected boolean succeeded(KoalaLocation current) {
        if (targetName != null)
            try {
                return locator.robotInLocation(robotName, targetName);
            } catch (RemoteException rexc) {
                System.err.println("GoToTask exception: "+rexc.getMessage());
            }
        return Math.abs(current.x - target.x) < threshold && Math.abs(current.y - target.y) < threshold;
    }
    
    public void run() {
        KoalaLocation current = null;
        KoalaLocation last = null;
        try {
            if (target == null) target = locator.getLocation(targetName);
        } catch (RemoteException rexc) {
            System.err.println("GoToTask exception: "+rexc.getMessage());
        }
        if (target == null) {
            System.out.println("GoToTask: No target");
            halt(false);
            eventHappened(new FailedEvent(this));
            return;
        }
        System.out.println("Going to " + target.x + ", " + target.y);

        /* If the skycam can't see the target we won't be able to get
           there because we won't be able to see the robot.  */

        try {
            // halt clears running, so after an out-of-range report the while loop below never
            // executes and run returns.
            if (!locator.canSee(new KoalaLocation(target.x, target.y))) {
                System.out.println("GoToTask: Out of range");
                halt(false);
                eventHappened(new TargetOutOfRangeEvent(this));
            }
        }
        catch (RemoteException rexc) {
            System.err.println("GoToTask exception: "+rexc.getMessage());
        }
        while (running) {
            // How to find out where you are, and where you should
            // be: request your own location from the
            // locator. Then request the location of the target.
            try {
                KoalaLocation loc = locator.getRobotLocation(iAmRed);
                System.out.println("G: loc = "+loc);
                // A heading of 999 is treated as unknown. It is replaced by the last good heading,
                // so only a null location or a missing heading before any good fix counts as a
                // failure.
                if (current != null && loc != null && loc.heading == 999)
                    {
                        System.out.println("GoToTask: Fudging heading");
                        loc.heading = current.heading;
                    }
                // The direction is the target bearing minus the robot heading, so it is relative
                // to the robot. Bearing 90 with heading 30 gives a magnitude-5 vector at 60.
                if (loc != null && loc.heading != 999) {
                    current = loc;
                    if (succeeded(loc)) {
                        System.out.println("GoToTask: Succeedio");
                        halt(true);
                        eventHappened(new AchievedGoalEvent(this));
                    }
                    else {
                        // Minimal walking skeleton for now...
                        direction = KoalaVector.createFromMagAndDir(5, loc.getVectorTo(target).direction()
                                                                    - loc.heading);
                    }
                }
                else {
                    System.out.println("GoToTask: Failio");
                    halt(false);
                    eventHappened(new FailedEvent(this));
                }
                // An interrupt during this pause is only logged, and the loop goes on while
                // running is set.
                Thread.sleep(250);
            }
            catch (RemoteException rexc) {
                // A locator failure ends the loop as a failure and reports it as a network fault.
                halt(false);
                eventHappened(new NetworkFailedEvent(this, "LocationServer", rexc.getClass().getName()));
            }
            catch (InterruptedException exc) {
                System.out.println("GoToTask interrupted.");
            }
        }
    }
    
    /**
     * Zeroing the direction stops the controller driving. Clearing running ends the loop after the
     * current pass.
     */
    public void halt(boolean succeeded) {
        this.succeeded = succeeded;
        direction = new KoalaVector(0, 0);
        running = false;
    }

    /**
     * The controller may read this from another thread while run rewrites it, hence the volatile
     * field.
     */
    public KoalaVector getDirection() {
        return direction;
    }
}
