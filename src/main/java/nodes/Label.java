/*
 * Node of type 4 carrying one text reference fixed at construction.
 */
package nodes;

public final class Label extends Node {
    public final String text;

    public Label(String text) {
        this.text = text;
    }

    @Override
    public final int getType() {
        return 4;
    }
}
