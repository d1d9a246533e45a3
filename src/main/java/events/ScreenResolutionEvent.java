package events;

/**
 * Asks that the phone's screen size be sent to the car.
 */
public final class ScreenResolutionEvent {
}
