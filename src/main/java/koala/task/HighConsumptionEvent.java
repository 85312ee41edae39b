/*
 * Task event carrying a power-consumption reading and the threshold it exceeded, both reported in
 * milliamps.
 */
package koala.task;

public class HighConsumptionEvent extends KoalaTaskEvent {
    private final int threshold;
    private final int value;

    public HighConsumptionEvent(KoalaTask source, int threshold, int value) {
        super(source);
        this.threshold = threshold;
        this.value = value;
    }

    @Override
    public String toString() {
        // Shows both stored values in the message, each labelled in milliamps.
        return "Power consumption (" + value + " mA) exceeded threshold (" + threshold + " mA)";
    }
}
