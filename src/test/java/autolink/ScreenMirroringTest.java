/*
 * Drives the phone's video projection from the car's side. The tests call the video source's
 * listener the way the car would, with config offers, focus notices, chosen configs and start
 * responses, and read the phone's replies from the calls the shadow records. setUp registers a
 * single H.264 encoder capped at 1920x1920 and builds the AttachedCar. tearDown closes the car and
 * fails the test if any thread died. Focus and state notices pass through a report thread, so
 * settle idles that thread's looper before the main one. Capture permission is answered through
 * the activity shadow's pending result requests.
 */
package autolink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.HandlerThread;
import android.widget.TextView;

import dispatch.Router;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;
import com.car.autolink.module.protocal.eightthree.project.ShadowBluetoothEndpoint;
import com.car.autolink.module.protocal.eightthree.project.ShadowVideoSource;
import com.car.autolink.module.protocal.eightthree.project.VideoSourceCallbacks;
import com.prinono.autolink.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import config.VideoConfig;
import events.VideoConfigEvent;
import org.greenrobot.eventbus.EventBus;
import projection.VideoChannel;
import projection2.CaptureGrant;
import projection2.ProjectionRenderer;
import projection2.ShadowEncoderInputSurface;
import testing.AttachedCar;

/**
 * The car's video side played through the vendor stand-in: the configs and focus it gives, what
 * the phone answers, and the screen-capture permission in between.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEncoderInputSurface.class)
public class ScreenMirroringTest {
    private AttachedCar car;
    private VideoChannel channel;
    private ShadowVideoSource video;
    private VideoSourceCallbacks carVideo;
    private ProjectionRenderer encoder;
    /**
     * A CopyOnWriteArrayList, because the handler runs on whichever thread crashed while the test
     * thread reads the list in tearDown.
     */
    private final List<Throwable> threadFailures = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler crashHandler;

    @Before
    public void setUp() {
        // Saved so tearDown can restore it; otherwise the collecting handler would outlive this
        // test.
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> threadFailures.add(failure));
        // The phone's H.264 encoder, up to 1920x1920; there is no MPEG-4 one.
        MediaFormat limits = MediaFormat.createVideoFormat("video/avc", 1920, 1920);
        // COLOR_FormatSurface marks the encoder as taking its input from a Surface. This is the
        // only codec registered, so every encoder lookup in these tests sees its limits.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(limits).setIsEncoder(true)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {profileLevel(8, 4096)})
                        .build())
                .build());
        // Built after the codec is registered, so the app's encoder lookup finds it.
        car = new AttachedCar();
        channel = car.session.videoChannel;
        video = Shadow.extract(channel.videoSource);
        carVideo = channel.videoSource.mVideoListener;
        encoder = car.mainController.videoController;
    }

    @After
    public void tearDown() throws Exception {
        car.close();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // Comparing against an empty list puts any collected thread failures into the assertion
        // message.
        assertEquals(new ArrayList<Throwable>(), threadFailures);
    }

    private static MediaCodecInfo.CodecProfileLevel profileLevel(int profile, int level) {
        MediaCodecInfo.CodecProfileLevel profileLevel = new MediaCodecInfo.CodecProfileLevel();
        profileLevel.profile = profile;
        profileLevel.level = level;
        return profileLevel;
    }

    /** A small one (type 1) and the phone's projection (type 3), landscape. */
    private void carOffersConfigs() {
        // The two offers return different results: false for type 1, true for type 3.
        assertFalse(carVideo.discoverVideoConfigCallback(1, 160, 800, 480));
        assertTrue(carVideo.discoverVideoConfigCallback(3, 240, 1920, 1080));
    }

    private Object[] lastSent(String method) {
        List<Object[]> calls = video.calls(method);
        // The arguments of the last recorded call, with the method name first, or null if the
        // method was never called.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /** Lets the notices from the car pass the report thread, then the main thread. */
    private void settle() {
        // The Router's third element is the report thread. Idling its looper posts the queued
        // notices onward, and AttachedCar.idle then runs them on the main looper.
        shadowOf(((HandlerThread) ((Router) car.session.dispatcher.first).third).getLooper()).idle();
        AttachedCar.idle();
    }

    /** The capture permission screen the app started (the oldest unanswered), answered so. */
    private void answerCapturePermission(int resultCode, Intent data) {
        ShadowActivity activity = shadowOf(car.activity);
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        // The request must target the system's media projection permission screen, not some other
        // activity the app started.
        assertEquals("com.android.systemui/.mediaprojection.permission.MediaProjectionPermissionActivity",
                request.intent.getComponent().flattenToShortString());
        activity.receiveResult(request.intent, resultCode, data);
        AttachedCar.idle();
    }

    @Test
    public void theCarsConfigStartsTheSessionAtOnceOrOnItsAnswer() {
        carOffersConfigs();
        // Focus 1 followed by a config whose first argument is 2 starts the session at once.
        // sendStart carries 1, 0 and the projection offer's 1920x1080.
        carVideo.videoFocusNotifCallback(1, false);
        carVideo.configCallback(2, 3, new int[] {0, 1}, 2);
        assertEquals(1920, encoder.width);
        assertArrayEquals(new Object[] {"sendStart", 1, 0, 1920, 1080}, lastSent("sendStart"));
        assertTrue(channel.sessionStarted);

        // A config whose first argument is 1 stops the running session and sends sendStop.
        carVideo.configCallback(1, 3, new int[] {1}, 1);
        assertFalse(channel.sessionStarted);
        assertArrayEquals(new Object[] {"sendStop"}, lastSent("sendStop"));

        // With startResponsePending set, the shadow holds back its reply. sendStart is still sent
        // (the second call), but the session counts as started only after
        // startResponseCallback(true).
        video.startResponsePending = true;
        carVideo.configCallback(2, 3, new int[] {1}, 1);
        assertEquals(2, video.calls("sendStart").size());
        assertFalse(channel.sessionStarted);
        carVideo.startResponseCallback(true);
        assertTrue(channel.sessionStarted);
    }

    @Test
    public void withoutAProjectionConfigTheCarsConfigStartsNothing() {
        assertFalse(carVideo.discoverVideoConfigCallback(1, 160, 800, 480));
        carVideo.videoFocusNotifCallback(1, false);
        // Only the type-1 offer exists, so the config returns 0 and sends no start.
        assertEquals(0, carVideo.configCallback(2, 3, new int[] {0}, 1));
        assertNull(lastSent("sendStart"));
        assertFalse(channel.sessionStarted);
    }

    @Test
    public void projectedFocusAsksForFocusByPhaseAndOtherFocusStops() {
        carOffersConfigs();
        carVideo.videoFocusNotifCallback(1, false); // no config chosen yet
        assertArrayEquals(new Object[] {"sendVideoFocusRequestNotifi", 0, 2, 5}, lastSent("sendVideoFocusRequestNotifi"));
        // Settling delivers the focus notice to the activity, which records focus 1 and shows the
        // mirroring text.
        settle();
        assertEquals(1, car.activity.videoFocus);
        assertEquals(car.activity.getString(R.string.mirroring), stateText());

        carVideo.videoFocusNotifCallback(2, false);
        carVideo.configCallback(1, 3, new int[] {1}, 1);
        carVideo.videoFocusNotifCallback(1, false); // in phase 2
        // The same focus notice now ends in 3 instead of 5, because an earlier config has moved
        // the phase on.
        assertArrayEquals(new Object[] {"sendVideoFocusRequestNotifi", 0, 2, 3}, lastSent("sendVideoFocusRequestNotifi"));
        assertNull(lastSent("sendStart"));

        carVideo.configCallback(2, 3, new int[] {1}, 1);
        assertTrue(channel.sessionStarted);

        // Focus 3 stops a running session and sends sendStop.
        carVideo.videoFocusNotifCallback(3, false);
        assertFalse(channel.sessionStarted);
        assertArrayEquals(new Object[] {"sendStop"}, lastSent("sendStop"));
        settle();
        assertEquals(3, car.activity.videoFocus);
        // After focus 3 the state text changes to the USB warning.
        assertEquals(car.activity.getString(R.string.usb_connect_warning_msg), stateText());
    }

    @Test
    public void encoderTakesTheConfigOrFallsBackWhenNoEncoderFits() {
        // The only offer, 2560 wide, is larger than the registered encoder's 1920 limit.
        carVideo.discoverVideoConfigCallback(3, 320, 2560, 1440);
        carVideo.videoFocusNotifCallback(1, false);
        carVideo.configCallback(2, 3, new int[] {0}, 1);
        // Too large for the phone's encoder: the car is told the size the encoder takes instead.
        assertArrayEquals(new Object[] {"sendStart", 0, 0, 1280, 720}, lastSent("sendStart"));
        MediaFormat format = encoder.format;
        assertEquals("video/avc", format.getString(MediaFormat.KEY_MIME));
        // 4194304 is 4 x 1024 x 1024 bits per second.
        assertEquals(4194304, format.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(30, format.getInteger(MediaFormat.KEY_FRAME_RATE));
        assertEquals(3, format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));

        // Posted straight on the bus rather than through the car. The format switches to MPEG-4,
        // and the portrait 1080x1920 is cut down to 720x1280 in the event's own config object, so
        // the fallback is visible there too.
        VideoConfig mpeg4 = new VideoConfig();
        mpeg4.codec = 5;
        mpeg4.frameRate = 30;
        mpeg4.width = 1080;
        mpeg4.height = 1920;
        EventBus.getDefault().post(new VideoConfigEvent(mpeg4));
        assertEquals("video/mp4v-es", encoder.format.getString(MediaFormat.KEY_MIME));
        assertEquals(720, mpeg4.width);
        assertEquals(1280, mpeg4.height);
        assertEquals(1280, encoder.format.getInteger(MediaFormat.KEY_HEIGHT));
    }

    @Test
    public void capturePermissionAnswersReachTheEncoderAndTheCar() throws Exception {
        // The session starts with no projection: the encoder asks for one, and capture starts once
        // it is granted.
        carOffersConfigs();
        carVideo.videoFocusNotifCallback(1, false);
        carVideo.configCallback(2, 3, new int[] {1}, 1);
        // Answers the encoder's request for a projection with grant data, after which the encoder
        // holds a projection and its capture thread runs.
        answerCapturePermission(Activity.RESULT_OK, new CaptureGrant().answer());
        assertTrue(encoder.mediaProjection != null && encoder.captureThread.isAlive());
        // Once capture starts, the app moves its task to the back.
        assertTrue(shadowOf(car.activity).isTaskMovedToBack());

        // The car names its Bluetooth address and opens the video channel before capture: a new
        // grant lets media start and sends Bluetooth audio to that address.
        ShadowBluetoothEndpoint bluetooth = Shadow.extract(car.session.bluetoothChannel.endpoint);
        // The car names an address and opens both channels before the new capture request, so the
        // grant that follows also starts media and audio.
        bluetooth.callbacks().discoverBluetoothService("11:22:33:44:55:66", 3);
        bluetooth.callbacks().onChannelOpened();
        carVideo.onChannelOpened();
        settle();
        answerCapturePermission(Activity.RESULT_OK, new CaptureGrant().answer());
        // The first byte of the media start message reaching the car is 1.
        assertEquals(1, car.awaitMessage(GalReceiver.MSG_MEDIA_START).get());
        assertEquals("11:22:33:44:55:66", car.mainController.audioController.device.getAddress());

        // A refusal brings no data: the projection is dropped and the car is reset.
        carVideo.onChannelOpened();
        settle();
        // A refusal returns RESULT_CANCELED with no data.
        answerCapturePermission(Activity.RESULT_CANCELED, null);
        assertNull(encoder.mediaProjection);
        // The reset reaches the car as a bye-bye request whose first int is 7.
        assertEquals(7, car.awaitMessage(GalReceiver.MSG_BYEBYE_REQUEST).getInt());
    }

    @Test
    public void anEncoderThatFailsIsLoggedAndCaptureDoesNotStart() {
        // The car answers a start before any config set the encoder's format.
        carVideo.startResponseCallback(true);
        AttachedCar.idle();
        // No format was set, so encoder set-up fails. The failure is logged, not thrown (tearDown
        // would catch a thread crash), and neither a capture request nor a capture thread follows.
        assertTrue(ShadowLog.getLogsForTag("BaseVideo").stream().anyMatch(log -> log.msg.startsWith("Encoder set-up failed")));
        assertNull(shadowOf(car.activity).getNextStartedActivityForResult());
        assertNull(encoder.captureThread);
    }

    private String stateText() {
        // Reads the status line that focus notices update.
        return ((TextView) car.activity.findViewById(R.id.state_tv)).getText().toString();
    }
}
