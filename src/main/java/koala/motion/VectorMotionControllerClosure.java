package koala.motion;

/**
 * Waits until the motors are available, then starts the controller.
 */
class VectorMotionControllerClosure extends Thread
{
    final VectorMotionController   controller;

    VectorMotionControllerClosure (VectorMotionController controller) 
    { 
        super (); 
        this.controller = controller; 
    }

    public void run ()
    {
        while (controller.motors == null) 
        {
            try { Thread.sleep(1000); } catch(Exception e) { };
        }

        controller.startComponent ();
    }
}
