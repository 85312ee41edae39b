/*
 * Writes frames into the file the camera reads, then checks that a red spot is found at its centre
 * and not found on a black frame, and that pan positions are clamped and flagged.
 */
package koala;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Ellipse2D;
import java.io.IOException;

import org.junit.Test;

/**
 * The camera on the jkore stand-in, whose frames come from the file KORE_FRAME (set by the pom).
 */
public class KoreCameraTest {
	
	@Test
	public void findsTheSpotAndClampsThePan() throws IOException {
		KoreCamera camera = KoreCamera.getInstance();
		// The disc spans 370..430 by 270..330, so its centre is (400, 300), within the 2-pixel
		// tolerance.
		KoreFrame.write(0, 0xff0000, new Ellipse2D.Double(370, 270, 60, 60));
		Point p = camera.getSpotPosition(Color.red);
		assertEquals(400, p.x, 2);
		assertEquals(300, p.y, 2);
		KoreFrame.write(0, 0, null);
		assertNull(camera.getSpotPosition(true));
		
		// A pan of 200 is expected to stop at 170 with the pan motor reported blocked, while a pan
		// of 0 clears the flag.
		camera.setMotorPosition(200, 10);
		assertEquals(170, camera.getPanMotorPosition());
		assertTrue(camera.isPanMotorBlocked());
		assertFalse(camera.isTiltMotorBlocked());
		camera.setMotorPosition(0, 10);
		assertFalse(camera.isPanMotorBlocked());
	}
}
