package koala.task;

import koala.Koala;
import koala.KoalaSensorReading;

/**
 * Follow a wall beside the robot, using side sensors to correct
 * orientation and front sensors to turn away if there is an obstacle
 *
 */
public class WallFollowingTask extends KoalaTask {
    
    public WallFollowingTask() {
        // For dynamic class requisition
    }
    
    /** Create a new Task */
    public WallFollowingTask(Koala robot) {
        super(robot);
    }
    
    /** Initialise with all requisitioned fields set */
    public void initialise(Object[] params) throws IllegalArgumentException {
    }

    /** Run the task */
    public void run() {
        KoalaSensorReading sensorData;
        int r, f, diff;
        int lsp, rsp;
        try {
            while (running) {
                sensorData = sensors.readProximitySensors();

                // Obstacle avoidance - turn away if there's a wall in front of the robot
		f = 0;
		// f is the largest of the first four left readings.
		for (int i=0; i<4; i++) {
		    if (sensorData.leftSensors[i] > f)
			f = sensorData.leftSensors[i];
		}

		// Scales the side-sensor difference by 20/1024 with integer division. A difference of 512
		// gives 10, and anything under 52 gives 0.
		r = 20 * (sensorData.leftSensors[4] - sensorData.leftSensors[5])/1024;
		// A reading of 1024 gives 20.
		f = 20 * f/1024;

		// Base speed is 10 on each wheel. Example: r 2 and f 5 give wheels of 17 and 3.
		lsp = 10+r+f;
		rsp = 10-r-f;

                // Check that we're still on the wall
                if (lsp == 10 && rsp == 10) {
		    // Both wheels at 10 means r + f is 0, with no steering input, which is taken as a lost
		    // wall.
		    eventHappened(new LostWallEvent(this));
                }
                
                motors.setSpeed(lsp,rsp);

                Thread.sleep(100);
            }
            
            // Halt before returning
            motors.setSpeed(0,0);
        } catch (InterruptedException ie) {
            motors.setSpeed(0,0);
            running = false;
        }
    }
}
