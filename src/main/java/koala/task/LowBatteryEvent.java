/*
 * Task event whose text reports that the battery charge is low.
 */
package koala.task;

public class LowBatteryEvent extends KoalaTaskEvent {

    public LowBatteryEvent(KoalaTask source) {
        super(source);
    }

    @Override
    public String toString() {
        return "Battery charge is low";
    }
}
