package koala.motion;

import koala.KoalaVector;

/**
 * This is a possible source of motion to the motion controller.
 */

public interface MotionSource {

  /**
   * Just gets the movement direction of this object.  It doesn't say
   * anything about when it is called --- now, immediately, or some
   * time in the future!
   */

    public KoalaVector getDirection();
}
