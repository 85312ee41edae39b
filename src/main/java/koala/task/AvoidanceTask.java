package koala.task;

import koala.Koala;
import koala.KoalaSensorReading;

/**
 * The AvoidanceTask implements basic collision avoidance.
 *
 * <p>After an AvoidanceTask has started, there is no way of telling it to
 * terminate by itself. It must be halted explicitly.
 */

public class AvoidanceTask extends KoalaTask {
  /** The maximum speed of the robot. */
  private static final int maxSpeed = 100;

  public AvoidanceTask() {
  }

  public void initialise(Object[] args) throws IllegalArgumentException {
  }

  public AvoidanceTask(Koala robot) {
    super(robot);
  }

  public void run() {
    // Used to measure how many different parts of the robot's locomotion have
    // been active recently. If it sums to 0, neither wheel has moved recently.
    int  integralOfWheels[] = new int[5], iIndex = 0;

    try {
      while (running) {
        KoalaSensorReading reading = sensors.readProximitySensors();

        // Sensors 0 to 2 add, sensor 3 counts double, 6 and 7 subtract, and 4 and 5 are ignored. A
        // higher weight lowers the speed derived from it.
        double leftWeight =
          (double)(  reading.leftSensors[0]
                   + reading.leftSensors[1]
                   + reading.leftSensors[2]
                   + (reading.leftSensors[3] * 2)
                   - reading.leftSensors[6]
                   - reading.leftSensors[7]);

        double rightWeight =
          (double)(  reading.rightSensors[0]
                   + reading.rightSensors[1]
                   + reading.rightSensors[2]
                   + (reading.rightSensors[3] * 2)
                   - reading.rightSensors[6]
                   - reading.rightSensors[7]);

        // A weight of 1024 cancels full speed. For example, weight 512 gives 100 - 50 = 50, and a
        // negative weight gives more than 100 before clamping.
        int rightSpeedRatio = (int)Math.round((double)maxSpeed * rightWeight / 1024.0);
        rightSpeedRatio = maxSpeed - rightSpeedRatio;

        int leftSpeedRatio = (int)Math.round((double)maxSpeed * leftWeight / 1024.0);
        leftSpeedRatio = maxSpeed - leftSpeedRatio;

        // That normalizes the sensor values back to speed.

        if (rightSpeedRatio > maxSpeed)       rightSpeedRatio = maxSpeed;
        else if (rightSpeedRatio < -maxSpeed) rightSpeedRatio = -maxSpeed;

        if (leftSpeedRatio > maxSpeed)        leftSpeedRatio = maxSpeed;
        else if (leftSpeedRatio < -maxSpeed)  leftSpeedRatio = -maxSpeed;

        // The right value is passed first, the reverse of FollowingTask's argument order.
        motors.setSpeed(rightSpeedRatio, leftSpeedRatio);

        int iWheelSum = 0;
        // This sums the last five commanded speeds, about 350 ms of history. The buffer starts at
        // zero, so the first pass always takes the stuck branch.
        for (int i = 0; i < 5; iWheelSum += integralOfWheels[i++]);

        if (iWheelSum < 5) {
          sensors.turnLEDOn(0);

          // Only the left sensor array is searched for its weakest reading.
          int lowestSensor = 0;
          for (int i = 0; i < 8; i++)
            if (reading.leftSensors[i] < reading.leftSensors[lowestSensor])
              lowestSensor = i;

          // The robot has barely moved recently, so turn it around
          if (lowestSensor > 2) {
            // A lowest index of 0 to 2 means no rotation; higher indices turn further, up to 180
            // degrees.
            motors.setSpeed(0,0);
            if (lowestSensor == 3)              motors.rotate(45.0);
            else if (lowestSensor == 4 || lowestSensor == 5) motors.rotate(90.0);
            else if (lowestSensor == 6)         motors.rotate(135.0);
            else if (lowestSensor == 7)         motors.rotate(180.0);
          }
        }
        else
          sensors.turnLEDOff(0);

        integralOfWheels[iIndex] =
          Math.abs(rightSpeedRatio) + Math.abs(leftSpeedRatio);

        // Ring buffer index, cycling from 0 to 4.
        iIndex = (iIndex + 1) % 5;

        Thread.sleep(70);
      }

      // We don't want the robot continuing to locomote whenever it's done!
      motors.setSpeed(0,0);
      sensors.turnLEDOff(0);
    } catch (InterruptedException e) {
      motors.setSpeed(0,0);
      sensors.turnLEDOff(0);
      running = false;
    }
  }
}
