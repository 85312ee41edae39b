package koala;

import java.io.Serializable;

/**
 * A reading of a set of the Koala's sensors: eight on the left side and
 * eight on the right side, each from front to back.
 */
public class KoalaSensorReading implements Serializable {
	
	/**
	 * The readings of the left side, from front to back.
	 */
	public int[] leftSensors = new int[8];
	
	/**
	 * The readings of the right side, from front to back.
	 */
	public int[] rightSensors = new int[8];
}
