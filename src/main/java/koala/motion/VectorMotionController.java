/*
 * Turns the vectors published by registered motion sources into motor speeds. Each source is
 * registered with a weight in two parallel lists. getCurrentDirection combines them into one
 * vector, and a background thread polls that vector every 250 ms and steers either by differential
 * wheel speeds or by rotating and then driving. Registration, removal and combination all lock
 * this object, which keeps the lists aligned while the thread reads them.
 */
package koala.motion;

import com.hopstepjump.backbone.DynamicBackbone;
import com.hopstepjump.backbone.api.TranquilComponent;
import com.hopstepjump.backbone.api.req;

import java.util.Vector;

import koala.KoalaMotors;
import koala.KoalaVector;

/**
 * This controller attempts to calculate trajectories that will cause the robot
 * to do what is wanted.
 * 
 */
public class VectorMotionController 
  implements MotionController, TranquilComponent
{
    @req ("motors")
    public KoalaMotors          motors;

    /*
     * volatile because reregistering adds and removes stuff from
     * the vectors.
     */
    public volatile Vector<MotionSource> sources = new Vector<MotionSource>();
    /**
     * Holds the weight of the source at the same index in sources; each add and each remove
     * changes both lists together.
     */
    private volatile Vector<Integer> weights = new Vector<Integer>();

    private volatile boolean smoothTrajectory = true;
    private volatile int maxSpeed = 30;

    private VThread vThread;

    public class VThread extends Thread
    {
        /*
         * Cheap way to kill run.
         */
        private volatile boolean running = true;
        
        public void run ()
        {
            while (running)
            {
                try
                {
                    if (sources.size () > 0)
                    {
                        /*
                         * KoalaVector that represents where we want to go:
                         */
                        KoalaVector mot = getCurrentDirection ();

                        // A combined vector of magnitude 0.01 or less counts as no request and
                        // stops both motors.
                        if (mot.magnitude () > 0.01)
                        {
                            // In degrees represents target direction:
                            int theta = mot.direction ();
                            
                            // Bring angle within reasonable bounds:
                            if (theta > 180)
                                theta -= 360;
                            else if (theta < -180)
                                theta += 360;
                            
                            // Smooth mode slows one wheel in proportion to the angle. With
                            // maxSpeed 30 and theta 60 the first speed is 30 - 1800/120 = 15 and
                            // the second is 30; theta 120 stops that wheel and theta 180 gives
                            // -15. Negative angles slow the second wheel the same way. The integer
                            // division truncates toward zero.
                            if(smoothTrajectory){
                                
                                if (theta > 0)
                                {
                                    motors.setSpeed (
                                        maxSpeed - (theta*maxSpeed/120), 
                                        maxSpeed);
                                }
                                else
                                {
                                    motors.setSpeed (
                                        maxSpeed, 
                                        maxSpeed + (theta*maxSpeed/120));
                                }
                            }
                            else {
                                // Otherwise it turns in place by the angle, skipping turns of one
                                // degree or less, then drives straight at full speed.
                                if(Math.abs(theta)>1)
                                    motors.rotate(theta);
                                motors.setSpeed(maxSpeed,maxSpeed);
                            }

                        } else {
                            motors.setSpeed(0,0);
                        }

                        Thread.sleep (250);
                        
                    } else {
                        Thread.sleep (750);
                        motors.setSpeed (0, 0);
                    }
                } 
                catch (InterruptedException e) 
                { 
                    // An interrupt only ends the current sleep; the loop goes on until running is
                    // cleared.
                    System.err.println ("VectorMotionController interrupted."); 
                }
            }
        
            motors.setSpeed (0, 0);
        }

        public void halt ()
        {
            running = false;
            // This joins the thread held in vThread. startComponent calls it before replacing that
            // field, so it waits for the old thread to leave its loop.
            try { vThread.join (); } catch (InterruptedException e) { };
            motors.setSpeed (0, 0);
        }
    }

    public void startComponent ()
    {
        System.out.println ("V: Starting.");
        if (vThread != null)
        {
            vThread.halt ();
        }
        vThread = new VThread ();
        vThread.start ();
    }

    public void stopComponent ()
    {
        System.out.println ("V: Stopping.");
        if (vThread != null)
        {
            vThread.halt ();
        }
    }

    public boolean transactionInProgress () 
    { 
        return false; 
    }

    public Vector<Object> getReusedComponents () 
    { 
        return null; 
    }

    public void setFailureHandler (DynamicBackbone.RemoteDynamicBackbone backbone) 
    { }

    public void registerMotionSource (MotionSource source)
    {
        registerMotionSource (source, 1);
    }

    public synchronized void registerMotionSource (MotionSource source, int weight)
    {
        // A source that is already present is ignored and keeps its original weight.
        if (sources.contains (source) == false)
        {
            sources.add (source);
            weights.add (Integer.valueOf (weight));
        }
    }

    public synchronized void deregisterMotionSource (MotionSource source)
    {
        int ndx = sources.indexOf (source);
        if (ndx != -1)
        {
            sources.remove (source);
            // The index is taken before removal, so the matching weight is dropped from the same
            // position.
            weights.removeElementAt (ndx);
        }
    }

    public synchronized KoalaVector getCurrentDirection ()
    {
        KoalaVector mv = new KoalaVector (0, 0);

        for (int n = 0; n < sources.size (); n++)
        {
            try
            {
                KoalaVector d = sources.elementAt(n).getDirection ();
                // Copying into a new vector lets scale act on it without touching the vector the
                // source returned.
                KoalaVector dt = new KoalaVector (d.x, d.y);

                System.out.println ("V:got " + dt + " from " + sources.elementAt (n).getClass ().getName ());
                // The weighted vectors are summed and then divided by the number of sources, not
                // by the total weight. Weights 5 and 1 on (2,0) and (0,4) sum to (10,4), which
                // gives (5,2).
                dt.scale (weights.elementAt (n).intValue ());

                mv = mv.add (dt);
            }
            catch (Exception e)
            {
                // A source that throws is skipped but still counts in the divisor below.
                System.out.println ("V:problem with motion source "+n);
            }
        }

        // scale down
        mv.x = mv.x / (double)sources.size ();
        mv.y = mv.y / (double)sources.size ();

        return mv;
    }

    public void setSmoothTrajectory (boolean smooth)
    {
        smoothTrajectory = smooth;
    }

    public void setMaximumSpeed (int max)
    {
        // The field is volatile, so the control thread uses the new limit on its next pass.
        maxSpeed = max;
    }
    
    protected void finalize () 
      throws Throwable 
    {
        motors.setSpeed (0, 0);
    }
}
