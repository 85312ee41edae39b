package koala;

import java.awt.Shape;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the frame that the camera stand-in reads, the 640x480 binary PPM file named by KORE_FRAME.
 */
public class KoreFrame {

	/**
	 * Writes a frame of the background colour, with the pixels inside the shape (if any) of the given colour.
	 * @param background 0xrrggbb
	 * @param colour 0xrrggbb
	 */
	public static void write(int background, int colour, Shape shape) throws IOException {
		byte[] pixels = new byte[640 * 480 * 3];
		for (int i = 0; i < 640 * 480; i++) {
			// Pixel i lies at column i % 640 and row i / 640.
			int rgb = shape != null && shape.contains(i % 640, i / 640) ? colour : background;
			// Bytes go red, green, blue; each cast keeps the low 8 bits of the shifted value.
			pixels[i * 3] = (byte) (rgb >> 16);
			pixels[i * 3 + 1] = (byte) (rgb >> 8);
			pixels[i * 3 + 2] = (byte) rgb;
		}
		// KORE_FRAME must be set; it names the file the camera reads each frame from.
		try (FileOutputStream out = new FileOutputStream(System.getenv("KORE_FRAME"))) {
			// A binary PPM header: width 640, height 480, channel maximum 255, then the raw
			// pixels.
			out.write("P6\n640 480\n255\n".getBytes());
			out.write(pixels);
		}
	}
}
