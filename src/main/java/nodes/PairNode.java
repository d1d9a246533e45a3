/*
 * Node of type 3 holding two ints, first and second, fixed at construction.
 */
package nodes;

public final class PairNode extends Node {
    public final int first;
    public final int second;

    public PairNode(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final int getType() {
        return 3;
    }
}
