package koala;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * The camera on the jkore stand-in, whose frames come from the file KORE_FRAME (set by the pom).
 */
public class KoreCameraTest {
	
	/**
	 * Writes a 640x480 frame, black but for a red disc of radius r around (400, 300).
	 */
	private static void writeFrame(int r) throws IOException {
		byte[] pixels = new byte[640 * 480 * 3];
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++)
				if ((x - 400) * (x - 400) + (y - 300) * (y - 300) < r * r) pixels[(y * 640 + x) * 3] = (byte) 255;
		try (FileOutputStream out = new FileOutputStream(System.getenv("KORE_FRAME"))) {
			out.write("P6\n640 480\n255\n".getBytes());
			out.write(pixels);
		}
	}
	
	@Test
	public void findsTheSpotAndClampsThePan() throws IOException {
		KoreCamera camera = KoreCamera.getInstance();
		writeFrame(30);
		Point p = camera.getSpotPosition(Color.red);
		assertEquals(400, p.x, 2);
		assertEquals(300, p.y, 2);
		writeFrame(0);
		assertNull(camera.getSpotPosition(true));
		
		camera.setMotorPosition(200, 10);
		assertEquals(170, camera.getPanMotorPosition());
		assertTrue(camera.isPanMotorBlocked());
		assertFalse(camera.isTiltMotorBlocked());
		camera.setMotorPosition(0, 10);
		assertFalse(camera.isPanMotorBlocked());
	}
}
