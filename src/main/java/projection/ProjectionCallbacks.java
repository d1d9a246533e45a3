/*
 * One callback class serves several owners, chosen by kind and target. Kind 0 targets a
 * BluetoothChannel, kind 2 a VideoChannel, sendMessage a ProjectionSession, the permission
 * callbacks a MainActivity, and kind 8 a Handler on its own thread. Each callback casts target to
 * the type it needs, so a callback arriving on an instance with the wrong target fails the cast.
 * For video, discovered configs are collected first. configCallback then picks a type-3 config
 * and, under focus mode 1, starts or stops the session. The focus and start-response callbacks
 * keep VideoChannel's state in step.
 */
package projection;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.car.autolink.module.protocal.eightthree.project.BluetoothCallbacks;
import com.car.autolink.module.protocal.eightthree.project.VideoSource;
import com.car.autolink.module.protocal.eightthree.project.VideoSourceCallbacks;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.prinono.autolink.R;
import com.prinono.autolink.activity.MainActivity;


import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import config.VideoConfig;
import events.VideoStartedEvent;
import nodes.CountedLeaf;
import nodes.FlaggedLeaf;
import nodes.Node;
import nodes.StatusLeaf;
import nodes.TextLeaf;
import org.greenrobot.eventbus.EventBus;
import permissions.PermissionCallback;
import stats.FrameRateStatsListener;

public final class ProjectionCallbacks implements BluetoothCallbacks, VideoSourceCallbacks, PermissionCallback, FrameRateStatsListener {
    /**
     * Selects the branch in onChannelOpened: 0 means the Bluetooth channel, and any other value
     * means the video channel.
     */
    public final int kind;
    /**
     * The owner the callbacks act on; its runtime type must match what the called callback casts
     * it to.
     */
    public final Object target;

    public ProjectionCallbacks(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }


    @Override
    public void onAuthenticationData(String authenticationData) {

    }

    public synchronized void onReset() {

    }


    @Override
    public int onChannelOpened() {
        switch (this.kind) {
            case 0:
                BluetoothChannel bluetoothChannel = (BluetoothChannel) this.target;
                // deviceName is the one stored by discoverBluetoothService, or null if no
                // discovery came first.
                TextLeaf bluetoothPairingStatusNotification = new TextLeaf(bluetoothChannel.deviceName);
                bluetoothChannel.router.report(bluetoothPairingStatusNotification);
                return 0;
            default:
                VideoChannel videoChannel = (VideoChannel) this.target;
                // Only phase 1 asks the car for setup; any other phase only reports a status leaf
                // to the router.
                if (videoChannel.phase == 1) {
                    videoChannel.videoSource.sendSetup(3);
                } else {
                    StatusLeaf videoStatusNotification = new StatusLeaf(4);
                    videoChannel.router.report(videoStatusNotification);
                }
                return 0;
        }
    }

    @Override
    public void onPairingResponse(int status, boolean alreadyPaired) {
        // Only status 0 ends the repeating pairing requests. Any other status leaves them running,
        // so the car is asked again after PAIRING_PERIOD_S seconds.
        if (status == 0) {
            BluetoothChannel bluetoothChannel = (BluetoothChannel) this.target;
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = bluetoothChannel.executor;
            if (scheduledThreadPoolExecutor != null) {
                scheduledThreadPoolExecutor.shutdownNow();
                bluetoothChannel.executor = null;
            }
            FlaggedLeaf bluetoothPairingResponse = new FlaggedLeaf(bluetoothChannel.deviceName, alreadyPaired);
            bluetoothChannel.router.report(bluetoothPairingResponse);
        } else {
            logging.Logger.tag("ALBluetoothEndpoint").w("car's bluetooth is busy");
        }
    }

    @Override
    public void onPhoneBluetoothStatusInquire() {

    }


    @Override
    public int startResponseCallback(boolean status) {
        VideoChannel videoChannel = (VideoChannel) this.target;
        // The car's confirmation marks the session started. startVideoSession sets the same state
        // at once when no start response is expected.
        EventBus.getDefault().post(new VideoStartedEvent());
        videoChannel.sessionStarted = true;
        return 0;
    }

    @Override
    public int stopResponseCallback() {
        return 0;
    }

    @Override
    public int videoFocusNotifCallback(int videoFocusMode, boolean turnOnEvenAudioFocusLost) {
        // The notification is reported on every call, even when the mode is unchanged.
        CountedLeaf videoFocusNotification = new CountedLeaf(videoFocusMode, turnOnEvenAudioFocusLost);
        VideoChannel videoChannel = (VideoChannel) this.target;
        videoChannel.router.report(videoFocusNotification);
        // Only a change of mode acts, so mode 1 arriving twice triggers a start at most once.
        if (videoChannel.focusMode != videoFocusMode) {
            videoChannel.focusMode = videoFocusMode;
            if (videoFocusMode == 1) {
                // With no projection config chosen yet, the car is sent a focus request instead of
                // a start.
                if (videoChannel.channelId < 0) {
                    videoChannel.videoSource.sendVideoFocusRequestNotifi(0, 2, 5);
                } else {
                    int phase = videoChannel.phase;
                    if (phase == 0) {
                        videoChannel.videoSource.sendVideoFocusRequestNotifi(0, 2, 4);
                    } else if (phase == 2) {
                        videoChannel.videoSource.sendVideoFocusRequestNotifi(0, 2, 3);
                    } else {
                        // Only phase 1 starts video here, in the orientation last recorded.
                        VideoChannel.startVideoSession(videoChannel, videoChannel.landscape);
                    }
                }
            } else if (videoChannel.sessionStarted) {
                videoChannel.stopVideoSession();
            }
        }
        return 0;
    }

