package config;

/**
 * One video configuration: those the car offers (type, density, width, height) and the one a video
 * session starts with, which the encoder takes with its frame rate and codec (5 is MPEG-4, any
 * other value H.264).
 */
public class VideoConfig {
    public int type;
    public int density;
    public int width;
    public int height;
    public int frameRate;
    /**
     * Only 5 selects MPEG-4; the default 0 or any other value means H.264.
     */
    public int codec;
}
