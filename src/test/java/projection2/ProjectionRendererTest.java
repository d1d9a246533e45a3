/*
 * Robolectric tests that play the car's side of screen projection and check the phone's capture
 * and encoding. The car's video callbacks start the encoder, the shadowed activity result grants
 * capture, and frames are fed straight into the encoder's MediaCodec. The test then reads what
 * reached the car from the ShadowVideoSource record. Capture runs on its own thread, so the tests
 * poll with await. Crashes on any thread are collected and fail the test in tearDown.
 */
package projection2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaCodec;
import android.os.HandlerThread;
import android.view.Surface;

import dispatch.Router;

import com.car.autolink.module.protocal.eightthree.project.ShadowVideoSource;
import com.car.autolink.module.protocal.eightthree.project.VideoSourceCallbacks;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import autolink.ProtocolBridge;
import events.ProjectionStopEvent;
import testing.AttachedCar;

/**
 * Capture and encoding while the car shows the phone: the render thread, the encoder's buffers on
 * their way to the car, and what stop, release and the projection's own end free.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEncoderInputSurface.class)
public class ProjectionRendererTest {
    /**
     * Filled by the default uncaught exception handler on whatever thread fails, while the test
     * thread reads it, hence the copy-on-write list.
     */
    private final List<Throwable> threadFailures = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler crashHandler;
    /**
     * EventBus delivers on the posting thread, which need not be the test thread.
     */
    private final List<ProjectionStopEvent> projectionStops = new CopyOnWriteArrayList<>();
    /**
     * One grant serves each test: answer() is the permission result, and stopBySystem and stopped
     * play and observe the system ending the projection.
     */
    private final CaptureGrant grant = new CaptureGrant();
    private AttachedCar car;
    private ShadowVideoSource video;
    private VideoSourceCallbacks carVideo;
    private ProjectionRenderer encoder;

    @Before
    public void setUp() {
        // Kept so tearDown can restore it; otherwise later tests would report into this instance's
        // list.
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Without this, an exception on the capture or I/O threads would be lost instead of
        // failing the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> threadFailures.add(failure));
        // The phone's H.264 encoder; its "encoding" passes the bytes on as they are.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        car = new AttachedCar();
        // The recording shadow of the session's video source; its calls list shows what the phone
        // sent the car.
        video = Shadow.extract(car.session.videoChannel.videoSource);
        // The listener the native side would call; calling it directly plays the car's messages.
        carVideo = car.session.videoChannel.videoSource.mVideoListener;
        encoder = car.mainController.videoController;
        // Registered last, so only stops raised after the car is attached are counted.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // Closing ends the activity and waits for the link's I/O threads, so a crash during
        // shutdown is still collected before the check below.
        car.close();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // An empty list means no thread failed during the test or its shutdown.
        assertEquals(new ArrayList<Throwable>(), threadFailures);
    }

    @Subscribe
    public void onProjectionStop(ProjectionStopEvent event) {
        projectionStops.add(event);
    }

    /** The car starts the video session; the encoder starts and asks for the capture permission. */
    private void carStartsVideo() {
        carVideo.discoverVideoConfigCallback(3, 240, 1920, 1080);
        carVideo.videoFocusNotifCallback(1, false);
        // The three callbacks come in this order (discovery, focus, config), and the idle call
        // runs the work they posted to the main looper.
        carVideo.configCallback(2, 3, new int[] {0}, 1);
        AttachedCar.idle();
    }

    /** The user grants the capture permission the app asked for last. */
    private void userGrantsCapture() {
        ShadowActivity activity = shadowOf(car.activity);
        // Answers the most recent startActivityForResult, so a second call grants the second
        // request.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, grant.answer());
        AttachedCar.idle();
    }

    /** The encoder surface gives the codec one frame, which comes out as bytes with flags. */
    private void encode(byte[] bytes, int flags) {
        MediaCodec codec = encoder.mediaCodec;
        // The shadow codec's config copies its input to its output, so the car should receive
        // exactly these bytes.
        codec.getInputBuffer(0).put(bytes);
        codec.queueInputBuffer(0, 0, bytes.length, 0, flags);
        AttachedCar.idle();
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Checks every 10 ms and fails with "timed out" once 5000 ms have passed without the
        // condition holding.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void capturedFramesAreDrawnAndEncodedBuffersReachTheCarOnceMediaStarts() throws Exception {
        carStartsVideo();
        encode(new byte[] {1, 2, 3}, 0);
        assertTrue(video.calls("sendData").isEmpty()); // the session is landscape until media starts

        userGrantsCapture();
        await(() -> encoder.virtualDisplay != null);
        Surface display = encoder.virtualDisplay.getSurface();
        Canvas canvas = display.lockCanvas(null);
        canvas.drawColor(Color.BLUE);
        display.unlockCanvasAndPost(canvas);
        // Runs the encoder handler's pending work, where the new frame on the display surface is
        // noticed.
        shadowOf(encoder.handler.getLooper()).idle();
        await(() -> !encoder.frameAvailable); // the frame loop took it and drew it to the encoder
        assertTrue(encoder.captureThread.isAlive());

        // The car opens the video channel and the user grants capture again: media starts.
        carVideo.onChannelOpened();
        // Runs the work queued on the HandlerThread held by the session dispatcher's Router,
        // before the main looper is idled.
        shadowOf(((HandlerThread) ((Router) car.session.dispatcher.first).third).getLooper()).idle();
        AttachedCar.idle();
        userGrantsCapture();
        byte[] keyFrame = {4, 5, 6, 7};
        encode(keyFrame, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        // Each entry is the method name followed by its arguments, so index 2 is the byte copy and
        // indexes 3 and 4 are the two ints after it. Here those are 4, the key frame's length, and
        // the key-frame flag.
        Object[] sent = video.calls("sendData").get(0);
        assertArrayEquals(keyFrame, (byte[]) sent[2]);
        assertEquals(4, sent[3]);
        assertEquals(MediaCodec.BUFFER_FLAG_KEY_FRAME, sent[4]);
    }

    @Test
    public void stopEndsCaptureAndTheProjectionsOwnStopReleasesTheDisplay() throws Exception {
        carStartsVideo();
        userGrantsCapture();
        // Read before stopping, because stopping clears the encoder's fields.
        Thread capture = encoder.captureThread;
        Surface encoderSurface = encoder.encoderSurface;
        await(() -> encoder.virtualDisplay != null);
        Surface display = encoder.virtualDisplay.getSurface();

        carVideo.videoFocusNotifCallback(2, false); // the car shows its own screen again
        // Bounded wait; the next line fails if the thread still runs after 5 s.
        capture.join(5000);
        assertFalse(capture.isAlive());
        assertNull(encoder.mediaCodec);
        assertFalse(encoderSurface.isValid());
        assertFalse(display.isValid());

        grant.stopBySystem();
        // The projection's stop callback runs on the encoder's handler. Exactly one stop event
        // must follow.
        shadowOf(encoder.handler.getLooper()).idle();
        assertNull(encoder.virtualDisplay);
        assertNull(encoder.mediaProjection);
        assertEquals(1, projectionStops.size());
    }

    @Test
    public void releaseEndsCaptureAndFreesTheProjection() throws Exception {
        carStartsVideo();
        userGrantsCapture();
        Thread capture = encoder.captureThread;
        await(() -> encoder.virtualDisplay != null);

        // Closing pauses, stops and destroys the activity, then closes the car's end of the link.
        car.close();
        capture.join(5000);
        assertFalse(capture.isAlive());
        assertNull(encoder.mediaCodec);
        assertNull(encoder.virtualDisplay);
        assertNull(encoder.mediaProjection);
        assertTrue(grant.stopped);
        // A buffer the encoder still hands on after the link ended is dropped.
        new ProtocolBridge(car.mainController).sendVideoPacket(encoder.frameBuffer);
    }

    @Test
    public void aSecondStartEndsTheRunningCaptureAndStartsAnew() throws Exception {
        carStartsVideo();
        userGrantsCapture();
        Thread first = encoder.captureThread;
        await(() -> encoder.virtualDisplay != null);

        // Run on its own thread so the join below bounds it, and the test fails instead of hanging
        // if the restart blocks.
        Thread carStartsAgain = new Thread(() -> carVideo.startResponseCallback(true));
        carStartsAgain.start();
        carStartsAgain.join(5000);
        assertFalse(carStartsAgain.isAlive());
        assertFalse(first.isAlive());
        // A new thread object must have replaced the first one and be running.
        assertTrue(encoder.captureThread != first && encoder.captureThread.isAlive());
    }
}
