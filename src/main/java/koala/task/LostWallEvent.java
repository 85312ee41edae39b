/*
 * Task event whose text reports that the wall has been lost.
 */
package koala.task;

public class LostWallEvent extends KoalaTaskEvent {

	public LostWallEvent(KoalaTask source) {
		super(source);
	}

	@Override
	public String toString() {
		return "Wall has been lost";
	}
}
