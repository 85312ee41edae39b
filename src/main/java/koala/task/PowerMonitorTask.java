/*
 * Polls the robot's consumption current every half second. It raises a HighConsumptionEvent on
 * each poll above the limit, until running is cleared or the thread is interrupted.
 */
package koala.task;

import koala.Koala;

/**
 * Monitors power usage and triggers an event if it rises above
 * a threshold.
 * 
 */

public class PowerMonitorTask extends KoalaTask {
	private static final int powerThreshold = 1000;
	private static final int batteryThreshold = 100;

	public PowerMonitorTask(Koala robot) {
		super(robot);
	}
	
	public PowerMonitorTask() {}

	@Override
	public void initialise(Object[] parameters) throws IllegalArgumentException {
	}

	@Override
	public void run() {
		try {
			while(running) {
				int consumption = sensors.getConsumptionCurrent();
				// The test is strictly greater, so 1001 fires and 1000 does not; a sustained
				// overload fires again on every poll.
				if(consumption > powerThreshold) {
					eventHappened(new HighConsumptionEvent(this, powerThreshold, consumption));
				}
				Thread.sleep(500);
			}
		} catch(InterruptedException ie) {
			running = false;
		}
	}
}
