package koala;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * An image from a camera, as an array of pixels 0x00rrggbb row by row, with the
 * thresholds and the blob search that the vision code uses.
 */
public class KoalaImage {
	
	/**
	 * A connected region of one colour: the point is its centre.
	 */
	public static class Blob extends Point {
		
		/**
		 * The number of pixels in the region.
		 */
		public int size;
		
		public Blob(int x, int y, int size) {
			super(x, y);
			this.size = size;
		}
	}
	
	/**
	 * The pixels, 0x00rrggbb, row by row.
	 */
	public int[] pixels;
	private final int width, height;
	
	/**
	 * Constructor of a KoalaImage from a copy of the given pixels.
	 * @param pixels The pixels, 0x00rrggbb, row by row.
	 * @param width The width of the image.
	 * @param height The height of the image.
	 */
	public KoalaImage(int[] pixels, int width, int height) {
		this.pixels = pixels.clone();
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Constructor of a KoalaImage from an AWT image.
	 * @param image The image.
	 */
	public KoalaImage(Image image) {
		width = image.getWidth(null);
		height = image.getHeight(null);
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		bi.createGraphics().drawImage(image, 0, 0, null);
		pixels = bi.getRGB(0, 0, width, height, null, 0, width);
		for (int i = 0; i < pixels.length; i++) pixels[i] &= 0xffffff;
	}
	
	/**
	 * Turns the pixels that are red enough red, and the others black.
	 * @param minRed The least red value.
	 * @param overGreen How many times the red value must be over the green one.
	 * @param overBlue How many times the red value must be over the blue one.
	 */
	public void applyRedThreshold(int minRed, double overGreen, double overBlue) {
		int red = Color.red.getRGB() & 0xffffff;
		for (int i = 0; i < pixels.length; i++) {
			int r = (pixels[i] >> 16) & 0xff, g = (pixels[i] >> 8) & 0xff, b = pixels[i] & 0xff;
			pixels[i] = (r >= minRed && r >= overGreen * g && r >= overBlue * b) ? red : 0;
		}
	}
	
	/**
	 * Turns the pixels darker than the level black, and the others white.
	 * @param level The grey level, 0..255.
	 */
	public void applyGreyThreshold(int level) {
		for (int i = 0; i < pixels.length; i++) {
			int grey = (((pixels[i] >> 16) & 0xff) + ((pixels[i] >> 8) & 0xff) + (pixels[i] & 0xff)) / 3;
			pixels[i] = grey < level ? 0 : 0xffffff;
		}
	}
	
	/**
	 * Turns the pixels within the colour ranges into the given colour, and the others black.
	 * @param colour The colour to give the pixels within the ranges.
	 * @param ranges The inclusive ranges {rMin, rMax, gMin, gMax, bMin, bMax}.
	 */
	public void applyThreshold(Color colour, int[] ranges) {
		int rgb = colour.getRGB() & 0xffffff;
		for (int i = 0; i < pixels.length; i++) {
			int r = (pixels[i] >> 16) & 0xff, g = (pixels[i] >> 8) & 0xff, b = pixels[i] & 0xff;
			boolean inside = r >= ranges[0] && r <= ranges[1] && g >= ranges[2] && g <= ranges[3]
					&& b >= ranges[4] && b <= ranges[5];
			pixels[i] = inside ? rgb : 0;
		}
	}
	
	/**
	 * Finds the largest connected region of the given colour.
	 * @param colour The colour of the region.
	 * @param minSize The least number of pixels the region must have.
	 * @return The region, or null if there is none of at least minSize pixels.
	 */
	public Blob getLargestBlob(Color colour, int minSize) {
		int rgb = colour.getRGB() & 0xffffff;
		boolean[] seen = new boolean[pixels.length];
		int[] stack = new int[pixels.length];
		Blob largest = null;
		for (int start = 0; start < pixels.length; start++) {
			if (seen[start] || pixels[start] != rgb) continue;
			int size = 0, top = 0;
			long sumX = 0, sumY = 0;
			seen[start] = true;
			stack[top++] = start;
			while (top > 0) {
				int p = stack[--top], x = p % width, y = p / width;
				size++;
				sumX += x;
				sumY += y;
				int[] neighbours = { x > 0 ? p - 1 : -1, x < width - 1 ? p + 1 : -1, y > 0 ? p - width : -1,
						y < height - 1 ? p + width : -1 };
				for (int n : neighbours) {
					if (n >= 0 && !seen[n] && pixels[n] == rgb) {
						seen[n] = true;
						stack[top++] = n;
					}
				}
			}
			if (largest == null || size > largest.size)
				largest = new Blob((int) (sumX / size), (int) (sumY / size), size);
		}
		return largest == null || largest.size < minSize ? null : largest;
	}
}
