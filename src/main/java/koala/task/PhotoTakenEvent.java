/*
 * Goal-achieved event that carries a captured photograph as an int array.
 */
package koala.task;

public class PhotoTakenEvent extends AchievedGoalEvent {

    public final int[] image;

    public PhotoTakenEvent(KoalaTask source, int[] image) {
        super(source);
        this.image = image;
    }

    @Override
    public String toString() {
        return "Photograph taken (attached)";
    }
}
