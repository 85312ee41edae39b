/*
 * Runs a wall-following subtask and keeps checking the proximity sensors; once their summed
 * readings fall below a threshold, it halts that subtask and starts an avoidance subtask, and it
 * never switches back. Both subtasks are built in setRobot and share this task's motors and
 * sensors. The check repeats every 500 ms. When running goes false or the thread is interrupted,
 * both subtasks are halted.
 */
package koala.task;

import koala.Koala;
import koala.KoalaLongRangeSensors;
import koala.KoalaMotors;
import koala.KoalaSensorReading;
import koala.KoalaSensors;

/**
 * Follow a wall while avoiding unexpected objects
 *
 */
public class WallFollowAvoidTask extends KoalaTask {
    /** AvoidanceTask used */
    private AvoidanceTask avoid;

    /** WallFollowingTask used */
    private WallFollowingTask wall;
    
    public WallFollowAvoidTask() {
    }
    
    /** Create a new task */
    public WallFollowAvoidTask(Koala robot) {
        super(robot);
    }
    
    /** Initialise with all requisitioned fields set */
    public void initialise(Object[] params) throws IllegalArgumentException {
    }
    
    /**
     * The wall and avoid fields are only assigned here, so this must be called before run starts
     * either subtask.
     */
    public void setRobot(KoalaMotors motors, KoalaSensors sensors, KoalaLongRangeSensors longRangeSensors) {
        super.setRobot(motors, sensors, longRangeSensors);
        wall = new WallFollowingTask();
        wall.setRobot(motors, sensors, longRangeSensors);
        avoid = new AvoidanceTask();
        avoid.setRobot(motors, sensors, longRangeSensors);
    }
    
    /** Run the task */
    public void run() {
        KoalaSensorReading sensorData;
        int total;
        // Once set, this flag is never cleared, so after the switch the loop only sleeps until
        // running goes false.
        boolean avoidMode = false;
        try {
            wall.start();
            System.out.println("WFATask: Following wall");
            while (running) {
                if (!avoidMode) {
                    sensorData = sensors.readProximitySensors();
                    total = 0;
                    // Sums all 16 readings; for example, 16 sensors reading 20 each give 320,
                    // which is not below the threshold, so wall following continues.
                    for (int i = 0; i < 8; i++) {
                        total += sensorData.leftSensors[i] + sensorData.rightSensors[i];
                    }
                    
                    if (total < 320) {
                        wall.halt();
                        System.out.println("WFATask: Lost wall, switching to avoidance");
                        // Waits a second after halting the wall follower before avoidance starts
                        // driving the same motors.
                        Thread.sleep(1000);
                        avoidMode = true;
                        avoid.start();
                    }
                }
                Thread.sleep(500);
            }
            System.out.println("WFATask: Halting");
            // Halts both subtasks, whichever of them was actually started.
            avoid.halt();
            wall.halt();
        } catch (InterruptedException ie) {
            avoid.halt();
            wall.halt();
            running = false;
        }
    }
}
