/*
 * Leaf with no fields whose getKind always returns 11.
 */
package nodes;

public final class EmptyLeaf extends Leaf {
    @Override
    public final int getKind() {
        return 11;
    }
}
