package events;

/**
 * The car's video channel stopped: the encoder should stop.
 */
public final class VideoStoppedEvent {
}
