/*
 * Pushes the robot back from the arena edges. The constructor looks up the location server over
 * RMI and reads the arena corners once. Each time getDirection is polled, it asks for this robot's
 * position. When the robot lies within 500 mm of an edge, it returns a magnitude-5 vector pointing
 * away from that edge relative to the robot's heading; otherwise it returns a zero vector.
 */
package koala.motion;

import com.hopstepjump.backbone.DynamicBackbone;
import com.hopstepjump.backbone.api.TranquilComponent;
import com.hopstepjump.backbone.api.req;

import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.Vector;

import koala.KoalaLocation;
import koala.KoalaVector;
import koala.remote.LocationServer;

/**
 * Calculates a reverse heading to keep the robot away from the boundaries of the area
 *
 */
public class WorldEdgeAvoider implements MotionSource, TranquilComponent {

    public @req("controller") MotionController controller;

    private transient LocationServer locator;

    /**
     * True when the robotColour property equals "red"; passed to getRobotLocation.
     */
    private boolean iAmRed;

    /**
     * Host of the location server, taken from the centralControl property or a fixed default.
     */
    private final transient String locatorName = System.getProperty("centralControl") == null ? "central.example" : System
            .getProperty
                    ("centralControl");

    private final int BORDER_SIZE = 500; // millimeters

    private KoalaLocation topLeft;
    private KoalaLocation topRight;
    private KoalaLocation bottomLeft;
    private KoalaLocation bottomRight;

    /**
     * Constructor, looks up the location server and the corners of the arena
     */
    public WorldEdgeAvoider() {
        // The RMI security manager is installed only when none is set, and before the lookup.
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new RMISecurityManager());
        }


        // A failure in the lookup or the corner calls is only printed; fields set before it keep
        // their values and the rest stay null.
        try {
            locator = (LocationServer) Naming.lookup("rmi://" + locatorName + "/location");
            iAmRed = "red".equals(System.getProperty("robotColour"));

            // get the corners of the arena
            topLeft = locator.getTopLeft();
            topRight = locator.getTopRight();
            bottomLeft = locator.getBottomLeft();
            bottomRight = locator.getBottomRight();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/* (non-Javadoc)
     * @see com.hopstepjump.backbone.api.TranquilComponent#startComponent()
	 */
	@Override
	public void startComponent() {
        System.out.println("WorldEdgeAvoider: Registering with motion controller.");
        controller.registerMotionSource(this, 30);
    }

	/* (non-Javadoc)
	 * @see com.hopstepjump.backbone.api.TranquilComponent#stopComponent()
	 */
	@Override
	public void stopComponent() {
    }

	/* (non-Javadoc)
	 * @see com.hopstepjump.backbone.api.TranquilComponent#transactionInProgress()
	 */
	@Override
	public boolean transactionInProgress() {
		return false;
	}

	/* (non-Javadoc)
     * @see com.hopstepjump.backbone.api.TranquilComponent#getReusedComponents()
	 */
	@Override
	public Vector<Object> getReusedComponents() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.hopstepjump.backbone.api.TranquilComponent#setFailureHandler(com.hopstepjump.backbone.DynamicBackbone.RemoteDynamicBackbone)
	 */
	@Override
	public void setFailureHandler(DynamicBackbone.RemoteDynamicBackbone failureHandler) {
	}

    public KoalaVector getDirection() {
        try {

            KoalaLocation loc = locator.getRobotLocation(iAmRed);

            int xComponent = 0;
            int yComponent = 0;

            // A null location or a heading of 999 counts as no reading and yields the zero vector.
            if ((loc != null) && (loc.heading != 999)) // valid reading obtained from getRobotLocation()
            {
                // Y dimension

                if (loc.y > (topLeft.y - BORDER_SIZE)) {

                    // Larger y is treated as nearer the top. With topLeft.y 3000 and loc.y 2800
                    // the limit is 2500, so yComponent is -300.
                    System.out.println("WorldEdgeAvoider: Too close to top");

                    // top

                    yComponent = (topLeft.y - BORDER_SIZE) - loc.y;


                } else if (loc.y < (bottomLeft.y + BORDER_SIZE)) {

                    // Near the bottom the component is positive: the gap from the robot up to the
                    // limit.
                    System.out.println("WorldEdgeAvoider: Too close to bottom");

                    // bottom

                    yComponent = (bottomLeft.y + BORDER_SIZE) - loc.y;

                }

                // X dimension

                if (loc.x > (bottomRight.x - BORDER_SIZE)) {

                    System.out.println("WorldEdgeAvoider: Too close to right");

                    // right

                    xComponent = (bottomRight.x - BORDER_SIZE) - loc.x;

                } else if (loc.x < (bottomLeft.x + BORDER_SIZE)) {

                    System.out.println("WorldEdgeAvoider: Too close to left");

                    // left

                    // the higher the squared, the more inclined the robot is to turn away

                    int diff = ((bottomLeft.x + BORDER_SIZE) - loc.x);
                    // Only the left edge squares the gap. With bottomLeft.x 0 and loc.x 200 the
                    // gap is 300 and xComponent is 90000, while the right edge stays linear.
                    xComponent = diff * diff;
                }

                if ((xComponent != 0) || (yComponent != 0)) {
                    // head along the avoidance vector, relative to the robot's heading
                    KoalaVector vec = new KoalaVector(xComponent, yComponent);

                    // Only the direction of the avoidance vector is kept; subtracting the robot's
                    // heading makes it relative, and the size is fixed at 5.
                    return KoalaVector.createFromMagAndDir(5, vec.direction() - loc.heading);
                }
            }
        } catch (RemoteException re) {
        }

        return new KoalaVector(0, 0);
    }
}
