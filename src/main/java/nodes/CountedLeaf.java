/*
 * Leaf of kind 10 that stores the count passed to its constructor.
 */
package nodes;

public final class CountedLeaf extends Leaf {
    public final int count;

    public CountedLeaf(int count, Boolean flag) {
        this.count = count;
    }

    @Override
    public final int getKind() {
        return 10;
    }
}
