package events;

/**
 * The car's video channel started: the encoder should start.
 */
public final class VideoStartedEvent {
}
