package events;

/**
 * The car asks to end the link.
 */
public final class ByeByeRequestEvent {
}
