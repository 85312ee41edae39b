/*
 * Turns the robot's proximity sensor readings into a direction of travel pointing away from nearby
 * obstacles. On start it registers itself with the motion controller as a motion source.
 * getDirection reads all sixteen sensors, eight per side, once per call and keeps only readings
 * above the threshold. It adds each kept reading as a vector along its sensor's facing, then
 * negates the total and normalises it. No state is kept between calls.
 */
package koala.motion;

import com.hopstepjump.backbone.DynamicBackbone;
import com.hopstepjump.backbone.api.TranquilComponent;
import com.hopstepjump.backbone.api.req;

import java.util.Vector;

import koala.KoalaSensorReading;
import koala.KoalaSensors;
import koala.KoalaVector;

/**
 * Component to avoid obstacles detected by the proximity sensors.
 */
public class ObstacleAvoider implements MotionSource, TranquilComponent {
    @req ("controller")
    public MotionController     controller;
    @req ("sensors")
    public KoalaSensors         sensors;
    
    /**
     * A reading counts only if it is strictly greater than this value, so a reading of exactly 150
     * is ignored.
     */
    final private int           obstacleThreshold = 150;

    public void startComponent () {
        System.out.println ("ObstacleAvoider: Registering with motion controller.");
        // Registration happens in startComponent, so the injected controller must be set before
        // the component starts.
        controller.registerMotionSource (this, 50);
    }

    public void stopComponent () { }

    public boolean transactionInProgress () { 
        return false; 
    }

    public Vector<Object> getReusedComponents () { 
        return null; 
    }

    public void setFailureHandler (DynamicBackbone.RemoteDynamicBackbone dynamicBackbone) { }

    /**
     * Sensor indices 0 to 2 face forward (+X), 3 is at 45 degrees, 4 and 5 are at right angles, 6
     * is at 135 degrees and 7 faces backward; left sensors contribute +Y and right sensors -Y.
     */
    public KoalaVector getDirection () {
        KoalaSensorReading ksr = sensors.readProximitySensors ();
        double movementX = 0.0;
        double movementY = 0.0;
        
        // Front three sensors:
        for (int i = 0; i < 3; i++) {
            // Left
            if (ksr.leftSensors [i] > obstacleThreshold) {
                // Left and right front sensors both push along +X only, so a front reading of 200
                // adds 200 to X and nothing to Y.
                movementX += 1 * ksr.leftSensors [i];
                movementY += 0 * ksr.leftSensors [i];
            }
            // Right
            if (ksr.rightSensors [i] > obstacleThreshold) {
                movementX += 1 * ksr.rightSensors [i];
                movementY += 0 * ksr.rightSensors [i];
            }
        }
        
        // The two at forty five degrees...
        // Left
        if (ksr.leftSensors [3] > obstacleThreshold) {
            // The 45 degree readings are weighted ten times, for example a reading of 200 adds
            // about 1414 to both X and Y.
            movementX += 10 * ksr.leftSensors [3] * Math.cos (Math.toRadians (45.0));
            movementY += 10 * ksr.leftSensors [3] * Math.sin (Math.toRadians (45.0));
        }
        // Right
        if (ksr.rightSensors [3] > obstacleThreshold) {
            // At -45 degrees a reading of 200 adds about 1414 to X and subtracts about 1414 from
            // Y.
            movementX += 10 * ksr.rightSensors [3] * Math.cos (Math.toRadians (-45.0));
            movementY += 10 * ksr.rightSensors [3] * Math.sin (Math.toRadians (-45.0));
        }
        
        // The two at right angles to body...
        for (int i = 4; i < 6; i++) {
            // Left
            if (ksr.leftSensors [i] > obstacleThreshold) {
                movementX += 0 * ksr.leftSensors [i];
                movementY += 1 * ksr.leftSensors [i];
            }
            // Right
            if (ksr.rightSensors [i] > obstacleThreshold) {
                movementX += 0 * ksr.rightSensors [i];
                movementY += -1 * ksr.rightSensors [i];
            }
        }    
        
        // The two at one hundered and thirty five degrees or rear quaters...
        // Left
        if (ksr.leftSensors [6] > obstacleThreshold) {
            // The rear diagonals carry weight 1, so a reading of 200 at 135 degrees adds about
            // -141 to X and +141 to Y.
            movementX += ksr.leftSensors [6] * Math.cos (Math.toRadians (135.0));
            movementY += ksr.leftSensors [6] * Math.sin (Math.toRadians (135.0));
        }
        // Right
        if (ksr.rightSensors [6] > obstacleThreshold) {
            movementX += ksr.rightSensors [6] * Math.cos (Math.toRadians (-135.0));
            movementY += ksr.rightSensors [6] * Math.sin (Math.toRadians (-135.0));
        }        
        
        // Now the two facing directly backwards
        // Left
        if (ksr.leftSensors [7] > obstacleThreshold) {
            movementX += -1 * ksr.leftSensors [7];
            movementY += 0 * ksr.leftSensors [7];
        }
        // Right
        if (ksr.rightSensors [7] > obstacleThreshold) {
            movementX += -1 * ksr.rightSensors [7];
            movementY += 0 * ksr.rightSensors [7];
        }        
        
        // Negating the sum makes the result point away from the obstacles. A lone front reading of
        // 200 gives (-200, 0) before normalise is applied.
        KoalaVector kv = new KoalaVector (-movementX, -movementY);
        kv.normalise ();
        return kv;
    }
}
