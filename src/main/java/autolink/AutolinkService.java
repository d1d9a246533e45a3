/*
 * Coordinates a screen-projection link: it holds the Bluetooth audio part, the screen-capture
 * video encoder and the protocol session, and drives them from EventBus events. The constructor
 * registers on the bus, records the display size and rotation and starts an orientation watcher.
 * Orientation and size changes go to the session's dispatcher, while ProtocolBridge objects made
 * here carry audio and video output back into the same session. Video events must come in order: a
 * config event builds the MediaFormat, a start event creates and starts the encoder from it, and a
 * stop event only halts capture. release() must be the last call, since it leaves the bus and
 * nulls the parts it shuts down.
 */
package autolink;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.projection.MediaProjectionConfig;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import dispatch.Holder;
import dispatch.Router;

import app.usb.UsbAccessoryTransport;

import audio.BluetoothAudio;
import audio.ReceiverRegistration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import config.VideoConfig;

import events.DisconnectedEvent;
import events.ProjectionPermissionEvent;
import events.ScreenResolutionEvent;
import events.VideoConfigEvent;
import events.VideoFocusEvent;

import input.InputController;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import nodes.PairNode;
import nodes.RangeNode;

import projection.ProjectionSession;

import protocol.ProtocolClient;


import projection2.ProjectionCodecCallback;
import projection2.ProjectionRenderer;

public final class AutolinkService {
    public BluetoothAudio audioController;
    public final Context context;
    public InputController inputController;
    /**
     * Starts null; every method here that reads it also checks its inner session first, so events
     * that arrive without a session are ignored.
     */
    public ProtocolClient protocolSession = null;
    /**
     * Display size in portrait terms, read once in the constructor and never refreshed.
     */
    public int screenHeight;
    public int screenWidth;
    /**
     * Pending timeout, cancelled when a video-focus event arrives; it is null-checked there.
     */
    public ScheduledFuture timeoutFuture;
    public ProjectionRenderer videoController;
    /**
     * Last configuration orientation and display rotation seen; onOrientationChange compares
     * against them so unchanged values post nothing.
     */
    public int lastOrientation = 0;
    public int rotation = 0;
    public OrientationWatcher orientationListener;
    public String deviceModel;
    /**
     * Two-thread scheduler made in the constructor and stopped with shutdownNow in release().
     */
    public ScheduledThreadPoolExecutor executor = null;
    public UsbAccessoryTransport connection;
    public int sessionType;
    public int connectMode;

