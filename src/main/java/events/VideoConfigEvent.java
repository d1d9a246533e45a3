package events;

import config.VideoConfig;

/**
 * The video settings agreed with the car, to configure the encoder before it starts.
 */
public final class VideoConfigEvent {
    public final VideoConfig config;

    public VideoConfigEvent(VideoConfig config) {
        this.config = config;
    }
}
