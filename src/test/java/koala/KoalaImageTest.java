/*
 * Checks the three pixel thresholds on a one-row image of four colours, and the flood-fill blob
 * search on a 5x4 image. Each expected value is worked out by hand from the pixel channels.
 */
package koala;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;

import org.junit.Test;

/**
 * The thresholds and the blob search that the vision code rests on.
 */
public class KoalaImageTest {
	private static final int RED = 0xff0000, WHITE = 0xffffff;

	@Test
	public void thresholdsKeepOnlyWhatTheyLookFor() {
		KoalaImage image = new KoalaImage(new int[] { 0xc80a0a, 0x808080, 0xc8c80a, 0x202020 }, 4, 1);
		// Only 0xc80a0a passes: its red of 200 is at least 90, 1.9 × 10 and 1.65 × 10. Grey 128
		// fails because 128 < 1.9 × 128, and 0x202020 has a red of 32, below 90.
		image.applyRedThreshold(90, 1.9, 1.65);
		assertArrayEquals(new int[] { RED, 0, 0, 0 }, image.pixels);

		image = new KoalaImage(new int[] { 0xc80a0a, 0x808080, 0xc8c80a, 0x202020 }, 4, 1);
		// Grey is the integer mean of the three channels: 73, 128, 136 and 32, so only the middle
		// two reach 80.
		image.applyGreyThreshold(80);
		assertArrayEquals(new int[] { 0, WHITE, WHITE, 0 }, image.pixels);

		image = new KoalaImage(new int[] { 0xc80a0a, 0x808080, 0xc8c80a, 0x202020 }, 4, 1);
		image.applyThreshold(Color.green, new int[] { 100, 255, 100, 255, 0, 50 });
		assertArrayEquals(new int[] { 0, 0, 0x00ff00, 0 }, image.pixels);
	}

	@Test
	public void theLargestConnectedBlobIsFoundAtItsCentre() {
		int[] pixels = new int[5 * 4];
		for (int i : new int[] { 0, 5, 3, 4, 8, 9, 13, 14 }) pixels[i] = RED; // two regions: 2 and 6 pixels
		KoalaImage.Blob blob = new KoalaImage(pixels, 5, 4).getLargestBlob(Color.red, 6);
		assertEquals(6, blob.size);
		// The centre is the truncated mean of the coordinates: the x values sum to 21 over 6
		// pixels, giving 3, and the y values sum to 6, giving 1.
		assertEquals(3, blob.x);
		assertEquals(1, blob.y);
		// Regions exist, but the largest has 6 pixels, below the minimum of 7, so the search
		// returns null.
		assertNull(new KoalaImage(pixels, 5, 4).getLargestBlob(Color.red, 7));
	}
}
