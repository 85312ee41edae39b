package koala.task;

import koala.Koala;
import koala.KoalaLocation;
import koala.KoalaMotorController;
import koala.KoalaVector;
import koala.motion.MotionSource;
import koala.motion.ObstacleAvoider;
import koala.motion.VectorMotionController;
import koala.remote.BallLocationServer;

/**
 * Go towards the ball and, when you're near it, go to where it's supposed
 * to be.
 */
public class BallFetchTask extends KoalaTask implements MotionSource {

  private VectorMotionController motionController;
  private KoalaLocation target;
  /**
   * This is read by the motion controller's thread through getDirection(), hence volatile. The
   * zero vector adds no motion until run() sets a heading.
   */
  private volatile KoalaVector direction = new KoalaVector (0,0);

  /** A reference to the central server, to access the robot's position. */
  private BallLocationServer locator;

  /** Is this the red robot? If it isn't, it must be the blue robot. */
  private boolean amIRed;

  public BallFetchTask() {
  }

  public void initialise(Object[] args) throws IllegalArgumentException {
  }

  public BallFetchTask(KoalaLocation finalTarget) {
    target = finalTarget;
    Koala me = Koala.getInstance();

    motionController = new VectorMotionController();
    motionController.motors = new KoalaMotorController(me);

    // add obstacle avoidance at highest priority
    ObstacleAvoider avoider = new ObstacleAvoider();
    avoider.sensors = me;
    motionController.registerMotionSource(avoider, 5);
    // This task's own heading gets the lower priority 1, below the avoider's 5.
    motionController.registerMotionSource(this,    1);

    // The controller is started here, so it polls getDirection() before run() is called.
    motionController.startComponent();

    if (System.getSecurityManager() == null)
      System.setSecurityManager(new java.rmi.RMISecurityManager());

    try {
      locator = (BallLocationServer)java.rmi.Naming.lookup(
        "rmi://ball-locator.example/location");
      // Failures are only printed. amIRed is set only after the lookup succeeds, and an unset
      // robotColour throws here.
      amIRed = System.getProperty("robotColour").equals("red");
    } catch (Exception e) { e.printStackTrace(); }
  }

  /*
   * Determine whether two locations are close enough to be considered
   * ``at'' the same location.
   */
  private boolean close(int a, int b) {
    // The tolerance is 200 per axis, tighter than in the following tasks.
    return Math.abs(a - b) < 200;
  }

  private boolean near(KoalaLocation lhs, KoalaLocation rhs) {
    return close(lhs.x, rhs.x) && close(lhs.y, rhs.y);
  }

  public void run() {
    try {
      // 0 while heading for the point behind the ball, 1 once pushing towards the target; it never
      // goes back to 0.
      int state = 0;

      // The ball's current location.
      KoalaLocation findme = locator.getBallLocation();

      // A point behind the ball, on the far side from the target
      KoalaVector backItUp = findme.getVectorTo(target);
      backItUp.normalise();
      // Example: a ball at (0,0) and a target at (0,2000) give goToMe at (0,-1000).
      backItUp.scale(-1000);
      KoalaLocation goToMe = new KoalaLocation((int)Math.round(findme.x + backItUp.x),
                                               (int)Math.round(findme.y + backItUp.y));

      while (running) {

        KoalaLocation loc = locator.getRobotLocation(amIRed);

        if (loc == null) {
          System.err.println("LOST MYSELF");
          // Losing localisation ends the whole JVM, not just this task.
          System.exit(-1);
        }
        // Arrival only counts once state is 1. The controller is stopped, then the motors are
        // zeroed, then the process exits.
        if (state != 0 && near(target, loc)) {
          System.out.println("ARRIVED");
          motionController.stopComponent();
          motionController.motors.setSpeed(0, 0);
          System.exit(0);
        }
        else if (state == 0 && !near(goToMe, loc)) {
          int angle = loc.getRotationTo(goToMe);

          // An angle of 999 is skipped, keeping the previous direction.
          if (angle != 999) {
            System.out.println("ball:relhead " + angle);
            direction = KoalaVector.createFromMagAndDir(1.0, angle);
          }
        }
        else { // near the ball or within tolerance of it
          int angle = loc.getRotationTo(target);

          // On the first arrival the drive vector is zeroed and the robot rotates in place once to
          // face the target.
          if (state == 0) {
            state = 1;
            direction = new KoalaVector (0,0);
            System.out.println("TURNING TOWARDS TARGET");
            if (angle != 999) motionController.motors.rotate(angle);
          }

          if (angle != 999) {
            System.out.println("target:relhead " + angle);
            direction = KoalaVector.createFromMagAndDir(1.0, angle);
          }
        }

        Thread.sleep(500);
      }
    } catch (java.rmi.RemoteException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      System.err.println("Sleep interrupted.");
    }
  }

  ///////////////////////////////////////////////////////////////////////
  // MotionSource interface
  ///////////////////////////////////////////////////////////////////////

  public KoalaVector getDirection() {
    return direction;
  }

  /*
   * This is a test driver for this task.
   */
  public static void main(String args[]) {
    BallFetchTask task = new BallFetchTask(new KoalaLocation(50, 2430));
    task.start();
  }
}
