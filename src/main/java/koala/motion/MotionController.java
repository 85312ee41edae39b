package koala.motion;

import koala.KoalaVector;

/**
 * Could be called motion mixer
 */

public interface MotionController {

  public void registerMotionSource (MotionSource src);
  /**
   * suggestedPriority is a hint to the mixer; both sources shown register with 5.
   */
  public void registerMotionSource (MotionSource src, int suggestedPriority);

  /**
   * Removes the source so it is no longer asked for its direction.
   */
  public void deregisterMotionSource (MotionSource src);

  /**
   * Just gets the movement direction of this motion controller.  It doesn't
   * say anything about when it is called --- now, immediately, or
   * some time in the future!
   */

  public KoalaVector getCurrentDirection ();

  /**
   * Whether to output left / right speeds as a smoothed function of time
   */

  public void setSmoothTrajectory(boolean smooth);

  /**
   * Represents the maximum speed of either wheel.
   */

  public void setMaximumSpeed(int maximumSpeed);

}
