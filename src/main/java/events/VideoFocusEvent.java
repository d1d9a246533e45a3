package events;

/**
 * The car's video focus changed; focus 1 means the phone screen is shown on the car.
 */
public final class VideoFocusEvent {
    public final int focus;

    public VideoFocusEvent(int focus) {
        this.focus = focus;
    }
}
