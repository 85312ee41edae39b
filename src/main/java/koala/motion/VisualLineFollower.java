/*
 * Steers the robot along a dark line by publishing a direction vector that the motion controller
 * reads through getDirection. Starting the component registers it with the controller.
 * startLineFollowing then runs a ZThread, which twice a second takes a frame, thresholds it for
 * dark pixels and turns the left-versus-right imbalance into a heading. Starting halts any
 * previous thread first, and halting leaves the published direction at zero.
 */
package koala.motion;

import com.hopstepjump.backbone.DynamicBackbone;
import com.hopstepjump.backbone.api.TranquilComponent;
import com.hopstepjump.backbone.api.req;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import koala.KoalaCamera;
import koala.KoalaImage;
import koala.KoalaVector;

/**
 * Visually follows lines
 */

public class VisualLineFollower implements MotionSource, LineFollower, TranquilComponent {

    public transient @req("controller") MotionController controller;
    public transient @req("camera") KoalaCamera camera;

    /**
     * The thread currently following; halt compares the running thread with this field to decide
     * whether to join.
     */
    private volatile ZThread zThread;

    /**
     * Written by ZThread and read by the controller on another thread, hence volatile.
     */
    private transient volatile KoalaVector direction = new KoalaVector(0, 0);

    public class RemoteProxy extends UnicastRemoteObject implements LineFollower {
        public RemoteProxy() throws RemoteException {
        }

        public void startLineFollowing() throws RemoteException {
            VisualLineFollower.this.startLineFollowing();
        }

        public void stopLineFollowing() throws RemoteException {
            VisualLineFollower.this.stopLineFollowing();
        }
    }

	/* (non-Javadoc)
	  * @see com.hopstepjump.backbone.api.TranquilComponent#startComponent()
	  */
	@Override
	public void startComponent() {
        System.out.println("VisualLineFollower: Registering with motion controller.");
        controller.registerMotionSource(this, 5);
    }

	/* (non-Javadoc)
	 * @see com.hopstepjump.backbone.api.TranquilComponent#stopComponent()
	 */
	@Override
	public void stopComponent() {
        // Deregistering comes first so the controller stops reading this source before the thread
        // winds down.
        controller.deregisterMotionSource(this);
        try {
            stopLineFollowing();
        } catch (RemoteException e) {
        }
    }

	/* (non-Javadoc)
	 * @see com.hopstepjump.backbone.api.TranquilComponent#transactionInProgress()
	 */
	@Override
	public boolean transactionInProgress() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.hopstepjump.backbone.api.TranquilComponent#getReusedComponents()
	 */
	@Override
	public Vector<Object> getReusedComponents() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.hopstepjump.backbone.api.TranquilComponent#setFailureHandler(com.hopstepjump.backbone.DynamicBackbone.RemoteDynamicBackbone)
	 */
	@Override
	public void setFailureHandler(DynamicBackbone.RemoteDynamicBackbone failureHandler) {
	}
    
    /*
      * Simple threaded line follower example
      */

    public class ZThread extends Thread {
        private volatile boolean running = true;

        public void run() {
            while (running) {
                // look down for the line
                int[] image = camera.getImage();

                // pass the top half of the image into a new array
                int[] scaledPixels = new int[76800];

                // Destination row y takes the 320 entries starting at source offset y*640, giving
                // a 320 by 240 array of 76800 entries.
                for (int y = 0; y < 240; y++) {
                    for (int x = 0; x < 320; x++) {
                        scaledPixels[y * 320 + x] = image[y * 2 * 320 + x];
                    }
                }

                // pass the array scaledPixels into KoalaImage
                KoalaImage scaledImage = new KoalaImage(scaledPixels, 320, 240);

                // apply the threshold to all pixels to emphasise black pixels
                scaledImage.applyGreyThreshold(80);

                int leftBlack = 0, rightBlack = 0;

                // Only pixels the threshold left at exactly 0 are counted, split at column 160.
                for (int y = 0; y < 240; y++) {
                    // look through the left of the image
                    for (int x = 0; x < 160; x++) {
                        if (scaledImage.pixels[y * 320 + x] == 0) leftBlack++;
                    }
                    for (int x = 160; x < 320; x++) {
                        if (scaledImage.pixels[y * 320 + x] == 0) rightBlack++;
                    }
                }

                // Each half holds 38400 pixels, so dividing the difference by 213 caps the heading
                // at ±180. For 30000 left and 8700 right the result is 100; the reverse gives
                // -100, which is stored as 260.
                int heading = (leftBlack - rightBlack) / 213;

                if (heading < 0) {
                    heading = 360 + heading;
                }

                System.out.println("LINE: [" + leftBlack + " || " + rightBlack + " ]=" + heading);
                direction = KoalaVector.createFromMagAndDir(5, heading);
                System.out.println("LINE: " + direction);

                // sleep
                try {
                    // An interrupt only cuts the sleep short; the loop keeps going until running
                    // is false.
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                }
            }
        }

        public void halt() {
            running = false;
            // A thread cannot join itself, so the join is skipped from inside; otherwise halt
            // waits up to one full pass of the loop.
            if (Thread.currentThread() != zThread) {
                try {
                    zThread.join();
                } catch (InterruptedException ie) {
                }
            }
            // Zeroed after the join so the finished loop cannot overwrite it.
            direction = new KoalaVector(0, 0);
        }
    }


    //==================================================================================================================
    // LINE FOLLOWER INTERFACE METHODS
    //==================================================================================================================

    /*
      * start line following
      */
    @Override
    public void startLineFollowing() throws RemoteException {
        // Halting first means at most one thread writes direction.
        if (zThread != null) {
            zThread.halt();
        }
        zThread = new ZThread();
        zThread.start();
    }

    /*
      * stop line following
      */
    @Override
    public void stopLineFollowing() throws RemoteException {
        // The field is kept after halting, so a later stop halts the finished thread again, and
        // that join returns at once.
        if (zThread != null) {
            zThread.halt();
        }
    }


    //=================================================================================================
    // MOTION SOURCE INTERFACE METHODS
    //=================================================================================================

    /*
      * return latest direction vector
      * @return current vector
      */
    public KoalaVector getDirection() {
        return direction;
    }
}
