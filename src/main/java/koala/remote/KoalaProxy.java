package koala.remote;

import com.hopstepjump.backbone.api.req;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.RMIClassLoader;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import koala.Koala;
import koala.KoalaCamera;
import koala.KoalaLongRangeSensors;
import koala.KoalaMotors;
import koala.KoalaSensorReading;
import koala.KoalaSensors;
import koala.KoreCamera;
import koala.KoreMotors;
import koala.task.AchievedGoalEvent;
import koala.task.FailedEvent;
import koala.task.KoalaTask;
import koala.task.KoalaTaskEvent;
import koala.task.KoalaTaskListener;

/**
 * This object is a server-side proxy for the Koala class, so that its methods
 * can be accessed remotely. For this to work, the Koala class must be on the
 * classpath for the main method of KoalaProxy so that it can access the serial port.
 * 
 */

public class KoalaProxy extends UnicastRemoteObject implements RemoteKoala, KoalaTaskListener {

	/**
	 * These handles are transient, so they never travel in a serialized form of this object. The
	 * initialise methods set them.
	 */
	@req("motors") public transient KoalaMotors motors;
	@req("sensors") public transient KoalaSensors sensors;
    @req("lrsensors") public transient KoalaLongRangeSensors lrSensors;
    @req("camera") public transient KoalaCamera cam;
    @req("cammotors") public transient KoreMotors camMotors;
    
    private Vector<KoalaTask> tasks = new Vector<KoalaTask>();
    /**
     * This stays null until the first addListener call, so notifyListeners must check it for null.
     */
    private Vector<KoalaTaskListener> listeners;
    
    /**
     * Constructing the object exports it through UnicastRemoteObject. The robot hardware is not
     * touched until initialise runs.
     */
    public KoalaProxy() throws RemoteException {}
    
    /**
     * Connect to the robot
     */
    public void initialise () {
    	// One Koala instance serves as the motors, the sensors and the long-range sensors. One
    	// KoreCamera instance serves as both the camera and the camera motors.
    	Koala k = Koala.getInstance();
    	this.motors = k;
    	this.sensors = k;
        this.lrSensors = k;
        KoreCamera kc = KoreCamera.getInstance();
        this.cam = kc;
        this.camMotors = kc;
		// The whole process exits if either device fails to come up. Only the Koala is
		// disconnected first.
		if (!k.isInitialised () || !kc.isInitialised()) {
			System.err.println("Robot failed to initialise.");
			k.disconnect();
			System.exit(-1);
		}
    }

    /**
     * Connect to the robot
     */
    public void initialise (String port) {
    	Koala k = Koala.getInstance(port);
    	this.motors = k;
    	this.sensors = k;
        this.lrSensors = k;
        // This path sets up no camera. cam and camMotors both stay null, so the camera calls need
        // the no-argument initialise.
        this.cam = null;
    	if (!k.isInitialised ()) {
    		System.err.println("Robot failed to initialise.");
    		k.disconnect();
    		System.exit(-1);
    	}
    }

	public int setSpeed (int left, int right) throws RemoteException {
		return motors.setSpeed(left, right);
	}
	
	public KoalaSensorReading readProximitySensors () throws RemoteException {
		return sensors.readProximitySensors();
	}
	
	public int rotate (int turn) throws RemoteException {
		return motors.rotate(turn);
	}
	
	public int moveForward (int distance) throws RemoteException {
		return motors.moveForward(distance);
	}
	
    public void setCameraSpeed (int x, int y) throws RemoteException {
    	camMotors.setSpeed(x, y);
    }
    
	public int getBatteryTimeLeft () throws RemoteException {
		return sensors.getBatteryTimeLeft();
	}
	
	public int getTemperature () throws RemoteException {
		return sensors.getTemperature();
	}
	
	public int getLeftMotorSpeed () throws RemoteException {
		return motors.getLeftMotorSpeed();
	}
	
	public int getRightMotorSpeed () throws RemoteException {
		return motors.getRightMotorSpeed();
	}
	
	public int getBatteryCharge () throws RemoteException { return sensors.getBatteryCharge(); }

	public int getBatteryTemperature () throws RemoteException { return sensors.getBatteryTemperature(); }

	public int getBatteryVoltage () throws RemoteException { return sensors.getBatteryVoltage(); }

