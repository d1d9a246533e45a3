/*
 * Node of type 1 holding low and high ints; nothing checks that low is at most high.
 */
package nodes;

public final class RangeNode extends Node {
    public final int low;
    public final int high;

    public RangeNode(int low, int high) {
        this.low = low;
        this.high = high;
    }

    @Override
    public final int getType() {
        return 1;
    }
}
