package koala.task;

import com.hopstepjump.backbone.DynamicBackbone;
import com.hopstepjump.backbone.api.TranquilComponent;
import com.hopstepjump.backbone.api.req;

import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import koala.KoalaCamera;
import koala.KoalaImage;
import koala.motion.SearchPattern;

/**
 * This class is in charge of searching the arena for the ball.
 */
public class BallSurveyor implements Surveyor, TranquilComponent {
  @req("pattern") public transient SearchPattern pattern;
  @req("camera")  public transient KoalaCamera camera;

  /**
   * Read from other threads through transactionInProgress(); true only while one frame is being
   * examined.
   */
  private volatile boolean busy = false;
  private volatile boolean foundBall = false;

  private BThread bThread;

  /**
   * The actual thread performing the work of searching the arena. This thread
   * starts the SearchPattern, looks for the ball until it is found or the
   * running variable is set to false, and then stops the search.
   */
  public class BThread extends Thread {
    private volatile boolean running = true;

    public void run() {
      try {
	// The search pattern runs for the whole loop and is stopped after it.
	pattern.startSearch();

        while (running) {
          busy = true;

	  Point found = findBall();

	  if (found != null) {
            System.out.println("FOUND BALL!!!! OMFGOMFG");
            Toolkit.getDefaultToolkit().beep();
            foundBall = true;
            // Ends the loop after the first sighting; foundBall stays true until the next
            // search().
            running = false;
	  }

          busy = false;

          // There is no sleep once the ball is found, so stopSearch() follows at once. An
          // interrupt only cuts the sleep short.
          if (running) try { Thread.sleep(750); } catch (InterruptedException e) { }
        }

	pattern.stopSearch();
      } catch (java.rmi.RemoteException e) {
	System.out.println("BallSurveyor: Problem with search pattern.");
      }
    }

    public void halt() { running = false; }
  }

  // The smallest amount of red in the picture needed for us to acknowledge
  // it as a ball. This number must be low enough that all balls' areas will
  // be over it when they are most crumpled, but so high that nothing that
  // is not ball will appear this way.
  private int sizeThreshold = 13000;

  /**
   * Remote face of this surveyor. It is exported by the UnicastRemoteObject constructor and
   * forwards each call to the enclosing instance.
   */
  public class RemoteProxy extends UnicastRemoteObject implements Surveyor {
    public RemoteProxy() throws RemoteException {
    }

    public void search(boolean block) throws RemoteException {
      BallSurveyor.this.search(block);
    }

    public boolean found() throws RemoteException {
      return BallSurveyor.this.found();
    }
  }

  //////////////////////////////////////////////////////////////////////////
  // Tranquil lifecycle
  //////////////////////////////////////////////////////////////////////////

  public void startComponent() {
  }

  public void stopComponent() {
    // Only asks the thread to stop; it does not wait for it.
    if (bThread != null)
      bThread.halt();
  }

  public boolean transactionInProgress() {
    return busy;
  }

  public Vector<Object> getReusedComponents() {
    return null;
  }

  public void setFailureHandler(DynamicBackbone.RemoteDynamicBackbone r) {
  }

  //////////////////////////////////////////////////////////////////////////
  // Searching
  //////////////////////////////////////////////////////////////////////////

  private Point findBall() {
    // The camera frame is taken as 640 by 480.
    KoalaImage image = new KoalaImage(camera.getImage(), 640, 480);

    // Threshold the image for red before looking for the ball.
    image.applyRedThreshold(90, 1.9, 1.65);

    // A null result means no red blob reached sizeThreshold.
    return image.getLargestBlob(Color.red, sizeThreshold);
  }

  public void search(boolean block) throws RemoteException {
    System.out.println("Go Go Gadget BallSurveyor");
    // Cleared first so a result from an earlier search is not reported. The previous thread is
    // asked to stop but is not joined.
    foundBall = false;
    if (bThread != null)
      bThread.halt();
    bThread = new BThread();
    bThread.start();

    // Blocking waits in 1-second steps until the ball is found or the thread ends.
    if (block == true) {
      while (!foundBall && bThread.isAlive()) {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) { }
      }
    }
  }

  public boolean found() throws RemoteException {
    return foundBall;
  }
}
