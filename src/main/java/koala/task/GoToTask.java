/*
 * Drives the robot towards a target position, given as coordinates or looked up by name on a
 * remote location server, while steering away from obstacles seen by the proximity sensors. A
 * constructor or initialise looks up the server over RMI and resolves the target. run then asks
 * the server for this robot's position, sleeping 250 ms between polls. On each pass it adds a
 * repulsion vector built from the sensor reading to the vector towards the target and turns the
 * result into wheel speeds. Arrival, unknown heading, target out of view and network failure each
 * halt the loop and are reported to listeners as events; updateTarget may be called from another
 * thread while run is going.
 */
package koala.task;

import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;

import koala.KoalaLocation;
import koala.KoalaLongRangeSensors;
import koala.KoalaMotorController;
import koala.KoalaMotors;
import koala.KoalaSensorReading;
import koala.KoalaSensors;
import koala.KoalaVector;
import koala.remote.LocationServer;

public class GoToTask extends KoalaTask {
    /**
     * Read on every pass of run; volatile so a value set through updateTarget from another thread
     * is seen on the next pass.
     */
    private volatile KoalaLocation target;
    /**
     * Non-null only when the target came from a name; succeeded then asks the server instead of
     * comparing coordinates.
     */
    private String targetName;
    private transient LocationServer locator;
    private boolean iAmRed;
    private String robotName;
    /**
     * Host for the RMI lookup, taken from the centralControl system property, with a fixed host
     * used when the property is unset.
     */
    private final transient String locatorName = (System.getProperty("centralControl") == null) ? "locator.example" : System
            .getProperty("centralControl");
    private static final int obstacleThreshold = 150;
    private static final int robotThreshold = 550;
    /**
     * Half-width of the square around the target that succeeded counts as arrival: 150 from the
     * no-arg constructor, 40 by default from the coordinate constructor.
     */
    private int threshold;

    private boolean avoidRobot = true;

    public GoToTask() {
        // The no-arg form is meant to be followed by initialise, which sets the target but leaves
        // this tolerance.
        this.threshold = GoToTask.obstacleThreshold;
    }

