/*
 * Node of type 2 holding one boolean; a null Boolean argument throws NullPointerException on
 * unboxing.
 */
package nodes;

public final class FlagNode extends Node {
    public final boolean flag;

    public FlagNode(Boolean flag) {
        this.flag = flag;
    }

    @Override
    public final int getType() {
        return 2;
    }
}
