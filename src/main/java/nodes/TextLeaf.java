/*
 * Leaf of kind 16 holding one text string.
 */
package nodes;

public final class TextLeaf extends Leaf {
    public final String text;

    public TextLeaf(String text) {
        this.text = text;
    }

    @Override
    public final int getKind() {
        return 16;
    }
}
