/*
 * Local proxy for the location service. The constructor looks up a remote LocationServer over RMI,
 * and each LocationServer call is forwarded to it. Only getRobotLocation adds behaviour: it keeps
 * a per-colour cache of the last location and its fetch time, and retries null answers. The
 * TranquilComponent methods do nothing except store the failure handler.
 */
package koala.remote;

import com.hopstepjump.backbone.DynamicBackbone;
import com.hopstepjump.backbone.api.TranquilComponent;

import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.Vector;

import koala.KoalaLocation;

public class SkyCamera implements LocationServer, TranquilComponent {
	
	private LocationServer locator;
	/**
	 * The host comes from the centralControl system property when set, otherwise from a fixed
	 * default; it is read once per instance.
	 */
	private final transient String locatorName = System.getProperty("centralControl") == null?"central-control.example":System.getProperty("centralControl");
	private DynamicBackbone.RemoteDynamicBackbone failureHandler;
	private KoalaLocation lastRedLocation = null, lastGreenLocation = null;
	private long timeOfLastRedRequest = 0, timeOfLastGreenRequest = 0;
	
	public SkyCamera(){
		if (System.getSecurityManager () == null) System.setSecurityManager (new RMISecurityManager ());
		try {
			// On failure the exception is only printed, and locator stays null.
			this.locator = (LocationServer) Naming.lookup("rmi://"+locatorName+"/location");			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("SkyCamera: Cannot connect to infrastructure (central control: " + locatorName + ")");
		}
	}

	/* (non-Javadoc)
	 * @see koala.remote.LocationServer#getRobotLocation(boolean)
	 */
	@Override
	public synchronized KoalaLocation getRobotLocation(boolean red) throws RemoteException {
		// Requests arriving shortly after the previous one reuse the cached location.
		long currentTime = System.currentTimeMillis();
		// A cache hit needs two things: a fetch from the locator for the same colour at most 250
		// ms earlier, and a non-null location stored by that fetch. Example: a red fetch at t=1000
		// serves a red request at t=1200 from lastRedLocation, but a request at t=1300 goes back
		// to the locator.
		if (currentTime - (red ? timeOfLastRedRequest : timeOfLastGreenRequest) <= 250 	// maximum gap that we'll consider caching a value for
				&& (red && lastRedLocation != null || !red && lastGreenLocation != null)) { 
			System.out.println("SkyCamera: Using cached value");
			return (red?lastRedLocation:lastGreenLocation);
		}
		KoalaLocation kl = locator.getRobotLocation(red);
		int i = 0;
		// A null answer is retried up to four more times, so the locator is asked at most five
		// times. If every answer is null, null is stored, and the next call queries the locator
		// again because a cache hit needs a non-null value.
		while (kl == null && i < 4) {
			// retry up to 4 times
			kl = locator.getRobotLocation(red);
			i++;
		}
		if (red) lastRedLocation = kl;
		else lastGreenLocation = kl;
		// The time is refreshed only here, not on cache hits, so a cached value expires 250 ms
		// after the fetch that produced it.
		if (red) timeOfLastRedRequest = currentTime;
		else timeOfLastGreenRequest = currentTime;
		return kl;
	}
	
	/* (non-Javadoc)
	 * @see koala.remote.LocationServer#canSee(koala.KoalaLocation)
	 */
	@Override
	public boolean canSee(KoalaLocation loc) throws RemoteException {
		return locator.canSee(loc);
	}

	/* (non-Javadoc)
	 * @see koala.remote.LocationServer#getTopLeft()
	 */
	@Override
	public KoalaLocation getTopLeft() throws RemoteException {
		return locator.getTopLeft();
	}

	/* (non-Javadoc)
	 * @see koala.remote.LocationServer#getTopRight()
	 */
	@Override
	public KoalaLocation getTopRight() throws RemoteException {
		return locator.getTopRight();
	}

	/* (non-Javadoc)
	 * @see koala.remote.LocationServer#getBottomLeft()
	 */
	@Override
	public KoalaLocation getBottomLeft() throws RemoteException {
		return locator.getBottomLeft();
	}

	/* (non-Javadoc)
	 * @see koala.remote.LocationServer#getBottomRight()
	 */
	@Override
	public KoalaLocation getBottomRight() throws RemoteException {
		return locator.getBottomRight();
	}

	/* (non-Javadoc)
	 * @see koala.remote.LocationServer#isNear(koala.KoalaLocation, java.lang.String)
	 */
	@Override
	public boolean isNear(KoalaLocation loc, String locationName) throws RemoteException {
		return locator.isNear(loc, locationName);
	}

	/* (non-Javadoc)
	 * @see koala.remote.LocationServer#robotInLocation(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean robotInLocation(String colour, String location) throws RemoteException {
		return locator.robotInLocation(colour, location);
	}

	/* (non-Javadoc)
	 * @see koala.remote.LocationServer#getLocation(java.lang.String)
	 */
	@Override
	public KoalaLocation getLocation(String locationName) throws RemoteException {
		return locator.getLocation(locationName);
	}
		
	@Override
	public void startComponent () {}
	
	@Override
	public void stopComponent () {}
	
	@Override
	public boolean transactionInProgress () { return false; }
	
	@Override
	public Vector<Object> getReusedComponents () { return null; }
	
	@Override
	public void setFailureHandler (DynamicBackbone.RemoteDynamicBackbone l) {
		this.failureHandler = l;
	}

}
