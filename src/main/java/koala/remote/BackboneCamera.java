package koala.remote;

import java.awt.Color;
import java.awt.Point;

import koala.KoalaCamera;
import koala.KoreCamera;

/**
 * <p>A proxy stub to the vision software for use in
 * the Backbone architectural modelling and implementation language.</p>
 * 
 */

public class BackboneCamera implements KoalaCamera {

	private KoalaCamera cam;
	private final int threshold = 50;

	public BackboneCamera() {
		cam = KoreCamera.getInstance();
	}

	public int[] getImage() {
		return cam.getImage();
	}

	public Point getSpotPosition(Color col) {
		return getSpotPosition(col, new int[] {col.getRed() - threshold, col.getRed() + threshold, col.getGreen() - threshold,
				col.getGreen() + threshold, col.getBlue() - threshold, col.getBlue() + threshold });
	}

	public Point getSpotPosition(Color col, int[] colourRanges) {
		return cam.getSpotPosition(col, colourRanges);
	}
}
