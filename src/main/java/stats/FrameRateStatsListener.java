package stats;

/**
 * The role of the frame-rate statistics object (ProjectionCallbacks built without arguments,
 * with its ProjectionFrameRateStats thread) that the encoder's output callback reports to.
 */
public interface FrameRateStatsListener {
}
