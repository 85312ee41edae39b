package koala.motion;

import com.hopstepjump.backbone.api.req;

import koala.KoalaLongRangeSensors;
import koala.KoalaSensorReading;
import koala.KoalaVector;

/**
 * This class represents a motor source that decides how to change
 * direction, as appropriate, in order to avoid obstacles according to
 * a certain algorithm.  Basically it averages out the movement
 * suggestions from the long range sensors.
 */

public class LRObstacleAvoider implements MotionSource {

    @req("sensors") public KoalaLongRangeSensors sensors;

    private final int obstacleThreshold = 150;

    public KoalaVector getDirection() {

	KoalaSensorReading reading = sensors.readLongRangeSensors ();
	double north = 0;
	double easterly = 0;

	if (reading.leftSensors[0] > obstacleThreshold) {
	    north += 1;
	    easterly += 0;
	}

	if (reading.rightSensors[0] > obstacleThreshold) {
	    north += 1;
	    easterly += 0;
	}

	if (reading.leftSensors[1] > obstacleThreshold) {
	    north += 0;
	    easterly += 1;
	}

	if (reading.rightSensors[1] > obstacleThreshold) {
	    north += 0;
	    easterly -= 1;
	    }

	KoalaVector res = new KoalaVector (-north, -easterly);
	res.normalise();
	return res;

    }
}
