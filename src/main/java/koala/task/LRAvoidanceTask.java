/*
 * Runs a loop every 70 ms that sets each wheel's speed from one side's long-range readings, and
 * keeps the last five speed totals to tell when the robot has stalled.
 */
package koala.task;

import koala.Koala;
import koala.KoalaSensorReading;

/**
 * Steers around obstacles using the long-range sensors. When the robot has
 * been nearly stationary for several readings, it stops and turns towards
 * the side with the lowest sensor reading.
 */
public class LRAvoidanceTask extends KoalaTask {
    private static final int maxSpeed = 100;

    public LRAvoidanceTask(Koala robot) {
        super(robot);
    }

    public LRAvoidanceTask() {
    }

    @Override
    public void initialise(Object[] parameters) throws IllegalArgumentException {
    }

    @Override
    public void run() {
        // Ring buffer of |right|+|left| from the last five passes; it starts at zero, so the first
        // pass always takes the stalled branch.
        int[] speeds = new int[5];
        int index = 0;
        try {
            while (running) {
                KoalaSensorReading reading = longRangeSensors.readLongRangeSensors();

                double l = 0;

                for (int i = 0; i < 2; i++) {
                    l += reading.leftSensors[i];
                }
                double r = 0;
                for (int i = 0; i < 2; i++) {
                    r += reading.rightSensors[i];
                }
                // The sum of the two front readings on each side lowers that side's value as 100 -
                // 100*sum/255, so a sum of 51 gives 80 and a sum of 510 gives -100 after clamping.
                int right = maxSpeed - (int) Math.round((double) maxSpeed * r / 255);
                int left = maxSpeed - (int) Math.round((double) maxSpeed * l / 255);
                if (right > maxSpeed) {
                    right = maxSpeed;
                } else if (right < -maxSpeed) {
                    right = -maxSpeed;
                }
                if (left > maxSpeed) {
                    left = maxSpeed;
                } else if (left < -maxSpeed) {
                    left = -maxSpeed;
                }
                // The value from the right sensors is passed first.
                motors.setSpeed(right, left);
                int total = 0;
                for (int i = 0; i < 5; i++) {
                    total += speeds[i];
                }
                // A total under 5 across five passes means the robot barely moved, so the LED is
                // lit and the robot may turn away.
                if (total < 5) {
                    sensors.turnLEDOn(0);
                    int idx = 0;
                    // Picks the left sensor with the lowest reading, ties keeping the lower index.
                    // Indices 0–2 cause no turn, 3 turns 45°, 4 and 5 turn 90°, 6 turns 135° and 7
                    // turns 180°.
                    for (int i = 0; i < 8; i++) {
                        if (reading.leftSensors[i] < reading.leftSensors[idx]) {
                            idx = i;
                        }
                    }
                    if (idx > 2) {
                        motors.setSpeed(0, 0);
                        if (idx == 3) {
                            motors.rotate(45);
                        } else if (idx == 4 || idx == 5) {
                            motors.rotate(90);
                        } else if (idx == 6) {
                            motors.rotate(135);
                        } else if (idx == 7) {
                            motors.rotate(180);
                        }
                    }
                } else {
                    sensors.turnLEDOff(0);
                }
                // Stored after the check, so this pass's speeds count only from the next pass on.
                speeds[index] = Math.abs(right) + Math.abs(left);
                index = (index + 1) % 5;
                Thread.sleep(70);
            }
            motors.setSpeed(0, 0);
            sensors.turnLEDOff(0);
        } catch (InterruptedException ie) {
            motors.setSpeed(0, 0);
            sensors.turnLEDOff(0);
            running = false;
        }
    }
}
