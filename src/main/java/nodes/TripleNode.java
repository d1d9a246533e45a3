/*
 * Node of type 11 holding two ints and a boolean; it uses PairNode's first/second layout but
 * reports a different type.
 */
package nodes;

public final class TripleNode extends Node {
    public final int first;
    public final int second;
    public final boolean flag;

    public TripleNode(int first, int second, boolean flag) {
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    @Override
    public final int getType() {
        return 11;
    }
}
