/*
 * Node of type 9 holding a long array, a label and a mutable count starting at zero.
 */
package nodes;

public final class BlobNode extends Node {
    public int count = 0;
    public final long[] values;
    public final String label;

    public BlobNode(long[] values, String label) {
        this.values = values;
        this.label = label;
    }

    @Override
    public final int getType() {
        return 9;
    }
}
