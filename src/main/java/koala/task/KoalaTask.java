package koala.task;

import com.hopstepjump.backbone.api.req;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Vector;

import koala.Koala;
import koala.KoalaLongRangeSensors;
import koala.KoalaMotors;
import koala.KoalaSensors;

/**
 * An operation for a robot to perform. The task may be executed by supplying it
 * with a Koala instance set up from the command line, or by supplying three
 * objects matching KoalaMotors, KoalaSensors and KoalaLongRangeSensors.
 */

public abstract class KoalaTask extends Thread implements Serializable {

    @req("motors")
    public transient KoalaMotors motors;

    @req("sensors")
    public transient KoalaSensors sensors;

    @req("lrsensors")
    public transient KoalaLongRangeSensors longRangeSensors;
    protected transient volatile boolean running;
    protected transient Vector<KoalaTaskListener> listeners = null;

    /**
     * Set the parameters of the task.
     * 
     * @param parameters An array of objects, the elements of which must match those
     *             required by the task.
     * @throws IllegalArgumentException
     */
    public abstract void initialise(Object[] parameters) throws IllegalArgumentException;

    /**
     * Set the robot to be used by a centrally-executed task.
     * 
     * @param motors
     * @param sensors
     * @param longRangeSensors
     */

    public void setRobot(KoalaMotors motors, KoalaSensors sensors, KoalaLongRangeSensors longRangeSensors) {
        this.motors = motors;
        this.sensors = sensors;
        this.longRangeSensors = longRangeSensors;
    }

    /**
     * Set the robot to be used by a centrally-executed task.
     * 
     * @param robot
     */

    public void setRobot(Koala robot) {
        setRobot(robot, robot, robot);
    }

    /**
     * Create a new instance from the constructor supplied with command line
     * arguments. If the task does not take command line arguments, use the
     * no-arg constructor.
     * 
     * @param robot
     *            a Koala
     */
    public KoalaTask(Koala robot) {
        setRobot(robot, robot, robot);
    }

    public KoalaTask() {
    }

    /**
     * Start a new thread that executes the run method.
     */

    @Override
    public void start() {
        running = true;
        super.start();
    }

    /**
     * Halt the operation.
     */
    public void halt() {
        running = false;
    }

    public void addListener(KoalaTaskListener listener) {
        if (listeners == null) {
            listeners = new Vector<KoalaTaskListener>();
        }
        listeners.add(listener);
    }

    protected void eventHappened(KoalaTaskEvent event) {
        if (listeners != null) {
            for (KoalaTaskListener l : listeners) {
                try {
                    l.eventHappened(event);
                } catch (RemoteException re) {
                }
            }
        }
    }
}
