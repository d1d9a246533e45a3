package events;

/**
 * The car has answered the phone's request to end the link.
 */
public final class ByeByeResponseEvent {
}
