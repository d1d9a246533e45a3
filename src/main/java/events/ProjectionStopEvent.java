package events;

/**
 * The screen capture was stopped.
 */
public final class ProjectionStopEvent {
}
