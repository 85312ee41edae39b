package koala.virtual;

import com.cyberbotics.webots.Controller;

/**
 *
 * Thread that advances the simulation by one step
 */

class KoalaClosure extends Thread {
    final Koala koala;
    KoalaClosure(Koala koala) {
	super();
	this.koala = koala;
    }
    public void run() {
	Controller.robot_step(64);
        try{ Thread.sleep(64); }catch(Exception e) {}
    }
}
