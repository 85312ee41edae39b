/*
 * Drives a wandering search by publishing a small movement vector that a motion controller polls
 * through getDirection. Starting the component registers this source with the controller at weight
 * 5 and starts a background thread. That thread rewrites the shared direction field once a second
 * until it is halted, and stopSearch zeroes the field. The thread and stopSearch both lock this
 * object, so a stopped search leaves the vector at zero.
 */
package koala.motion;

import com.hopstepjump.backbone.DynamicBackbone;
import com.hopstepjump.backbone.api.TranquilComponent;
import com.hopstepjump.backbone.api.req;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import koala.KoalaVector;

public class RandomSearchPattern
        implements MotionSource, SearchPattern, TranquilComponent
{
    @req ("controller")
    public transient MotionController controller;

    /**
     * The controller thread reads this while the search thread and stopSearch write it, so it is
     * volatile; a zero vector means no movement.
     */
    private transient volatile KoalaVector direction = new KoalaVector (0, 0);
    private ZThread zThread;

    /**
     * Proxy object to allow access to remote methods...
     */
    public class RemoteProxy extends UnicastRemoteObject implements SearchPattern
    {
        public RemoteProxy () throws RemoteException
        {
        }

        public void startSearch () throws RemoteException
        {
            RandomSearchPattern.this.startSearch ();
        }

        public void stopSearch () throws RemoteException
        {
            RandomSearchPattern.this.stopSearch ();
        }
    }

    public class ZThread extends Thread
    {
        private volatile boolean running = true;
        public void run ()
        {
            // Heading in degrees. After a random pick it drops by 30 each second and is clamped at
            // 0, e.g. 100, 70, 40, 10, 0, 0 until the next pick.
            int direction = 0;
            int counter = 0;
            while (running)
            {
                if (counter == 0)
                {
                    // Math.round on random()*360 yields an integer from 0 to 360 inclusive.
                    direction = (int)Math.round (Math.random() * 360);
                }
                else
                {
                    direction = direction - 30;
                    if (direction < 0) direction = 0;
                }
                System.out.println ("RandomSearchPattern: Heading = "+direction);

                // Generate a vector to represent which way to move,
                // unless stopSearch has stopped this thread meanwhile.
                synchronized (RandomSearchPattern.this)
                {
                    // Running is checked under the same lock that stopSearch holds. Once
                    // stopSearch has cleared running and zeroed direction, this thread can no
                    // longer write a non-zero vector.
                    if (running)
                        RandomSearchPattern.this.direction = 
                            KoalaVector.createFromMagAndDir (2, direction);
                }

                // The counter cycles from 0 to 19, so with the one-second sleep a fresh random
                // heading is chosen about every 20 seconds.
                counter = (counter + 1) % 20;                
                try { Thread.sleep (1000); } catch (InterruptedException e) 
                  {};
            }
        }
        public void halt ()
        {
            // This only clears the flag and does not join, so the thread may still finish its
            // current sleep before it exits.
            running = false;
        }
    }

    public void startComponent ()
    {
        System.out.println 
            ("RandomSearchPattern: Registering with motion controller.");
        controller.registerMotionSource (this, 5);
        try
        {
            startSearch ();
        }
        catch (RemoteException e)
        {
            e.printStackTrace ();
        }
    }

    public void stopComponent ()
    {
        try
        {
            stopSearch ();
        }
        catch (RemoteException e)
        {
            e.printStackTrace ();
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

    public void setFailureHandler (DynamicBackbone.RemoteDynamicBackbone dynamicBackbone) 
    { }

    /**
     * Searches about randomly for an object.
     * @throws java.rmi.RemoteException
     */
    public void startSearch () 
      throws RemoteException 
    {

        // Any existing search is stopped first, which also zeroes the vector before the new thread
        // begins.
        if (zThread != null) stopSearch ();
        System.out.println("RANDOM POWER NOW");
        if (zThread != null)
        {
            zThread.halt ();
        }
        zThread = new ZThread ();
        zThread.start ();
    }

    /**
     * Stops the search.
     * @throws java.rmi.RemoteException
     */
    public synchronized void stopSearch () 
      throws RemoteException 
    {
        System.out.println("RANDOM MUST STOP");
        if (zThread != null)
            zThread.halt ();
        direction = new KoalaVector (0,0);
        System.out.println("RANDOM HAS STOPPED");
    }

    /*
     * MotionSource interface.
     */
    public KoalaVector getDirection () 
    { 
        return direction; 
    }
}
