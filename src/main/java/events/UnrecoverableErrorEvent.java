package events;

/**
 * The car's protocol reported an error the link cannot recover from.
 */
public final class UnrecoverableErrorEvent {
}
