package events;

/**
 * The link to the car is gone (transport closed, timeout, or the display mode ended it).
 */
public final class DisconnectedEvent {
}