    public AutolinkService(Context context) {
        this.screenWidth = 0;
        this.screenHeight = 0;
        this.deviceModel = null;
        EventBus.getDefault().register(this);
        this.context = context;
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(2);
        this.executor = scheduledThreadPoolExecutor;
        OrientationWatcher orientationWatcher = new OrientationWatcher(this, context.getApplicationContext());
        this.orientationListener = orientationWatcher;
        // OrientationEventListener gives no callbacks without a usable sensor, so the watcher is
        // only enabled when it can detect orientation.
        if (orientationWatcher.canDetectOrientation()) {
            this.orientationListener.enable();
        }
        final WindowManager windowManager = (WindowManager) context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics give the full display size, system bars included.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int orientation = context.getResources().getConfiguration().orientation;
        this.lastOrientation = orientation;
        this.rotation = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRotation();
        // 2 is Configuration.ORIENTATION_LANDSCAPE; the metrics then report the long side as
        // width, so the pair is swapped to keep the portrait size, e.g. a 2400x1080 landscape
        // reading is stored as width 1080, height 2400.
        if (orientation == 2) {
            this.screenWidth = displayMetrics.heightPixels;
            this.screenHeight = displayMetrics.widthPixels;
        } else {
            this.screenWidth = displayMetrics.widthPixels;
            this.screenHeight = displayMetrics.heightPixels;
        }
        this.deviceModel = Build.MODEL;
        // force the pointer speed setting back to 0 when it differs
        int pointerSpeed = -1;
        try {
            pointerSpeed = Settings.System.getInt(context.getContentResolver(), "pointer_speed");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (pointerSpeed != 0) {
            // From API 23 writing system settings needs the user-granted access that canWrite
            // reports; without it the setting is left as it is. Older releases write directly.
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.System.canWrite(context.getApplicationContext())) {
                    try {
                        Settings.System.putInt(context.getContentResolver(), "pointer_speed", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Settings.System.putInt(context.getContentResolver(), "pointer_speed", 0);
            }
        }
    }

    /**
     * Tears down in a fixed order: bus first, so no handler runs on half-released parts, then
     * audio, video, protocol, the executor and the orientation watcher. Each part is null-checked,
     * so parts that never existed are skipped.
     */
    public final void release() {
        logging.Logger.tag("AutolinkControl").d("Release");
        EventBus.getDefault().unregister(this);
        BluetoothAudio audio = audioController;
        if (audio != null) {
            logging.Logger.tag("BaseAudio").d("Shutting down...");
            // The listener is dropped first so callbacks during shutdown no longer reach the
            // bridge.
            if (audio.listener != null) {
                audio.listener = null;
            }
            ReceiverRegistration audioCtrl = audio.receiverRegistration;
            Context context = audioCtrl.context;
            audioCtrl.getClass();
            try {
                // unregisterReceiver throws if the receiver is not registered; the exception is
                // printed so the rest of the teardown still runs.
                context.unregisterReceiver(audioCtrl.receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            logging.Logger.tag("BaseAudio").d("Shutdown completed.");
            this.audioController = null;
        }

        ProjectionRenderer video = this.videoController;
        if (video != null) {
            logging.Logger.tag("BaseVideo").d("Shutting down...");
            if (video.outputListener != null) {
                video.outputListener = null;
            }

            // Capture stops before the virtual display and projection it uses are released.
            video.stopCapture();
            if (video.virtualDisplay != null) {
                video.virtualDisplay.release();
                video.virtualDisplay = null;
            }

            if (video.mediaProjection != null) {
                // The callback is unregistered before stop(), so the projection's stop callback
                // does not reach the renderer during teardown.
                video.mediaProjection.unregisterCallback(video.projectionCallback);
                video.mediaProjection.stop();
                video.mediaProjection = null;
            }

            if (video.captureThread != null) {
                if (video.captureThread.isAlive()) {
                    // Only a running thread is interrupted; the reference is cleared either way.
                    video.captureThread.interrupt();
                }

                video.captureThread = null;
            }

            // handler is not null-checked, so it must always exist for a started encoder.
            video.handler.getLooper().quit();
            // The encoder's frame-rate statistics thread ends with it.
            ((android.os.Handler) video.projectionCallbacks.target).getLooper().quit();
            logging.Logger.tag("BaseVideo").d("Shutdown completed.");
            this.videoController = null;
        }

        ProtocolClient session = this.protocolSession;
        if (session != null) {
            logging.Logger.tag("BaseProtocol").d("Shutting down...");
            if (session.bridge != null) {
                session.bridge = null;
            }

            if (session.session != null) {
                // The link is stopped first, before the dispatcher's handlers and threads are
                // dismantled and gal itself is destroyed.
                session.session.gal.stop();
                ProjectionSession projection = session.session;
                Router dispatcher = projection.dispatcher;
                Router protocolListener = (Router) dispatcher.first;
                if ((Handler)protocolListener.first != null) {
                    ((Handler)protocolListener.first).removeCallbacksAndMessages(null);
                    protocolListener.first = null;
                }

                // The dispatcher's threads end with the session.
                ((android.os.HandlerThread) protocolListener.third).quit();
                protocolListener.third = null;
                protocolListener.fourth = null;
                protocolListener.second = null;
                ((Holder)dispatcher.second).sender = null;
                Router bluetoothController = (Router) dispatcher.third;
                if ((Handler)bluetoothController.second != null) {
                    ((Handler)bluetoothController.second).removeCallbacksAndMessages(null);
                    bluetoothController.second = null;
                }

                ((android.os.HandlerThread) bluetoothController.third).quit();
                bluetoothController.third = null;
                bluetoothController.fourth = null;
                bluetoothController.first = null;
                projection.gal.destroy();
                projection.gal = null;
                projection.dispatcher = null;
                // Ends the pairing retries, which would otherwise outlive the link.
                projection.bluetoothChannel.destroy();
                projection.bluetoothChannel = null;
                projection.videoChannel = null;
                projection.vendorChannel = null;
                projection.inputChannel = null;
                session.session = null;
            }

            logging.Logger.tag("BaseProtocol").d("Shutdown completed.");
            this.protocolSession = null;
        }

        if (this.executor != null) {
            // shutdownNow interrupts running tasks and discards queued ones, unlike shutdown().
            this.executor.shutdownNow();
            this.executor = null;
        }

        if (this.orientationListener != null) {
            // Stops sensor callbacks, so OrientationWatcher no longer calls into this service.
            this.orientationListener.disable();
            this.orientationListener = null;
        }
    }

    /**
     * Posts an update only when a session exists and the orientation or rotation differs from the
     * stored value. The stored values are updated in every case, so a change seen while no session
     * exists is not re-sent later.
     */
    public final void onOrientationChange(int newOrientation, int newRotation) {
        int surfaceRotation;
        if (this.protocolSession != null) {
            if (newOrientation != this.lastOrientation || this.rotation != newRotation) {
                ProjectionSession session = this.protocolSession.session;
                if (session != null) {
                    // The session keeps the latest values in videoFocusMode and phase, and the
                    // same pair is posted through the dispatcher as a PairNode.
                    session.videoFocusMode = newOrientation;
                    // map the display rotation to the value sent over the protocol
                    if (newRotation != 1) {
                        if (newRotation != 2) {
                            if (newRotation != 3) {
                                surfaceRotation = 1;
                            } else {
                                surfaceRotation = 4;
                            }
                        } else {
                            surfaceRotation = 3;
                        }
                    } else {
                        surfaceRotation = 2;
                    }
                    session.phase = surfaceRotation;
                    PairNode localObject = new PairNode(newOrientation, surfaceRotation);
                    session.dispatcher.post(localObject);
                }
            }
        }
        this.lastOrientation = newOrientation;
        this.rotation = newRotation;
    }

    /**
     * Forwards mode and value as a RangeNode when a session exists. On API 35 and up, mode 2 also
     * posts a DisconnectedEvent, even when there is no session.
     */
    public final void onSizeChange(int mode, int value) {
        if (this.protocolSession != null) {
            ProjectionSession projection = this.protocolSession.session;
            if (projection != null) {
                RangeNode resolutionEvent = new RangeNode(mode, value);
                projection.dispatcher.post(resolutionEvent);
            }
        }
        if (Build.VERSION.SDK_INT >= 35) {
            if (mode == 2) {
                EventBus.getDefault().post(new DisconnectedEvent());
            }
        }
    }

    /**
     * Bonds with the address in the event; audioController must be set. 12 and 10 are
     * BluetoothDevice.BOND_BONDED and BOND_NONE: a bonded device goes straight to onDeviceBonded,
     * an unbonded one starts createBond, and a bond in progress is left alone. Nothing happens
     * unless checkPermission passes.
     */
    @Subscribe
    public void onALBluetoothPairingEvent(events.BluetoothPairingEvent event) {
        logging.Logger.tag("AutolinkControl").d("onALBluetoothPairingEvent");
        BluetoothAudio audio = this.audioController;
        String address = event.address;
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            BluetoothAdapter adapter = audio.adapter;
            audio.device = adapter.getRemoteDevice(address);
            if (audio.checkPermission()) {
                int state = audio.device.getBondState();
                if (state == 12) {
                    audio.onDeviceBonded(audio.device);
                } else if (state == 10) {
                    BluetoothDevice device = audio.device;
                    if (!device.createBond()) {
                        logging.Logger.tag("BtAudioAdapter").w("Error while pairing with device");
                    }
                }
            }
        } else {
            logging.Logger.tag("BtAudioAdapter").d("valid bt mAddress:" + address);
        }
    }

    /**
     * Installs a new ProtocolBridge as the audio listener and records the event's device when its
     * address is valid; an invalid address leaves audio.device at its earlier value. With the
     * adapter on, the device goes to onAdapterReady; otherwise the adapter is switched on, and if
     * enable() returns false a BluetoothPermissionEvent is posted. If checkPermission fails,
     * nothing more is done.
     */
    @Subscribe
    public void onOpenBtEvent(events.OpenBtEvent event) {
        logging.Logger.tag("AutolinkControl").d("onOpenBtEvent");
        BluetoothAudio audio = this.audioController;
        ProtocolBridge bridge = new ProtocolBridge(this);
        // getClass() throws NullPointerException when audioController is null, so a renderer-less
        // call fails here.
        audio.getClass();
        logging.Logger.tag("BaseAudio").d("Starting...");
        audio.listener = bridge;
        if (!BluetoothAdapter.checkBluetoothAddress(event.address)) {
            logging.Logger.tag("BtAudioAdapter").e("invalid address:" + event.address);
        } else {
            audio.device = audio.adapter.getRemoteDevice(event.address);
        }

        BluetoothAdapter adapter = audio.adapter;
        boolean result;
        if (adapter.isEnabled()) {
            audio.onAdapterReady(audio.device);
        } else {
            if (audio.checkPermission()) {
                result = adapter.enable();
                if (!result) {
                    audio.listener.getClass();
                    logging.Logger.tag("AutolinkControl").d("requestBtPermission: ");
                    EventBus.getDefault().post(new events.BluetoothPermissionEvent());
                }
            }
        }
        logging.Logger.tag("BaseAudio").d("Start sequence finished.");
    }

    /**
     * Ignored until a renderer exists. From API 34 the capture intent carries a config for the
     * default display; earlier releases use the plain intent. The intent is handed on in a
     * ProjectionPermissionEvent rather than launched here.
     */
    @Subscribe
    public void onProjectionRequestEvent(events.ProjectionRequestEvent event) {
        logging.Logger.tag("AutolinkControl").d("onProjectionPermissionEvent");
        if (this.videoController == null) {
            return;
        }
        logging.Logger.tag("AutolinkControl").d("requestProjectionPermission: ");
        ProjectionRenderer video = this.videoController;
        Intent dataIntent;
        if (Build.VERSION.SDK_INT >= 34) {
            dataIntent = video.projectionManager.createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay());
        } else {
            dataIntent = video.projectionManager.createScreenCaptureIntent();
        }

        ProjectionPermissionEvent permissionEvent = new ProjectionPermissionEvent(dataIntent, false);
        EventBus.getDefault().post(permissionEvent);
    }

    /**
     * Sends the portrait size taken at construction, not a fresh reading, and sends nothing
     * without a session; it uses send where orientation and size changes use post.
     */
    @Subscribe
    public void onScreenResolutionEvent(ScreenResolutionEvent event) {
        logging.Logger.tag("AutolinkControl").d("onScreenResolutionEvent");
        int width = this.screenWidth;
        int height = this.screenHeight;
        if (this.protocolSession == null) {
            return;
        }
        ProtocolClient session = this.protocolSession;
        if (session.session == null) {
            return;
        }
        nodes.TripleNode resolutionEvent = new nodes.TripleNode(width, height, false);
        session.session.dispatcher.send(resolutionEvent);
    }

    /**
     * Needs a renderer and a prior config event. The bridge becomes the output listener before the
     * encoder is created and started.
     */
    @Subscribe
    public void onStartEncodeEvent(events.VideoStartedEvent event) {
        logging.Logger.tag("AutolinkControl").d("onStartEncodeEvent");
        ProjectionRenderer video = this.videoController;
        ProtocolBridge bridge = new ProtocolBridge(this);
        video.getClass();
        logging.Logger.tag("BaseVideo").d("Starting...");
        video.outputListener = bridge;

        try {
            MediaCodec mediaCodec;
            // A format must have been set by a prior config event; without a working encoder the
            // failure is logged and capture does not start.
            video.mediaCodec = mediaCodec = MediaCodec.createEncoderByType(video.mimeType);
            ProjectionCodecCallback callback = new ProjectionCodecCallback(video);
            // The callback is set before configure, as MediaCodec needs for callback mode.
            mediaCodec.setCallback(callback);
            // Flag 1 is MediaCodec.CONFIGURE_FLAG_ENCODE; no output surface or crypto is passed.
            video.mediaCodec.configure(video.format, null, null, 1);
            // MediaCodec allows the input surface to be created only between configure and start.
            video.encoderSurface = video.mediaCodec.createInputSurface();
            video.mediaCodec.start();
        } catch (Exception e) {
            logging.Logger.tag("BaseVideo").e("Encoder set-up failed: " + e);
            return;
        }

        // Capture starts only after the encoder and its surface exist; on failure the method has
        // already returned.
        video.startCapture();
        logging.Logger.tag("BaseVideo").d("Start sequence finished.");
    }

    /**
     * Calls only stopCapture, whereas release() also frees the virtual display, projection and
     * threads.
     */
    @Subscribe
    public void onStopEncodeEvent(events.VideoStoppedEvent event) {
        logging.Logger.tag("AutolinkControl").d("onStopEncodeEvent");
        ProjectionRenderer video = this.videoController;
        video.getClass();
        logging.Logger.tag("BaseVideo").d("Stopping...");
        video.stopCapture();
        logging.Logger.tag("BaseVideo").d("Stop finished.");
    }

    /**
     * Builds the encoder format from the event and fits it to what the device can encode;
     * onStartEncodeEvent uses the result. If no encoder fits, the size falls back to 1280x720 for
     * a wider-than-tall request and to 720x1280 otherwise, and the event's config is overwritten
     * with it. E.g. an unsupported 1920x1080 becomes 1280x720, and an unsupported 1080x1080
     * becomes 720x1280.
     */
    @Subscribe
    public void onVideoConfigEvent(VideoConfigEvent event) {
        logging.Logger.tag("AutolinkControl").d("onVideoConfigEvent");
        ProjectionRenderer video = this.videoController;
        VideoConfig config = event.config;
        video.getClass();
        video.frameRate = config.frameRate;
        // Codec value 5 selects MPEG-4 Part 2; any other value selects H.264.
        if (config.codec == 5) {
            video.mimeType = "video/mp4v-es";
        } else {
            video.mimeType = "video/avc";
        }

        video.format = new MediaFormat();
        video.format.setString("mime", video.mimeType);
        video.format.setInteger("width", config.width);
        video.format.setInteger("height", config.height);
        video.format.setInteger("color-format", 2130708361);
        // 4194304 is 4 x 1024 x 1024 bits per second, with a key frame every 3 seconds.
        video.format.setInteger("bitrate", 4194304);
        video.format.setInteger("frame-rate", video.frameRate);
        video.format.setInteger("i-frame-interval", 3);
        if (Build.VERSION.SDK_INT >= 33) {
            video.format.setInteger("profile", 8);
            video.format.setInteger("level", 4096);
        }

        // MediaCodecList(0) lists the regular codecs. The query uses the requested size together
        // with profile and level, so a profile or level mismatch also triggers the size fallback.
        if ((new MediaCodecList(0)).findEncoderForFormat(video.format) == null) {
            logging.Logger.tag("ProjectionRenderer").w("platform video config not support:" + video.format);
            if (config.width > config.height) {
                video.width = 1280;
                video.height = 720;
            } else {
                video.width = 720;
                video.height = 1280;
            }

            config.width = video.width;
            config.height = video.height;
        } else {
            video.width = config.width;
            video.height = config.height;
        }

        // Set again because after a fallback the format still holds the requested size.
        video.format.setInteger("width", video.width);
        video.format.setInteger("height", video.height);
        logging.Logger.tag("ProjectionRenderer").d("best config:" + video.format);
    }

    /**
     * Cancels with interruption allowed; the future stays referenced, and cancelling an already
     * finished one has no effect.
     */
    @Subscribe
    public void onVideoFocusEvent(VideoFocusEvent event) {
        logging.Logger.tag("AutolinkControl").d("onVideoFocusEvent");
        if (this.timeoutFuture != null) {
            this.timeoutFuture.cancel(true);
        }
    }
}
