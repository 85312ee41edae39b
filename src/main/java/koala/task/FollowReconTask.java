/*
 * Makes this robot trail the other one by polling a remote location server every 700 ms and
 * steering a child GoToTask toward the other robot's latest position. The GoToTask is created on
 * the first out-of-range poll and retargeted on later ones. It is halted and discarded whenever
 * the robots come within range, so a fresh one starts once they separate. Calling initialise with
 * exactly one argument also snapshots the camera and reports the image in a PhotoTakenEvent.
 */
package koala.task;

import com.hopstepjump.backbone.api.req;

import java.io.Serializable;

import koala.Koala;
import koala.KoalaCamera;
import koala.KoalaLocation;
import koala.remote.LocationServer;

/**
 * Follows the other robot using a GoToTask, stopping the GoToTask while the
 * two robots are within range of each other. When initialised with a single
 * argument, it takes a photo with the camera and reports it in a
 * PhotoTakenEvent.
 */

public class FollowReconTask extends KoalaTask {
  @req("camera")    public transient KoalaCamera camera;

  private transient GoToTask goTo = null;
  private final transient String locatorName
    = (System.getProperty("centralControl") == null
       ? "locator.example"
       : System.getProperty("centralControl"));

  /**
   * Halts this whole task, and through it the child GoToTask, when the GoToTask reports failure or
   * reaching its target; any other event is only printed.
   */
  private class GoToListener implements KoalaTaskListener, Serializable {
    public void eventHappened(KoalaTaskEvent e) {
      System.out.println("GoTo event: " + e);
      if (e instanceof FailedEvent) {
        halt();
      } else if (e instanceof AchievedGoalEvent) {
        halt();
      }
    }
  }

  public FollowReconTask(Koala robot) {super(robot); }

  public FollowReconTask() { }

  public void initialise(Object[] args) throws IllegalArgumentException {
    System.out.println("inited");

    // Any other argument count, including zero, leaves the task's state untouched.
    if (args.length == 1) {
      System.out.println("Taking photo");
      int img[] = camera.getImage();
      goTo = null;
      camera = null;
      eventHappened(new PhotoTakenEvent(this, img));
    }
  }

  /**
   * Applied per axis, so the range is a square 2000 units wide rather than a circle: offsets of
   * 900 and 999 count as near, but 1000 does not.
   */
  private boolean near(int a, int b) {
    return Math.abs(a - b) < 1000;
  }

  public void run() {
    System.out.println("frt:run()");
    LocationServer locator = null;
    int iterations = 0;

    if (System.getSecurityManager() == null)
      System.setSecurityManager(new java.rmi.RMISecurityManager());

    try {
      locator = (LocationServer)java.rmi.Naming.lookup(
                  "rmi://" + locatorName + "/location");

    } catch (java.rmi.RemoteException e) {
      eventHappened(new NetworkFailedEvent(this, locatorName, e.getClass().getName()));
      halt();
    } catch (java.rmi.NotBoundException e) {
      eventHappened(new NetworkFailedEvent(this, locatorName, e.getClass().getName()));
      halt();

    } catch (Exception e) {
      halt();
      e.printStackTrace();
    }

    // Anything other than exactly "red" counts as the other colour, and the robot to follow is
    // looked up with the opposite flag.
    boolean iAmRed = "red".equals(System.getProperty("robotColour"));

    try {
      // we want to follow the other robot - so it has a different color
      while (running) {
        KoalaLocation otherLocation = locator.getRobotLocation(!iAmRed);
        KoalaLocation loc = locator.getRobotLocation(iAmRed);

        if (otherLocation == null || loc == null) {
          eventHappened(new FailedEvent(this));
          halt();
          continue;
        }

        // Dropping the GoToTask here means the next out-of-range poll builds a new one aimed at
        // the other robot's fresh position; this path skips the sleep.
        if (near(otherLocation.x, loc.x) && near(otherLocation.y, loc.y)){
          System.out.println("Stopping, briefly");
          if (goTo != null) {
            goTo.halt();
            goTo = null;
          }
          continue;
        }

        if (goTo != null) {
          goTo.updateTarget(otherLocation);
        } else {
          goTo = new GoToTask(otherLocation.x, otherLocation.y);
          goTo.setRobot(motors, sensors, longRangeSensors);
          goTo.addListener(new GoToListener());
          goTo.setAvoidRobot(false);

          goTo.start();
        }

        System.out.println("Going somewhere...");
        Thread.sleep(700);
      }
    } catch (java.rmi.RemoteException e) {
      eventHappened(new NetworkFailedEvent(this, locatorName, e.getClass().getName()));
      halt();
    } catch (InterruptedException e) {
      System.out.println("Sleep interrupted");
      halt();
    }
  }

  public void halt() {
    System.out.println("Haltestelle");
    // Reads the field once into a local so the null check and the halt call act on the same
    // reference even if run clears the field in between.
    GoToTask goTo = this.goTo;
    if (goTo != null)
      goTo.halt();

    super.halt();
  }

  /** Drops the references to the goTo task and camera, then proxies the event */
  private void propagateEvent(KoalaTaskEvent e) {
    goTo = null;
    camera = null;
    eventHappened(e);
  }
}
