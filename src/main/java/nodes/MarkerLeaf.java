/*
 * Leaf with no fields whose getKind always returns 14.
 */
package nodes;

public final class MarkerLeaf extends Leaf {
    @Override
    public final int getKind() {
        return 14;
    }
}
