/*
 * Owns the video side of projection: the car's discovered configs, the chosen config and channel,
 * the focus mode, the phase and whether a session runs. Its kind-2 ProjectionCallbacks fills
 * videoConfigs, picks channelId and currentVideoConfig, and calls startVideoSession or
 * stopVideoSession on focus and config changes. Starting announces the config on the EventBus,
 * then sends the car a start with a fresh sequence number. Stopping resets that number and sends a
 * stop.
 */
package projection;

import dispatch.Router;

import com.car.autolink.module.protocal.eightthree.project.VideoSource;

import java.util.ArrayList;

import config.VideoConfig;
import events.VideoConfigEvent;
import events.VideoStartedEvent;
import events.VideoStoppedEvent;
import projection2.ProjectionRenderer;

import org.greenrobot.eventbus.EventBus;

public final class VideoChannel implements ChannelHandler {
    public static final int STATE_IDLE = 0;
    private static final int DEFAULT_FOCUS = VideoSource.VideoFocusMode.VIDEO_FOCUS_NATIVE;
    public final ArrayList videoConfigs = new ArrayList();
    public final ProjectionRenderer renderer;
    public final VideoSource videoSource;
    public final Router router;
    public boolean sessionStarted = false;
    public int focusMode = DEFAULT_FOCUS;
    /**
     * Holds -1 before any start. startVideoSession sends sequence + 1, and stopVideoSession resets
     * it, so a start after a stop sends 0 again.
     */
    public int sequence = -1;
    /**
     * Index into videoConfigs of the chosen type-3 config. -1 means none is chosen, which makes
     * focus mode 1 send a focus request instead of a start.
     */
    public int channelId = -1;
    /**
     * Starts at 2; ProjectionCallbacks starts video on focus, and asks for setup when the channel
     * opens, only in phase 1.
     */
    public int phase = 2;
    public boolean landscape = false;
    public VideoConfig currentVideoConfig;

    public VideoChannel(ProjectionRenderer renderer, Router router, String videoSource) {
        this.renderer = renderer;
        this.router = router;
        this.focusMode = DEFAULT_FOCUS;
        this.sequence = -1;
        this.channelId = -1;
        this.phase = 2;
        ProjectionCallbacks projectionCallbacks = new ProjectionCallbacks(2, this);
        this.videoSource = new VideoSource(projectionCallbacks, true, videoSource);
    }

    public static void startVideoSession(VideoChannel videoChannel, boolean landscape) {
        // A running session is stopped first, which also resets sequence to -1, so the restart
        // sends sequence 0.
        if (videoChannel.sessionStarted) {
            videoChannel.stopVideoSession();
        }
        int sequence = videoChannel.sequence + 1;
        videoChannel.sequence = sequence;
        // configCallback must have set currentVideoConfig, and the swap below changes that stored
        // config in place.
        VideoConfig videoConfig = videoChannel.currentVideoConfig;
        int width = videoConfig.width;
        int height = videoConfig.height;
        // Swap the dimensions so that they match the requested orientation.
        if ((width > height && !landscape) || (width < height && landscape)) {
            videoConfig.width = height;
            videoConfig.height = width;
        }
        // The posted event gets a separate object, so later swaps of the stored config do not
        // change it.
        VideoConfig params = new VideoConfig();
        params.width = videoConfig.width;
        params.height = videoConfig.height;
        params.type = videoConfig.type;
        params.density = videoConfig.density;
        // The car's configs name no frame rate: the session runs at the encoder's own.
        params.frameRate = videoChannel.renderer.frameRate;
        EventBus.getDefault().post(new VideoConfigEvent(params));
        logging.Logger.tag("m").d("startVideoSession: width:" + params.width + "height:" + params.height + "isLandscape:" + landscape);
        videoChannel.videoSource.sendStart(videoChannel.channelId, sequence, params.width, params.height);
        // When the car will confirm the start, marking the session started waits for
        // startResponseCallback; otherwise it is marked now.
        if (videoChannel.videoSource.isStartResponseMessageExist()) {
            return;
        }
        EventBus.getDefault().post(new VideoStartedEvent());
        videoChannel.sessionStarted = true;
    }

    public final void stopVideoSession() {
        // The stop is sent and announced even if no session was running.
        this.sessionStarted = false;
        this.sequence = -1;
        EventBus.getDefault().post(new VideoStoppedEvent());
        this.videoSource.sendStop();
    }


    @Override
    public final long getNativeInstance() {
        return this.videoSource.getNativeInstance();
    }

    @Override
    public final boolean create(int videoSource, long projectionSession) {
        return this.videoSource.create(videoSource, projectionSession);
    }

    @Override
    public final void destroy() {
        // Clears the started flag without sending a stop or posting VideoStoppedEvent.
        this.sessionStarted = false;
        this.videoSource.destroy();
    }


}