    /**
     * Accepts either two Integers (x, y) or one String target name, and throws for anything else.
     * A failed server lookup is only printed, leaving locator null, which makes run end at once
     * with a FailedEvent.
     */
    @Override
    public void initialise(Object[] parameters) throws IllegalArgumentException {
        // RMI needs a security manager in place before remote stubs are used; one that is already
        // installed is kept.
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new RMISecurityManager());
        }
        try {
            this.locator = (LocationServer) Naming.lookup("rmi://" + locatorName + "/location");
            // Colour and host name identify this robot to the server: the colour selects its
            // position in getRobotLocation, and the host name is what robotInLocation is asked
            // about.
            iAmRed = "red".equals(System.getProperty("robotColour"));
            robotName = System.getProperty("java.rmi.server.hostname");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((parameters.length == 2) && (parameters[0] instanceof Integer) && (parameters[1] instanceof Integer)) {
            this.target = new KoalaLocation(((Integer) parameters[0]).intValue(), ((Integer) parameters[1]).intValue());
        } else if ((parameters.length == 1) && (parameters[0] instanceof String)) {
            this.targetName = (String) parameters[0];
            try {
                // If the name lookup fails, target stays null and run reports failure.
                this.target = locator.getLocation(targetName);
            } catch (RemoteException e) {
                System.err.println("GoToTask exception: " + e.getMessage());
            }
        } else {
            throw new IllegalArgumentException("Argument list must match" + " (Integer x, Integer y) or (String " + "targetName).");
        }
    }

    /**
     * Uses an arrival tolerance of 40 units.
     */
    public GoToTask(int x, int y) {
        this(x, y, 40);
    }

    public GoToTask(int x, int y, int threshold) {
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new RMISecurityManager());
        }
        try {
            this.locator = (LocationServer) Naming.lookup("rmi://" + locatorName + "/location");
            iAmRed = "red".equals(System.getProperty("robotColour"));
            robotName = System.getProperty("java.rmi.server.hostname");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.target = new KoalaLocation(x, y);
        this.threshold = threshold;
    }

    /**
     * Leaves threshold at 0, so the coordinate test in succeeded can never pass and arrival rests
     * on the server's robotInLocation answer.
     */
    public GoToTask(String targetName) {
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new RMISecurityManager());
        }
        try {
            this.locator = (LocationServer) Naming.lookup("rmi://" + locatorName + "/location");
            iAmRed = "red".equals(System.getProperty("robotColour"));
            robotName = System.getProperty("java.rmi.server.hostname");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.targetName = targetName;
        try {
            this.target = locator.getLocation(targetName);
        } catch (RemoteException e) {
            System.err.println("GoToTask exception: " + e.getMessage());
        }
    }

    /**
     * Null is ignored, so the current target is kept.
     */
    public void updateTarget(KoalaLocation target) {
        if (target != null) {
            this.target = target;
        }
    }

    public void setAvoidRobot(boolean b) {
        this.avoidRobot = b;
    }

    /**
     * Wraps the given motors in a KoalaMotorController before storing them, so motors in run and
     * halt refers to the wrapper.
     */
    @Override
    public void setRobot(KoalaMotors m, KoalaSensors s, KoalaLongRangeSensors l) {
        super.setRobot(new KoalaMotorController(m), s, l);
    }

    /**
     * Each reading over 150 adds to the sum. Sensors 0–2 on either side add their reading as
     * weight in direction 180 - heading. Sensor 3 adds double weight 45° to one side of that, and
     * sensors 4–5 add a unit vector 90° off. Example: heading 90 gives base direction 90, with
     * left sensor 3 pushing at 45 and right sensor 3 at 135.
     */
    private KoalaVector obstacleVector(KoalaLocation currentLocation, KoalaSensorReading reading, double distance, int orientation)
            throws RemoteException {
        double x = 0.0, y = 0.0;
        int shift = 180 - orientation;
        for (int i = 0; i < 3; i++) {
            if (reading.leftSensors[i] > obstacleThreshold) {
                x += reading.leftSensors[i] * Math.cos(Math.toRadians(shift));
                y += reading.leftSensors[i] * Math.sin(Math.toRadians(shift));
            }
            if (reading.rightSensors[i] > obstacleThreshold) {
                x += reading.rightSensors[i] * Math.cos(Math.toRadians(shift));
                y += reading.rightSensors[i] * Math.sin(Math.toRadians(shift));
            }
        }

        if (reading.leftSensors[3] > obstacleThreshold) {
            x += 2 * reading.leftSensors[3] * Math.cos(Math.toRadians(shift - 45));
            y += 2 * reading.leftSensors[3] * Math.sin(Math.toRadians(shift - 45));
        }

        if (reading.rightSensors[3] > obstacleThreshold) {
            x += 2 * reading.rightSensors[3] * Math.cos(Math.toRadians(shift + 45));
            y += 2 * reading.rightSensors[3] * Math.sin(Math.toRadians(shift + 45));
        }

        for (int j = 4; j < 6; j++) {
            if (reading.leftSensors[j] > obstacleThreshold) {
                x += Math.cos(Math.toRadians(shift - 90));
                y += Math.sin(Math.toRadians(shift - 90));
            }
            if (reading.rightSensors[j] > obstacleThreshold) {
                x += Math.cos(Math.toRadians(shift + 90));
                y += Math.sin(Math.toRadians(shift + 90));
            }
        }

        KoalaVector vo = new KoalaVector(x, y);
        System.out.println("Obs vector dir " + vo.direction());
        vo.normalise();
        // Scaling to 4 × distance makes this term four times as long as the target vector, so
        // whenever any sensor fires it dominates the resulting heading.
        vo.scale(4 * distance);
        return vo;
    }

    /**
     * If the server call fails, or for coordinate targets, arrival means both axis differences are
     * strictly under threshold. Example: threshold 40, robot at (100,100) and target at (130,70)
     * give differences of 30 and 30, so the result is true.
     */
    protected boolean succeeded(KoalaLocation currentLocation) {
        if (targetName != null) {
            try {
                return locator.robotInLocation(robotName, targetName);
            } catch (RemoteException e) {
                System.err.println("GoToTask exception: " + e.getMessage());
            }
        }
        return (Math.abs(currentLocation.x - target.x) < threshold) && (Math.abs(currentLocation.y - target.y) < threshold);
    }

    @Override
    public void run() {
        KoalaLocation previousLocation = null;
        KoalaLocation currentLocation = null;
        if (locator == null || target == null) {
            // no location server, or the target could not be looked up
            halt();
            eventHappened(new FailedEvent(this));
            return;
        }
        System.out.println("Going to " + target.x + ", " + target.y);
        try {
            // When the server says the target is not visible, halt clears running, so the loop
            // below is skipped and only the final stop runs.
            if (!locator.canSee(new KoalaLocation(target.x, target.y))) {
                halt();
                eventHappened(new TargetOutOfRangeEvent(this));
            }
        } catch (RemoteException e) {
            System.err.println("GoToTask exception: " + e.getMessage());
        }
        try {
            // The position is fetched once here, then again at the end of each pass.
            currentLocation = locator.getRobotLocation(iAmRed);
        } catch (RemoteException e) {
            System.err.println("GoToTask exception: " + e.getMessage());
        }
        while (running) {
            try {
                // halt clears running, so continue ends the loop.
                if (currentLocation == null) {
                    halt();
                    eventHappened(new FailedEvent(this));
                    continue;
                }
                // a heading of 999 means the heading is unknown
                if (previousLocation != null) {
                    if (currentLocation.heading == 999) {
                        System.out.println("Fudging heading");
                        currentLocation.heading = previousLocation.heading;
                    }
                }
                // Arrival is checked before the unknown-heading test, so a robot already at the
                // goal succeeds even without a heading.
                if (succeeded(currentLocation)) {
                    halt();
                    eventHappened(new AchievedGoalEvent(this));
                    continue;
                }
                if (currentLocation.heading == 999) {
                    halt();
                    eventHappened(new UnknownHeadingEvent(this));
                    continue;
                }
                KoalaVector vt = currentLocation.getVectorTo(target);
                System.out.println("Heading dir " + vt.direction());
                KoalaSensorReading kreading = sensors.readProximitySensors();
                double distance = vt.magnitude();
                // The sum of the target vector and the repulsion vector gives the direction to
                // steer towards.
                KoalaVector vo = obstacleVector(currentLocation, kreading, distance, currentLocation.heading);
                vt.add(vo);
                int targetHeading = vt.direction();
                System.out.println("-> targetheading " + targetHeading);
                // Wraps the difference into -180..180 so the robot takes the shorter turn; e.g.
                // target 350 and heading 10 give 340, which becomes -20.
                int relativeTurn = targetHeading - currentLocation.heading;
                if (relativeTurn > 180) {
                    relativeTurn -= 360;
                } else if (relativeTurn < -180) {
                    relativeTurn += 360;
                }
                System.out.println("current heading " + currentLocation.heading + "; rotate by " + relativeTurn);
                previousLocation = currentLocation;
                // Within 80 units the robot turns on the spot to face the target, stops and
                // reports success, whatever the threshold.
                if (distance < 80) {
                    if (Math.abs(relativeTurn) > 1) {
                        motors.rotate(relativeTurn);
                    }
                    halt();
                    eventHappened(new AchievedGoalEvent(this));
                } else {
                    // Slows one wheel by relativeTurn/120 of the base speed of 30 and keeps the
                    // other at 30. A turn of 60 gives (15, 30), a turn of -60 gives (30, 15), and
                    // turns beyond 120 make the slowed wheel run backwards.
                    int speed = 30;
                    int turn = 1;
                    if (relativeTurn > 0) {
                        this.motors.setSpeed(speed - turn * relativeTurn * speed / 120, speed);
                    } else {
                        this.motors.setSpeed(speed, speed + turn * relativeTurn * speed / 120);
                    }
                }
                Thread.sleep(250L);
                currentLocation = locator.getRobotLocation(iAmRed);
            } catch (RemoteException re) {
                halt();
                eventHappened(new NetworkFailedEvent(this, locatorName, re.getClass().getName()));

            } catch (InterruptedException ie) {
                System.out.println("Sleep interrupted");
                halt();
            }
        }
        // Stops the motors however the loop ended.
        this.motors.setSpeed(0, 0);
    }

    @Override
    public void halt() {
        running = false;
        this.motors.setSpeed(0, 0);
    }
}
