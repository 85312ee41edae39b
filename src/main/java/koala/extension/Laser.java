package koala.extension;

/**
 * This generic laser interface allows you to turn the laser on and
 * off.
 */

public interface Laser {

  /**
   * Turns laser on.
   */

  public void turnOn();

  /**
   * Turns laser off.
   */

  public void turnOff();

  /**
   * Sets laser on or off
   * @param laserState True for on, False for off.
   */

  public void setState(boolean laserState);
}
