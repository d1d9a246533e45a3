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

import androidx.emoji2.text.o_2;
import androidx.emoji2.text.x_2;

import audio.BluetoothAudio;

import bus.EventHandler;

import config.VideoConfig;

import events.DisconnectEvent;
import events.ProjectionPermissionEvent;
import events.ScreenResolutionEvent;
import events.VideoConfigEvent;
import events.VideoFocusEvent;

import input.InputController;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import messages.OrientationMessage;
import messages.SizeChangeMessage;

import projection.ProjectionSession;

import protocol.ProtocolClient;

import support.StateReceiver;

import video.EncoderCallback;
import video.ScreenEncoder;

/**
 * Owns the audio, video and protocol parts of one link; registers on the event bus when built and
 * must be released to unregister and stop threads.
 */
public final class AutolinkService {
    public BluetoothAudio audioController;
    public final Context context;
    public InputController inputController;
    public ProtocolClient protocolSession = null;
    public int screenHeight;
    public int screenWidth;
    public ScheduledFuture timeoutFuture;
    public ScreenEncoder videoController;
    public int lastOrientation = 0;
    public int rotation = 0;
    public OrientationWatcher orientationListener;
    public String deviceModel;
    public ScheduledThreadPoolExecutor executor = null;

    public AutolinkService(Context context) {
        this.screenWidth = 0;
        this.screenHeight = 0;
        this.deviceModel = null;
        bus.EventHub.getDefault().register(this);
        this.context = context;
        // Two worker threads for scheduled work such as timeouts.
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(2);
        this.executor = scheduledThreadPoolExecutor;
        OrientationWatcher orientationWatcher = new OrientationWatcher(this, context.getApplicationContext());
        this.orientationListener = orientationWatcher;
        // Listener is enabled only when the device can detect orientation.
        if (orientationWatcher.canDetectOrientation()) {
            this.orientationListener.enable();
        }
        final WindowManager windowManager = (WindowManager) context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int orientation = context.getResources().getConfiguration().orientation;
        this.lastOrientation = orientation;
        this.rotation = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRotation();
        // Width and height are stored in portrait order; in landscape, orientation 2, real metrics
        // are swapped back. E.g. 2400x1080 landscape gives width 1080, height 2400.
        if (orientation == 2) {
            this.screenWidth = displayMetrics.heightPixels;
            this.screenHeight = displayMetrics.widthPixels;
        } else {
            this.screenWidth = displayMetrics.widthPixels;
            this.screenHeight = displayMetrics.heightPixels;
        }
        this.deviceModel = Build.MODEL;
        // force the pointer speed setting back to 0 when it differs
        int i2 = -1;
        // A missing setting leaves -1, which is treated as differing from 0.
        try {
            i2 = Settings.System.getInt(context.getContentResolver(), "pointer_speed");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (i2 != 0) {
            // From API 23 writing system settings needs the write permission, so the write is
            // skipped without it.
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
     * Teardown order: unregister first so no new events arrive, then audio, video, protocol,
     * executor and orientation listener.
     */
    public final void release() {
        logging.Logger.tag("AutolinkControl").d("Release");
        bus.EventHub.getDefault().unregister(this);
        BluetoothAudio audio = audioController;
        if (audio != null) {
            logging.Logger.tag("BaseAudio").d("Shutting down...");
            if (((ProtocolBridge) audio.listener) != null) {
                audio.listener = null;
            }
            x_2 audioCtrl = (x_2) audio.receiverRegistration;
            Context context = (Context) audioCtrl.a;
            audioCtrl.getClass();
            try {
                // Unregistering a receiver that was never registered throws; this is caught so
                // release continues.
                context.unregisterReceiver((StateReceiver) audioCtrl.d);
            } catch (Exception e) {
                e.printStackTrace();
            }
            logging.Logger.tag("BaseAudio").d("Shutdown completed.");
            this.audioController = null;
        }

        ScreenEncoder video = this.videoController;
        if (video != null) {
            logging.Logger.tag("BaseVideo").d("Shutting down...");
            if (video.listener != null) {
                video.listener = null;
            }

            // Capture is stopped before the virtual display and projection it feeds are released.
            video.stopCapture();
            if (video.virtualDisplay != null) {
                video.virtualDisplay.release();
                video.virtualDisplay = null;
            }

            if (video.projection != null) {
                // Unregistering the callback before stop keeps the stop from calling back into
                // this object.
                video.projection.unregisterCallback(video.projectionCallback);
                video.projection.stop();
                video.projection = null;
            }

            if (video.captureThread != null) {
                if ((Handler)video.captureThread.handler != null) {
                    ((Handler)video.captureThread.handler).getLooper().quit();
                }

                video.captureThread = null;
            }

            // workHandler is not null-checked, so it must always exist for a started encoder.
            video.workHandler.getLooper().quit();
            logging.Logger.tag("BaseVideo").d("Shutdown completed.");
            this.videoController = null;
        }

        ProtocolClient session = this.protocolSession;
        if (session != null) {
            logging.Logger.tag("BaseProtocol").d("Shutting down...");
            if ((ProtocolBridge)session.listener != null) {
                session.listener = null;
            }

            if (session.session != null) {
                // The gal object is stopped before handlers are cleared and destroyed last, after
                // its dispatcher parts are dropped.
                session.session.gal.stop();
                ProjectionSession projection = session.session;
                x_2 dispatcher = projection.dispatcher;
                x_2 protocolListener = (x_2) dispatcher.a;
                if ((Handler)protocolListener.a != null) {
                    ((Handler)protocolListener.a).removeCallbacksAndMessages(null);
                    protocolListener.a = null;
                }

                protocolListener.c = null;
                protocolListener.d = null;
                protocolListener.b = null;
                ((o_2)dispatcher.b).b = null;
                x_2 bluetoothController = (x_2) dispatcher.c;
                if ((Handler)bluetoothController.b != null) {
                    ((Handler)bluetoothController.b).removeCallbacksAndMessages(null);
                    bluetoothController.b = null;
                }

                bluetoothController.c = null;
                bluetoothController.d = null;
                bluetoothController.a = null;
                projection.gal.destroy();
                projection.gal = null;
                projection.dispatcher = null;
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
            // shutdownNow also cancels a pending timeout task.
            this.executor.shutdownNow();
            this.executor = null;
        }

        if (this.orientationListener != null) {
            this.orientationListener.disable();
            this.orientationListener = null;
        }
    }

    public final void onOrientationChange(int newOrientation, int newRotation) {
        int surfaceRotation;
        if (this.protocolSession != null) {
            // Sends only on a real change, but the stored values update either way.
            if (newOrientation != this.lastOrientation || this.rotation != newRotation) {
                ProjectionSession session = this.protocolSession.session;
                if (session != null) {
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
                    OrientationMessage localObject = new OrientationMessage(newOrientation, surfaceRotation);
                    session.dispatcher.p(localObject);
                }
            }
        }
        this.lastOrientation = newOrientation;
        this.rotation = newRotation;
    }

    public final void onSizeChange(int mode, int value) {
        if (this.protocolSession != null) {
            ProjectionSession projection = this.protocolSession.session;
            if (projection != null) {
                SizeChangeMessage resolutionEvent = new SizeChangeMessage(mode, value);
                projection.dispatcher.p(resolutionEvent);
            }
        }
        // From API 35, mode 2 also ends the connection, after the message is sent.
        if (Build.VERSION.SDK_INT >= 35) {
            if (mode == 2) {
                bus.EventHub.getDefault().post(new DisconnectEvent());
            }
        }
    }

    @EventHandler
    public void onALBluetoothPairingEvent(events.BluetoothPairingEvent event) {
        logging.Logger.tag("AutolinkControl").d("onALBluetoothPairingEvent");
        BluetoothAudio audio = this.audioController;
        String address = event.address;
        // audioController is used without a null check, so this event needs an existing audio
        // part.
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            BluetoothAdapter adapter = (BluetoothAdapter)audio.adapter;
            audio.device = adapter.getRemoteDevice(address);
            if (audio.checkPermission()) {
                int state = ((BluetoothDevice)audio.device).getBondState();
                // 12 is bonded, 10 is not bonded; bonding in progress is left alone.
                if (state == 12) {
                    audio.onDeviceBonded((BluetoothDevice)audio.device);
                } else if (state == 10) {
                    BluetoothDevice device = (BluetoothDevice)audio.device;
                    if (!device.createBond()) {
                        logging.Logger.tag("BtAudioAdapter").w("Error while pairing with device");
                    }
                }
            }
        } else {
            // Reached when the address is not valid.
            logging.Logger.tag("BtAudioAdapter").d("valid bt mAddress:" + address);
        }
    }

    @EventHandler
    public void onOpenBtEvent(events.OpenBtEvent event) {
        logging.Logger.tag("AutolinkControl").d("onOpenBtEvent");
        BluetoothAudio audio = this.audioController;
        ProtocolBridge bridge = new ProtocolBridge(this);
        audio.getClass();
        logging.Logger.tag("BaseAudio").d("Starting...");
        // The bridge is attached before the adapter checks so later callbacks have a listener.
        audio.listener = bridge;
        if (!BluetoothAdapter.checkBluetoothAddress(event.address)) {
            logging.Logger.tag("BtAudioAdapter").e("invalid address:" + event.address);
        } else {
            audio.device = ((BluetoothAdapter)audio.adapter).getRemoteDevice(event.address);
        }

        BluetoothAdapter adapter = (BluetoothAdapter)audio.adapter;
        boolean result;
        if (adapter.isEnabled()) {
            // With an invalid address device may be the earlier value or null.
            audio.onAdapterReady((BluetoothDevice)audio.device);
        } else {
            if (audio.checkPermission()) {
                // If enabling fails, the user is asked for Bluetooth permission through the event
                // bus.
                result = adapter.enable();
                if (!result) {
                    ((ProtocolBridge)audio.listener).getClass();
                    logging.Logger.tag("AutolinkControl").d("requestBtPermission: ");
                    bus.EventHub.getDefault().post(new events.BtPermissionRequestEvent());
                }
            }
        }
        logging.Logger.tag("BaseAudio").d("Start sequence finished.");
    }

    @EventHandler
    public void onProjectionRequestEvent(events.ProjectionRequestEvent event) {
        logging.Logger.tag("AutolinkControl").d("onProjectionPermissionEvent");
        if (this.videoController == null) {
            return;
        }
        logging.Logger.tag("AutolinkControl").d("requestProjectionPermission: ");
        ScreenEncoder video = this.videoController;
        Intent dataIntent;
        // From API 34 the capture intent is limited to the default display.
        if (Build.VERSION.SDK_INT >= 34) {
            dataIntent = video.projectionManager.createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay());
        } else {
            dataIntent = video.projectionManager.createScreenCaptureIntent();
        }

        ProjectionPermissionEvent permissionEvent = new ProjectionPermissionEvent(dataIntent, false);
        bus.EventHub.getDefault().post(permissionEvent);
    }

    @EventHandler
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
        // Sends the portrait-ordered size measured at construction, not the current size.
        messages.ScreenResolutionMessage resolutionEvent = new messages.ScreenResolutionMessage(width, height, false);
        session.session.dispatcher.r(resolutionEvent);
    }

    @EventHandler
    public void onStartEncodeEvent(events.StartEncodeEvent event) {
        logging.Logger.tag("AutolinkControl").d("onStartEncodeEvent");
        ScreenEncoder video = this.videoController;
        ProtocolBridge bridge = new ProtocolBridge(this);
        video.getClass();
        logging.Logger.tag("BaseVideo").d("Starting...");
        video.listener = bridge;

        try {
            MediaCodec mediaCodec;
            // Encoder failures are silently ignored; capture starts anyway, so a format must have
            // been set by a prior config event.
            video.codec = mediaCodec = MediaCodec.createEncoderByType(video.mimeType);
            EncoderCallback callback = new EncoderCallback(video);
            mediaCodec.setCallback(callback);
            // Flag 1 configures the codec as an encoder; its input comes from the surface made
            // next.
            video.codec.configure(video.format, null, null, 1);
            video.inputSurface = video.codec.createInputSurface();
            video.codec.start();
        } catch (Exception e) {

        }

        video.startCapture();
        logging.Logger.tag("BaseVideo").d("Start sequence finished.");
    }

    @EventHandler
    public void onStopEncodeEvent(events.StopEncodeEvent event) {
        logging.Logger.tag("AutolinkControl").d("onStopEncodeEvent");
        ScreenEncoder video = this.videoController;
        video.getClass();
        logging.Logger.tag("BaseVideo").d("Stopping...");
        video.stopCapture();
        logging.Logger.tag("BaseVideo").d("Stop finished.");
    }

    @EventHandler
    public void onVideoConfigEvent(VideoConfigEvent event) {
        logging.Logger.tag("AutolinkControl").d("onVideoConfigEvent");
        ScreenEncoder video = this.videoController;
        VideoConfig config = event.config;
        video.getClass();
        video.frameRate = config.frameRate;
        // Codec value 5 selects MPEG-4; any other value uses H.264.
        if (config.codec == 5) {
            video.mimeType = "video/mp4v-es";
        } else {
            video.mimeType = "video/avc";
        }

        video.format = new MediaFormat();
        video.format.setString("mime", video.mimeType);
        video.format.setInteger("width", config.width);
        video.format.setInteger("height", config.height);
        // Color format for surface input, needed because frames come from createInputSurface.
        video.format.setInteger("color-format", 2130708361);
        // Fixed 4 MiB per second bitrate, keyframe every 3 seconds.
        video.format.setInteger("bitrate", 4194304);
        video.format.setInteger("frame-rate", video.frameRate);
        video.format.setInteger("i-frame-interval", 3);
        if (Build.VERSION.SDK_INT >= 33) {
            video.format.setInteger("profile", 8);
            video.format.setInteger("level", 4096);
        }

        // If no encoder accepts the format, falls back to 1280x720, or 720x1280 when height is not
        // below width, and writes that back into the config.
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

        video.format.setInteger("width", video.width);
        video.format.setInteger("height", video.height);
        logging.Logger.tag("ProjectionRenderer").d("best config:" + video.format);
    }

    @EventHandler
    public void onVideoFocusEvent(VideoFocusEvent event) {
        logging.Logger.tag("AutolinkControl").d("onVideoFocusEvent");
        if (this.timeoutFuture != null) {
            // A video focus event means the link is up, so the pending protocol timeout is
            // cancelled.
            this.timeoutFuture.cancel(true);
        }
    }
}
