/*
 * Leaf of kind 1 holding a single int index that is set once.
 */
package nodes;

public final class IndexLeaf extends Leaf {
    public final int index;

    public IndexLeaf(int index) {
        this.index = index;
    }

    @Override
    public final int getKind() {
        return 1;
    }
}