	public int getConsumptionCurrent () throws RemoteException { return sensors.getConsumptionCurrent(); }

	public int getLeftMotorPosition () throws RemoteException { return motors.getLeftMotorPosition(); }

	public int getRightMotorPosition () throws RemoteException { return motors.getRightMotorPosition(); }

	public int getLeftMotorCurrent () throws RemoteException {	return motors.getLeftMotorCurrent(); }

	public int getRightMotorCurrent () throws RemoteException {	return motors.getRightMotorCurrent(); }

	public String getSoftwareVersion () throws RemoteException { return sensors.getSoftwareVersion(); }

	public boolean leftMotorError () throws RemoteException {return motors.leftMotorError(); }

	public boolean rightMotorError () throws RemoteException {return motors.rightMotorError();	}

    public KoalaSensorReading readAmbientSensors () throws RemoteException {
    	return sensors.readAmbientSensors();
    }

    public int readAnalogueInput (int channel) throws RemoteException {
    	return sensors.readAnalogueInput(channel);
    }

    public int readDigitalInput (int channel) throws RemoteException {
    	return sensors.readDigitalInput(channel);
    }

    public int setDigitalOutput (int channel, int value) throws RemoteException {
		return sensors.setDigitalOutput(channel, value);
    }

    public int setMotorPosition (int motor, int position) throws RemoteException {
		return motors.setMotorPosition(motor, position);
    }

    public int setLEDState (int id, int val) throws RemoteException {
    	return sensors.setLEDState(id, val);
    }
    
    public int turnLEDOn (int id) throws RemoteException {
    	return sensors.turnLEDOn(id);
    }

    public int turnLEDOff (int id) throws RemoteException {
    	return sensors.turnLEDOff(id);
    }

    public KoalaSensorReading readLongRangeSensors() throws RemoteException {
    	return lrSensors.readLongRangeSensors();
    }

    public int readFrontLeftLRSensor() throws RemoteException {
    	return lrSensors.readFrontLeftLRSensor();
    }

    public int readFrontRightLRSensor() throws RemoteException {
    	return lrSensors.readFrontRightLRSensor();
    }

    public int readLeftSideLRSensor() throws RemoteException {
    	return lrSensors.readLeftSideLRSensor();
    }

    public int readRightSideLRSensor() throws RemoteException {
    	return lrSensors.readRightSideLRSensor();
    }

    public boolean hasLongRangeSensors() throws RemoteException {
    	// Falling back to the default Koala instance lets this answer before initialise has set
    	// lrSensors.
    	if (lrSensors == null) lrSensors = Koala.getInstance(); 
    	return lrSensors.hasLongRangeSensors();
    }
    
    public int getPanMotorPosition() throws RemoteException { return camMotors.getPanMotorPosition(); }
    public int getTiltMotorPosition() throws RemoteException { return camMotors.getTiltMotorPosition(); }
    
    public void setCameraMotorPosition (int pan, int tilt) throws RemoteException {
    	camMotors.setMotorPosition(pan, tilt);
    }

    public boolean isPanMotorBlocked() throws RemoteException { return camMotors.isPanMotorBlocked(); }
    public boolean isTiltMotorBlocked() throws RemoteException { return camMotors.isTiltMotorBlocked(); }

	public int[] getCameraImage() throws RemoteException { return cam.getImage(); }
	
    /**
     * Start a task of which the class definition is available at the server
     * codebase. 
     * @param className The name of the task class to start.
     * @throws RemoteException
     */
    public void startTask(String className) throws RemoteException {
        try {
			// The task class is loaded from the codebase named by the java.rmi.server.codebase
			// property. A class that cannot be found lands in the catch below.
			Class taskClass = RMIClassLoader.loadClass(System.getProperty ("java.rmi.server.codebase"),className);
			KoalaTask task = null;
			// Only a public no-argument constructor is used. If none exists, task stays null and
			// startTask(task) fails, which is reported as a RemoteException.
			for (Constructor c : taskClass.getConstructors()) {
				if (c.getParameterTypes().length == 0) {
					task = (KoalaTask) c.newInstance();
				}
			}
			// Any public three-argument setRobot is invoked here, and startTask(KoalaTask) then
			// calls setRobot on the task again.
			for (Method m : taskClass.getMethods()) {
				if (m.getName().equals("setRobot") && m.getParameterTypes().length == 3) {
					m.invoke(task, this.motors, this.sensors, this.lrSensors);
				}
			}
	        startTask(task);
		} catch (Exception e) {
			System.err.println("Cannot instantiate task " + className+": "+e.getClass ());
			e.printStackTrace();
			throw new RemoteException("Cannot instantiate task " + className, e);
		}
    }
 
