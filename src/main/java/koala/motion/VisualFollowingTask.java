package koala.motion;

import com.hopstepjump.backbone.api.req;

import java.awt.Color;

import koala.Koala;
import koala.KoalaCamera;
import koala.KoalaImage;
import koala.KoalaVector;
import koala.remote.Webcam;
import koala.task.KoalaTask;

/**
 * Follows red blobs
 */
public class VisualFollowingTask extends KoalaTask implements MotionSource {

    public @req("camera") KoalaCamera camera;
    /**
     * Written by the task thread and read through getDirection by other threads; always replaced
     * whole, never changed in place.
     */
    private volatile KoalaVector direction = new KoalaVector(0, 0);

    /**
     * Empty constructor of the task, used by the deployment program.
     */
    public VisualFollowingTask() {
    }

    /**
     * Constructor of the task, used by a 'console'
     *
     * @param k the Koala which will perform the task.
     */
    public VisualFollowingTask(Koala k) {
        super(k);
        camera = new Webcam();
    }

    /**
     * Initialise the state of the task
     *
     * @param objects parameters of the task
     * @throws IllegalArgumentException
     */
    public void initialise(Object[] objects)
            throws IllegalArgumentException {

        camera = new Webcam();
    }

    /**
     * Run the task
     */
    public void run() {

        int[] scaleDifferentials = {70, 255, -1, 10, -1, 70};

        try {
            while (running) {


                KoalaImage scaledImage = new KoalaImage(camera.getImage(), 640, 480);
                scaledImage.applyRedThreshold(140, 1.2, 1.2);

                KoalaImage.Blob blob = scaledImage.getLargestBlob(Color.red, 250);

                if (blob == null) {
                    System.out.println("not found.");
                    direction = new KoalaVector(0, 0);
                } else {
                    int x, y, heading;
                    // Offset of the blob from the centre (320, 240) of the 640x480 image; a blob
                    // left of centre gives a positive x.
                    x = 320 - blob.x;
                    y = 240 - blob.y;
                    if (y < 0) {
                        y = 0;
                    }

                    // Integer division: a blob of size 250 gives 40, 1000 gives 10, and anything
                    // over 10000 gives 0.
                    int magnitude = 10000 / blob.size;
                    System.out.println("Blob size " + blob.size);
                    // Headings stay within about 20 degrees of straight ahead, e.g. a blob 160
                    // pixels right of centre gives -10, stored as 350.
                    heading = x / 16;  //0, -50 -> 0, 360 ; 50, 0 -> 0, 0 ;
                    if (heading < 0) {
                        heading += 360;
                    }

                    System.out.println("Dir: " + heading);
                    System.out.println("Mag: " + magnitude);

                    // use the displacements of the blob to manipulate
                    // a motion vector
                    direction = KoalaVector.createFromMagAndDir(magnitude, heading);
                }
                Thread.sleep(200);
            }
        } catch (InterruptedException ie) {
            running = false;
        }
        // the loop may have set a direction after halt: the task steers no more
        direction = new KoalaVector(0, 0);
    }

    /**
     * Stop the task when suspended
     */
    public void halt() {
        // Clears steering at once; run clears it again when its loop ends.
        direction = new KoalaVector(0, 0);
        running = false;
    }

    /**
     * Method that suggest a direction vector
     *
     * @return direction vector, the current reading from this task
     */

    public KoalaVector getDirection() {
        return direction;
    }
}
