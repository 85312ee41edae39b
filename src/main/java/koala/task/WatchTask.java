package koala.task;

import java.awt.Point;

import koala.Koala;
import koala.KoreCamera;

   /** 
    * Watch something with the camera.
    *
    */
   public class WatchTask extends KoalaTask {

     public WatchTask() {
        // For dynamic class requisition
     }
	   
      /** Make a new WatchTask for a given robot */
      public WatchTask(Koala robot) {
         super(robot);
         camera = KoreCamera.getInstance();
      }
      
      public void initialise(Object[] params) throws IllegalArgumentException {
         camera = KoreCamera.getInstance();
      }
      
      private KoreCamera camera;
      
      /** Run the WatchTask */
      public void run() {
         Point pos;
		 double misx,misy;
		 int pan,tilt;

 
         while (running) {
			    pos = camera.getSpotPosition(true);
				if(pos==null)
				{
					System.out.println("not found");
				}
				else
				{
					System.out.println("(" + pos.x + ", " + pos.y + ")");

					// Scale to [-0.5,0.5] on camera view
					misx = (pos.x-176)/352.0;
					misy = (pos.y-144)/288.0;

					// Scale to pan/tilt range
					pan = (int)(camera.getPanMotorPosition()+misx*20.0);
					// A full half-frame offset moves tilt by 8 and pan by 10.
					tilt = (int)(camera.getTiltMotorPosition()+misy*16.0);
					System.out.println("Going to (" + pan + ", " + tilt + ")");
					camera.setMotorPosition(pan,tilt);	 
				}
				try {
					 Thread.sleep(200);
 				 } catch (InterruptedException ie) {
                     // An interrupt ends the loop. The motors are left where they were.
                     running = false;
					 break;
                 }
         }
       

      }

   }
