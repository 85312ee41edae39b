/*
 * Wanders the robot until a remote location service reports it close to the other robot. The
 * locator is looked up over RMI in both initialise and setRobot. The robotColour property decides
 * which of the two tracked robots is this one. run loops every 250 ms: it stops when near the
 * target, turns a random quarter turn on an obstacle, and otherwise drives forward.
 */
package koala.task;

import java.rmi.Naming;
import java.rmi.RMISecurityManager;

import koala.Koala;
import koala.KoalaLocation;
import koala.KoalaMotorController;
import koala.KoalaSensorReading;
import koala.remote.LocationServer;

/**
 * Move around at random until you see the other robot, then stop.
 */

public class RandomSearchTask extends KoalaTask {
    private transient LocationServer locator;
    private boolean iAmRed;
    /**
     * Host of the location service: the centralControl system property if set, otherwise a
     * built-in default.
     */
    private final transient String locatorName = (System.getProperty("centralControl") == null) ? "locator.example" : System
            .getProperty("centralControl");

    public RandomSearchTask() {
    }

    public RandomSearchTask(Koala robot) {
        setRobot(robot);
    }

    @Override
    public void initialise(Object[] parameters) throws IllegalArgumentException {
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new RMISecurityManager());
        }
        try {
            this.locator = (LocationServer) Naming.lookup("rmi://" + locatorName + "/location");
            // If robotColour is unset, equals throws, the catch prints the message, and iAmRed
            // keeps its default of false.
            iAmRed = System.getProperty("robotColour").equals("red");
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    @Override
    public void setRobot(Koala robot) {
        // Motors go through a KoalaMotorController wrapping the robot, and the robot itself fills
        // the other two roles.
        super.setRobot(new KoalaMotorController(robot), robot, robot);
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new RMISecurityManager());
        }
        try {
            this.locator = (LocationServer) Naming.lookup("rmi://" + locatorName + "/location");
            iAmRed = System.getProperty("robotColour").equals("red");
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    @Override
    public void run() {
        while (running) {
            if (foundTarget())
                halt();
            else if (obstacle()) {
                // Picks left or right with equal odds to turn away from the obstacle.
                if (Math.random() > .5)
                    motors.rotate(90);
                else
                    motors.rotate(-90);
            } else {
                this.motors.setSpeed(30, 30);
            }
            try {
                Thread.sleep(250);
            } catch (Exception e) {
                // An interrupted sleep ends the search the same way finding the target does.
                halt();
            }
        }
    }

    private boolean obstacle() {
        KoalaSensorReading kreading = sensors.readProximitySensors();
        // Only the first three readings on each side are checked, and any one above 300 counts as
        // blocked.
        for (int i = 0; i < 3; i++) {
            if (kreading.leftSensors[i] > 300 || kreading.rightSensors[i] > 300)
                return true;
        }
        return false;
    }

    private boolean near(int i, int j) {
        // Exclusive window of 250 either side: near(1000, 1249) is true and near(1000, 1250) is
        // false.
        return i + 250 > j && i - 250 < j;
    }

    private boolean foundTarget() {
        KoalaLocation currentLocation, targetLocation;
        try {
            // If the lookup failed and locator is null, or the remote call throws, the catch
            // returns false and searching continues.
            currentLocation = locator.getRobotLocation(iAmRed);
            targetLocation = locator.getRobotLocation(!iAmRed);
            // Both axes must be near, so the target zone is a square rather than a circle.
            return near(currentLocation.x, targetLocation.x) && near(currentLocation.y, targetLocation.y);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void halt() {
        // Clearing running ends the run loop after its current pass.
        running = false;
        this.motors.setSpeed(0, 0);
    }
}