    /**
     * Start the specified task afresh.
     * @param task The task to start.
     * @throws RemoteException
     */
    public void startTask(KoalaTask task) throws RemoteException {
    	// The task is wired and added to tasks before start. This ensures that an event fired
    	// early finds it in the list, so eventHappened can remove it.
    	task.setRobot(this.motors, this.sensors, this.lrSensors);
    	task.addListener(this);
        tasks.add(task);
        task.start();
    }
    
    /**
     * Stop the task of specified class if it is currently running.
     * @param className The class of the task to stop.
     * @throws RemoteException
     */
    public void stopTask(String className) throws RemoteException {
   		int i;
    	synchronized (tasks) { // a task that ends removes itself meanwhile
    		// Only the first task whose class name matches exactly is halted. Other tasks of the
    		// same class keep running, and an unknown name does nothing.
    		for (i = 0; i < tasks.size() && !tasks.elementAt(i).getClass().getName().equals(className); i++) {}
    		if (i < tasks.size()) {
    			KoalaTask task = tasks.elementAt(i);
    			task.halt();
    			tasks.remove(task);
    		}
    	}
    }
    
    /**
     * Return a list of the currently running tasks, as a String of space-separated
     * class names.
     * @throws RemoteException
     */
    public String listTasks() throws RemoteException {
    	// Each name is followed by a space, so any non-empty result ends with a trailing space.
    	// With no tasks the result is an empty string.
    	String result = "";
    	synchronized (tasks) {
    		for (KoalaTask t : tasks) {
    			result += t.getClass().getName() + " ";
    		}
    	}
    	return result;
    }
    
    /** Add a KoalaTaskListener to this robot proxy server. If this server has
     *  a task that signals an event, it will be forwarded on to this listener
     *  via the eventHappened method.
     */
    public void addListener (KoalaTaskListener l) throws RemoteException {
    	if (listeners == null) listeners = new Vector<KoalaTaskListener>();
    	listeners.add(l);
    }
    
    public void quit () throws RemoteException {
    	System.exit(0);
    }
    
    /** Called when a task belonging to this robot proxy server signals an event.
     */
    @Override
	public void eventHappened (KoalaTaskEvent kae) throws RemoteException {
    	System.out.println(kae.source.getClass().getName() + " event: "+kae);
    	// Only goal and failure events end a task. Vector.remove locks the same monitor that
    	// stopTask holds, so the two cannot interleave.
    	if (kae instanceof AchievedGoalEvent || kae instanceof FailedEvent) {
	    	// if the task completed... stop it and remove it.
    		kae.source.halt();
	    	tasks.remove(kae.source);
	    }
    	// Every event is forwarded, including one that just ended its task.
    	notifyListeners(kae);
    }
    
    /** Forward on task events to interested parties.
     */
    protected void notifyListeners (KoalaTaskEvent kae) {
    	if (listeners != null) {
    		for (KoalaTaskListener l : listeners) {
    			try {
    				// A listener that throws RemoteException is skipped and stays registered. Any
    				// other exception escapes to the task that signalled.
    				l.eventHappened(kae);
    			} catch (RemoteException ex) {}
    		}
    	}
    }
    
    
	public static void main (String[] args) {
		// RMIClassLoader only downloads task classes from a codebase when a security manager is
		// installed.
		if (System.getSecurityManager () == null) {
			System.setSecurityManager (new RMISecurityManager ());
		}
		// INSTANTIATE A REMOTEROBOT SERVER
		try {
			KoalaProxy rr = new KoalaProxy ();
			// A single argument is taken as the serial port and gives the camera-less setup.
			if (args.length == 1) {
				rr.initialise(args[0]);
			} else {
				rr.initialise();
			}
			// The proxy is bound as "control" in the local registry, replacing any earlier binding
			// under that name.
			Naming.rebind("control", rr);
			System.out.println("Running koala remote proxy...");
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}

}
