/*
 * Drives the robot through a recorded script of timed moves. addAction appends a direction code
 * and a duration at matching positions of two vectors. run then replays them in order, setting
 * wheel speeds and sleeping for each duration. It reports success or failure as an event and stops
 * the wheels in both cases.
 */
package koala.task;

import java.util.Vector;

public class MacroTask extends KoalaTask {

    public final static int FORWARD = 0;
    public final static int TURN_LEFT = 1;
    public final static int TURN_RIGHT = 2;
    public final static int BACKWARD = 3;
    /**
     * Parallel to actions: entry i is how long, in milliseconds, action i lasts, since it is
     * passed straight to Thread.sleep.
     */
    private Vector<Long> durations = new Vector<Long>();
    private Vector<Integer> actions = new Vector<Integer>();

    @Override
    public void initialise(Object[] parameters) throws IllegalArgumentException {
    }

    public void addAction(int direction, long duration) {
        actions.add(direction);
        durations.add(duration);
    }

    @Override
    public void run() {
        int i;
        try {
            // The running flag is checked before each step, not during its sleep, so clearing it
            // takes effect once the current step ends.
            for (i = 0; (i < actions.size()) && running; i++) {
                int action = actions.elementAt(i);
                // A code outside the four constants sets no speed, so the previous motion carries
                // on for that step's duration.
                if (action == FORWARD)
                    motors.setSpeed(25, 25);
                else if (action == BACKWARD)
                    motors.setSpeed(-25, -25);
                else if (action == TURN_LEFT)
                    motors.setSpeed(-15, 15);
                else if (action == TURN_RIGHT)
                    motors.setSpeed(15, -15);
                Thread.sleep(durations.elementAt(i));
            }
            // Success is reported only if every step ran without running being cleared.
            if (running) {
                eventHappened(new AchievedGoalEvent(this));
            }
            motors.setSpeed(0, 0);
        } catch (InterruptedException ie) {
            // An interrupt during a sleep aborts the rest of the script, reports failure and stops
            // the wheels.
            eventHappened(new FailedEvent(this));
            motors.setSpeed(0, 0);
            running = false;
        }
    }
}
