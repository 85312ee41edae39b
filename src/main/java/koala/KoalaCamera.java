package koala;

import java.awt.Color;
import java.awt.Point;

/**
 * The interface for a Koala Camera. This camera is responsible
 * for providing the spot position information to the AI controller,
 * whether this comes from a real Koala Camera or an artificial one.
 */
public interface KoalaCamera {

	/**
	 * Gets the image const. int array stored in the array of camera pixels.
	 * @return An array of ints representing the current pixels of the camera image.
	 */
	public int[] getImage();
	
	/**
	 * Gets the position of a spot on the floor.
	 * @return The postition of a colour coded spot.
	 */
	public Point getSpotPosition(Color color);
	
	/**
	 * Gets the position of a spot on the floor.
	 * @return The postition of a colour coded spot.
	 */
	public Point getSpotPosition(Color color, int[] thresholds);
	
}
