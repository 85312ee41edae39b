package koala;

import java.awt.Color;
import java.awt.Point;

/**
 * The Koala's pan/tilt camera. The class uses JNI to reach the camera through
 * the jkore library. The class is implemented as a Singleton, i.e. only one
 * instance can be created.
 */
public class KoreCamera implements KoalaCamera, KoreMotors {
	
	/**
	 * The width and height of the camera's frames.
	 */
	private static final int WIDTH = 640, HEIGHT = 480;
	
	private final int threshold = 60, sizeThreshold = 200; // values for colour recognition.
	
	/**
	 * The unique instance of the KoreCamera.
	 */
	private static KoreCamera camera = null;
	
	/**
	 * A field indicating if the camera was initialised successfully.
	 */
	private boolean initialised = false;
	
	/**
	 * Gets the unique instance of the KoreCamera, constructing it if it doesn't
	 * already exist.
	 * @return The unique instance of KoreCamera.
	 */
	public static KoreCamera getInstance() {
		if (camera == null) camera = new KoreCamera();
		return camera;
	}
	
	/**
	 * Constructor of a KoreCamera. Loads the jkore library and initialises the camera.
	 */
	private KoreCamera() {
		System.loadLibrary("jkore");
		initialised = initialiseCamera() == 0;
	}
	
	/**
	 * Returns true if the initialisation of the camera was successful.
	 * @return True if the camera was initialised successfully.
	 */
	public boolean isInitialised() { return initialised; }
	
	private synchronized native int initialiseCamera();
	
	/**
	 * Grabs a frame of WIDTH x HEIGHT pixels, each 0x00rrggbb.
	 */
	public synchronized native int[] getImage();
	public synchronized native void setSpeed(int pan, int tilt);
	public synchronized native void setMotorPosition(int pan, int tilt);
	public synchronized native int getPanMotorPosition();
	public synchronized native int getTiltMotorPosition();
	public synchronized native boolean isPanMotorBlocked();
	public synchronized native boolean isTiltMotorBlocked();
	
	/**
	 * Gets the position of the red spot, or else of the green one.
	 * @param red True for the red spot, false for the green one.
	 * @return The position of the spot in the frame, or null if there is none.
	 */
	public Point getSpotPosition(boolean red) {
		return getSpotPosition(red ? Color.red : Color.green);
	}
	
	public Point getSpotPosition(Color c) {
		int[] thresholds = new int[] { c.getRed()-threshold, c.getRed()+threshold, c.getGreen()-threshold,
				c.getGreen()+threshold, c.getBlue()-threshold, c.getBlue()+threshold };
		return getSpotPosition(c, thresholds);
	}
	
	public Point getSpotPosition(Color spotColour, int[] thresholds) {
		KoalaImage ki = new KoalaImage(getImage(), WIDTH, HEIGHT);
		ki.applyThreshold(spotColour, thresholds);
		return ki.getLargestBlob(spotColour, sizeThreshold);
	}
}
