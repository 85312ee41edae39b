package koala.task;

import koala.Koala;
import koala.KoalaSensorReading;

/**
 * The FollowingTask drives the robot towards whatever is nearest in front of
 * it, stopping at a fixed distance and backing off when it gets too close.
 *
 * <p>After a FollowingTask has started, there is no way of telling it to
 * terminate by itself. You have to explicitly call halt().
 */
public class FollowingTask extends KoalaTask {
  public FollowingTask() {
  }

  public void initialise(Object[] args) throws IllegalArgumentException {
  }

  public FollowingTask(Koala robot) {
    super(robot);
  }

  /**
   * Maps the sensor reading to a suitable speed.  You'll need to adjust this
   * based on the value returned from your sensors.
   */
  private int toSpeed(double distance) {
    // A higher value means closer. For example, 0 gives 30, 200 gives 15, 400 gives 0 and 800
    // gives -20, so readings above 400 back off.
    if (distance <= 400) return (int)Math.round(-0.075 * distance + 30);
    else return (int)Math.round(-0.05 * (distance - 400));
  }

  /**
   * This method contains the code which will actually run the robot.  This
   * will be called once the start() method is called.
   */
  public void run() {
    try {
      while (running) {

        // Get a reading from the proximity sensors.
        KoalaSensorReading reading = sensors.readProximitySensors();

        // Starting at 0 means negative readings never count, so toSpeed never exceeds 30 here.
        double leftObstacle = 0.0, rightObstacle = 0.0;

        // Strongest reading of the first four sensors on each side
        for (int id = 0; id < 4; id++)
          if (reading.leftSensors[id] > leftObstacle)
            leftObstacle = reading.leftSensors[id];

        for (int id = 0; id < 4; id++)
          if (reading.rightSensors[id] > rightObstacle)
            rightObstacle = reading.rightSensors[id];

        int leftSpeed = toSpeed(leftObstacle);
        int rightSpeed = toSpeed(rightObstacle);

        if (leftSpeed > 30) {
          System.out.println("Limiting left speed");
          leftSpeed = 30;
        }

        if (rightSpeed > 30) {
          System.out.println("Limiting right speed");
          rightSpeed = 30;
        }

        // The LED marks both wheels stopped, which is when the robot is holding its distance.
        if (leftSpeed == 0 && rightSpeed == 0) // for debugging, of course
          sensors.turnLEDOn(0);
        else
          sensors.turnLEDOff(0);

        // Now set the speed and wait 100ms.
        motors.setSpeed(leftSpeed, rightSpeed);
        // Control period of 100 ms.
        Thread.sleep(100);
      }

      // We don't want the robot continuing to locomote whenever it's done!
      motors.setSpeed(0,0);
      sensors.turnLEDOff(0);
    } catch (InterruptedException e) {
      motors.setSpeed(0,0);
      sensors.turnLEDOff(0);
      // Marks the task as stopped after an interrupt.
      running = false;
    }
  }
}