    @Override
    public int ackCallback(int type, int size) {
        // Acks are answered with 0 and otherwise ignored.
        return 0;
    }

    @Override
    public void onResult(boolean hasPermission) {
        // Only a grant acts, by starting accessory mode on the activity.
        if (hasPermission) {
            ((MainActivity) this.target).startAccessoryMode();
        }
    }

    @Override
    public void onDenied() {
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText((MainActivity) this.target, R.string.permission_describe, 0).show();
    }

    @Override
    public int configCallback(int resolutionIndex, int maxUnack, int[] cfgResolutionIndex, int count) {
        VideoChannel videoChannel = (VideoChannel) this.target;
        // First looks for a type-3 config among the indexes the car lists, taking the first match.
        // Each index must be within videoConfigs or get throws. For example, indexes {0, 2}, where
        // only videoConfigs[2] is type 3, set channelId to 2.
        for (int i = 0; i < count; i++) {
            if (((VideoConfig) videoChannel.videoConfigs.get(cfgResolutionIndex[i])).type == 3) {
                videoChannel.channelId = cfgResolutionIndex[i];
                break;
            }
        }
        // Otherwise falls back to the first type-3 config discovered overall. A channelId kept
        // from an earlier call also skips this fallback.
        if (videoChannel.channelId < 0) {
            ArrayList configs = videoChannel.videoConfigs;
            for (int i = 0; i < configs.size(); i++) {
                if (((VideoConfig) configs.get(i)).type == 3) {
                    videoChannel.channelId = i;
                    break;
                }
            }
        }
        // A car that offers no projection config (type 3) starts nothing.
        if (videoChannel.channelId < 0) {
            return 0;
        }
        ArrayList configs2 = videoChannel.videoConfigs;
        VideoConfig videoConfig = (VideoConfig) configs2.get(videoChannel.channelId);
        videoChannel.currentVideoConfig = videoConfig;
        // Orientation follows the config's shape: 1280x720 is landscape, while 720x1280 or a
        // square config is not.
        videoChannel.landscape = videoConfig.width > videoConfig.height;
        if (videoChannel.channelId >= 0 && videoChannel.focusMode == 1) {
            // With focus already in mode 1, resolutionIndex 2 starts the session and any other
            // value stops it.
            if (resolutionIndex == 2) {
                VideoChannel.startVideoSession(videoChannel, videoChannel.landscape);
            } else {
                videoChannel.stopVideoSession();
            }
        }
        return 0;
    }


    /**
     * Kind 8, for frame-rate stats, whose target is a Handler on a newly started HandlerThread.
     */
    public ProjectionCallbacks() {
        this.kind = 8;
        HandlerThread handlerThread = new HandlerThread("ProjectionFrameRateStats");
        handlerThread.start();
        this.target = new Handler(handlerThread.getLooper());
    }


    @Override
    public int displayChangeCallback(int width, int height, boolean isLandscape, int density) {
        app.log.TagLogger logBuilder = logging.Logger.tag("m");
        Object[] args = {width, height, isLandscape, density};
        app.log.LevelLogger logger = logBuilder.createLogger();
        // Formats the message only when level 3 passes the logger's threshold, so the
        // String.format cost is skipped otherwise.
        if (3 >= logger.settings.level) {
            logger.print(String.format("displayChangeCallback width = %d, height = %d, isLandscape = %b, density = %d", args), 3);
        }
        VideoChannel videoChannel = (VideoChannel) this.target;
        // Only the orientation is kept. Width, height and density are only logged, and the car
        // gets a response straight away.
        videoChannel.landscape = isLandscape;
        videoChannel.videoSource.sendDisplayAreaChangeResponse();
        return 0;
    }


    @Override
    public boolean discoverBluetoothService(String deviceName, int rfcomm) {
        ((BluetoothChannel) this.target).deviceName = deviceName;
        // Always accepts the service after storing its device name, which onChannelOpened and
        // onPairingResponse later report; rfcomm is unused.
        return true;
    }

    @Override
    public boolean discoverVideoConfigCallback(int videoConfigType, int density, int width, int height) {
        // Configs are appended in discovery order, so a config's list index is the index
        // configCallback later works with.
        VideoConfig videoConfig = new VideoConfig();
        videoConfig.type = videoConfigType;
        videoConfig.density = density;
        videoConfig.width = width;
        videoConfig.height = height;
        ((VideoChannel) this.target).videoConfigs.add(videoConfig);
        // Returns true only for type 3, the type configCallback chooses.
        return videoConfig.type == 3;
    }

    /**
     * Kind 1, the session router's end: a message to the car goes to the session's receiver, and is
     * dropped once release has let the receiver go.
     */
    public void sendMessage(Node message) {
        ProjectionSession session = (ProjectionSession) this.target;
        if (session.gal != null) {
            ProjectionSession.dispatchMessage(session, message);
        }
    }

}
