package events;

/**
 * Asks for a new screen capture permission.
 */
public final class ProjectionRequestEvent {
}
