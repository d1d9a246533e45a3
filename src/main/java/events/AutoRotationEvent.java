package events;

/**
 * The car asks to turn the phone's automatic screen rotation on or off.
 */
public final class AutoRotationEvent {
    public final boolean enabled;

    public AutoRotationEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
