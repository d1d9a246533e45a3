package nodes;

/**
 * Type code 7; code is the reset reason sent to the car, stored as given.
 */
public final class ResetMessage extends Node {
    public final int code;

    public ResetMessage(int code) {
        this.code = code;
    }

    @Override
    public final int getType() {
        return 7;
    }
}
