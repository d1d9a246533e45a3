/*
 * Leaf of kind 2 pairing a text string with a boolean flag, both fixed at construction.
 */
package nodes;

public final class FlaggedLeaf extends Leaf {
    public final String text;
    public final boolean flag;

    public FlaggedLeaf(String text, boolean flag) {
        this.text = text;
        this.flag = flag;
    }

    @Override
    public final int getKind() {
        return 2;
    }
}
