package koala.task;

import koala.Koala;
import koala.KoalaLocation;
import koala.remote.LocationServer;

/**
 * Allows one robot to follow another robot at range.
 *
 * <p>Sends <code>FailedEvents</code> if localisation data is not found, and
 * <code>AchievedGoalEvent</code> if the robot reaches the other robot.
 *
 * <p>The task interfaces with a location server to retrieve its own location
 * and the location of the other robot, and then (using
 * <code>GoToTask</code>) goes towards the other robot. This process repeats
 * every 2 seconds, updating the target of the running <code>GoToTask</code>.
 */
public class AdvancedFollowingTask extends KoalaTask {

  private transient GoToTask goTo = null;
  /**
   * Host of the location server; the centralControl system property overrides the default.
   */
  private final transient String locatorName 
    = (System.getProperty("centralControl") == null
       ? "locator.example"
       : System.getProperty("centralControl"));

  public AdvancedFollowingTask(Koala robot) {
    super(robot);
  }

  public AdvancedFollowingTask() {
  }

  public void initialise(Object[] args) throws IllegalArgumentException {
  }

  private boolean near(int a, int b) {
    // The test is per axis, so "near" is a square around the target, not a circle; a gap of 400 or
    // more on either axis is not near.
    return Math.abs(a - b) < 400;
  }

  public void run() {

    LocationServer locator = null;
    int iterations = 0;

    // RMI lookups need a security manager; an existing one is kept.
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

    boolean iAmRed = "red".equals(System.getProperty("robotColour"));

    try {
      // we want to follow the other robot - so it has a different color
      while (running) {
        // Any robotColour other than "red", including none, counts as blue, so this asks for the
        // robot of the opposite colour.
        KoalaLocation otherLocation = locator.getRobotLocation(!iAmRed);
        KoalaLocation loc = locator.getRobotLocation(iAmRed);
 
        if (otherLocation == null || loc == null) {
          eventHappened(new FailedEvent(this));
          halt();
          // continue skips the sleep and goes straight back to the running test.
          continue;
        }

        if (near(otherLocation.x, loc.x) && near(otherLocation.y, loc.y)){
          eventHappened(new AchievedGoalEvent(this));
          halt();
          continue;
        }
 
        // haven't reached it yet
        if (goTo != null) {
          // One GoToTask is kept for the whole follow and is retargeted on every pass rather than
          // restarted.
          goTo.updateTarget(otherLocation);
        } else {
          goTo = new GoToTask(otherLocation.x, otherLocation.y);
          goTo.setRobot(motors, sensors, longRangeSensors);
          goTo.addListener(
            new KoalaTaskListener() {
              public void eventHappened(KoalaTaskEvent f) {
                System.out.println("GoTo event: " + f);
                if (f instanceof FailedEvent) {
                  // The child's outcome ends this task as well, and is then passed on to this
                  // task's listeners.
                  halt();
                  propagateEvent(f);
                } else if (f instanceof AchievedGoalEvent) {
                  halt();
                  propagateEvent(f);
                }
              }
            }
          );
          goTo.start();
        }

        // Polling period: the target is refreshed every 2 seconds.
        Thread.sleep(2000);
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
    // The child GoToTask is halted before this task so it stops driving the motors too.
    if (goTo != null) 
      goTo.halt();

    super.halt();
  }

  /** Proxies a goTo event to this task's listeners */
  private void propagateEvent(KoalaTaskEvent e) {
    eventHappened(e);
  }
}
