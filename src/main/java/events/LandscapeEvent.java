package events;

/**
 * Asks the activity to show its overlay view that holds the phone screen in landscape.
 */
public final class LandscapeEvent {
}
