package koala.task;

import com.hopstepjump.backbone.api.req;

import java.awt.Color;
import java.awt.Point;

import koala.Koala;
import koala.KoalaCamera;
import koala.KoalaSensorReading;
import koala.KoalaVector;
import koala.KoreCamera;

/**
 * KTask to follow a red target seen by the camera
 *
 */
public class VisualFollowingTask extends KoalaTask {

  public VisualFollowingTask() {
    // For dynamic class requisition
  }

  /**
   * Create a new task to follow a red spot detected by the camera
   *
   */
  public VisualFollowingTask(Koala robot) {
    super(robot);
    camera = KoreCamera.getInstance();
  }

  /**
   * Initialise with all requisitioned fields set
   */
  public void initialise(Object[] params) throws IllegalArgumentException {
    // The no-argument constructor leaves camera unset, so it is fetched here.
    camera = KoreCamera.getInstance();
  }

  @req("camera")
  public KoalaCamera camera;

  /**
   * Find resultant obstacle avoidance force vector from infra-red proximity
   * sensor readings.
   *
   * @param gain a global vector scaling constant
   */
  private KoalaVector obstacleVector(KoalaSensorReading sensorData, double gain) {
    double x = 0, y = 0;

    // Take into account all sensors
    for (int i = 0; i < 3; i++) {
      // Only readings above 250 add to the force.
      if (sensorData.leftSensors[i]  > 250) {
        x += sensorData.leftSensors[i]  * Math.cos(Math.toRadians(0));
        y += sensorData.leftSensors[i]  * Math.sin(Math.toRadians(0));
      }
      if (sensorData.rightSensors[i] > 250) {
        x += sensorData.rightSensors[i] * Math.cos(Math.toRadians(0));
        y += sensorData.rightSensors[i] * Math.sin(Math.toRadians(0));
      }
    }

    if (sensorData.leftSensors[3]  > 250) {
      // The index-3 sensors count double and point at ±45 degrees.
      x += 2 * sensorData.leftSensors[3]  * Math.cos(Math.toRadians(45));
      y += 2 * sensorData.leftSensors[3]  * Math.sin(Math.toRadians(45));
    }
    if (sensorData.rightSensors[3] > 250) {
      x += 2 * sensorData.rightSensors[3] * Math.cos(Math.toRadians(-45));
      y += 2 * sensorData.rightSensors[3] * Math.sin(Math.toRadians(-45));
    }

    for (int i = 4; i < 6; i++) {
      if (sensorData.leftSensors[i]  > 250) {
        // From index 4 on, each reading over 250 adds a unit vector, so only the threshold matters
        // here, not the reading's size.
        x += Math.cos(Math.toRadians(90));
        y += Math.sin(Math.toRadians(90));
      }
      if (sensorData.rightSensors[i] > 250) {
        x += Math.cos(Math.toRadians(-90));
        y += Math.sin(Math.toRadians(-90));
      }
    }

    if (sensorData.leftSensors[6]  > 250) {
      x += Math.cos(Math.toRadians(135));
      y += Math.sin(Math.toRadians(135));
    }
    if (sensorData.rightSensors[6] > 250) {
      x += Math.cos(Math.toRadians(-135));
      y += Math.sin(Math.toRadians(-135));
    }

    if (sensorData.leftSensors[7]  > 250) {
      x += Math.cos(Math.toRadians(180));
      y += Math.sin(Math.toRadians(180));
    }
    if (sensorData.rightSensors[7] > 250) {
      x += Math.cos(Math.toRadians(-180));
      y += Math.sin(Math.toRadians(-180));
    }

    // Scale vector to global scaling constant
    KoalaVector v = new KoalaVector(x, y);
    // Normalising before scaling gives a length of 5 * gain whatever the readings, so 10 for a
    // gain of 2.0.
    v.normalise();
    v.scale(5.0 * gain);
    return v;
  }

  /**
   * Follow a red target seen by the camera
   */
  public void run() {
    KoalaSensorReading sensorData;
    int translateSpeed, rotateSpeed, lsp, rsp;
    int[] range = new int[]{70, 255, -1, 10, -1, 50};

    try {
      while (running) {
        Point targetPosition = camera.getSpotPosition(Color.red, range);
        if (targetPosition == null) {
          // Target not found - stop and try again
          System.out.println("not found.");
          motors.setSpeed(0, 0);
        } else {
          sensorData = sensors.readProximitySensors();
          obstacleVector(sensorData, 2.0);

          // Offsets are measured from pixel (320, 240), so a target there gives zero on both
          // wheels.
          int dx = targetPosition.x - 320;
          int dy = 240 - targetPosition.y;
          // Integer division drops offsets below 6 px vertically and 16 px horizontally. Example:
          // target at (400, 120) gives dx 80 and dy 120, so translate 20, rotate 5, and the wheels
          // get 25 and 15.
          translateSpeed = dy / 6;
          rotateSpeed = dx / 16;

          // A positive dx makes the left wheel faster than the right.
          lsp = translateSpeed + rotateSpeed;
          rsp = translateSpeed - rotateSpeed;

          motors.setSpeed(lsp, rsp);
        }
        Thread.sleep(100);
      }

      // Halt motors before finishing
      motors.setSpeed(0, 0);
    } catch (InterruptedException ie) {
      // Motors are stopped on both exit paths so the robot never keeps driving after the task
      // ends.
      motors.setSpeed(0, 0);
      running = false;
    }
  }
}
