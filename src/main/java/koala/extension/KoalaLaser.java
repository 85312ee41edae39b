package koala.extension;

import com.hopstepjump.backbone.DynamicBackbone;
import com.hopstepjump.backbone.api.TranquilComponent;
import com.hopstepjump.backbone.api.req;

import java.util.Vector;

import koala.Koala;
import koala.KoalaSensors;

/**
 * Use this class to turn the laser on or off.
 */

public class KoalaLaser implements Laser, TranquilComponent {

  @req("sensors") public KoalaSensors sensors;
  private final int LASER_CHANNEL = 11;

  public KoalaLaser () {
  }
  
  /**
   * Test routine pulses the laser on and off, one second each.
   */

  public static void main (String args[]) throws Exception {
    KoalaLaser klaser = new KoalaLaser(Koala.getInstance());
    while (true) {
      klaser.setState(true);
      Thread.sleep(1000);
      klaser.setState(false);
      Thread.sleep(1000);
    }
  }

  /**
   * Use this constructor to drive the laser through the given Koala.
   */

  public KoalaLaser(Koala sensors) {
    this.sensors = sensors;
  }
  
  public void startComponent() {
    /* do nothing */
  }
  
  public void stopComponent() {
    turnOff();
  }

  // Nothing in particular.
  public boolean transactionInProgress() { return false; }
  public Vector<Object> getReusedComponents() { return null; }
    
  /**@param frh FailureHandler reference, to be used in part or not at all.*/
  public void setFailureHandler(DynamicBackbone.RemoteDynamicBackbone frh) {
      /*do nothing*/
  }

  /**
   * Turns laser on.
   */

  public void turnOn() {
    sensors.setDigitalOutput(LASER_CHANNEL, 1);
  }

  /**
   * Turns laser off.
   */

  public void turnOff() {
    sensors.setDigitalOutput(LASER_CHANNEL, 0);
  }

  /**
   * Sets laser on or off
   * @param laserState True for on, False for off.
   */

  public void setState(boolean laserState) {
    sensors.setDigitalOutput(LASER_CHANNEL, laserState ? 1 : 0);
  }
}
