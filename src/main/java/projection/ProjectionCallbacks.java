package projection;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.car.autolink.module.protocal.eightthree.project.BluetoothCallbacks;
import com.car.autolink.module.protocal.eightthree.project.VideoSource;
import com.car.autolink.module.protocal.eightthree.project.VideoSourceCallbacks;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.prinono.autolink.R;
import com.prinono.autolink.activity.MainActivity;

import ui.q0_2;
import ui.r_2;
import ui.s1_2;
import ui.u1_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import k0.u_2;
import events.VideoStartedEvent;
import messages.BluetoothPairingResponse;
import messages.BluetoothPairingStatusNotification;
import messages.StatusNotification;
import messages.VideoFocusNotification;
import permission.PermissionCallback;
import stats.FrameRateStatsListener;

public final class ProjectionCallbacks implements BluetoothCallbacks, VideoSourceCallbacks, PermissionCallback, r_2, u_2, z0.f, FrameRateStatsListener {
    public final int target;
    public final Object target2;

    public ProjectionCallbacks(int target, Object target2) {
        this.target = target;
        this.target2 = target2;
    }

    @Override
    public boolean a(View view) {
        SwipeDismissBehavior behavior = (SwipeDismissBehavior) this.target2;
        boolean canDismiss = behavior.s(view);
        boolean rtl = false;
        if (canDismiss) {
            WeakHashMap viewMap = q0_2.a;
            if (view.getLayoutDirection() == 1) {
                rtl = true;
            }
            int direction = behavior.d;
            q0_2.j(view, direction == 0 && rtl || direction == 1 && !rtl ? -view.getWidth() : view.getWidth());
            view.setAlpha(0.0F);
            return true;
        }
        return false;
    }

    @Override
    public void onAuthenticationData(String authenticationData) {

    }

    public synchronized void onReset() {

    }

    @Override
    public void g() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public int onChannelOpened() {
        switch (this.target) {
            case 0:
                BluetoothChannel bluetoothChannel = (BluetoothChannel) this.target2;
                BluetoothPairingStatusNotification bluetoothPairingStatusNotification = new BluetoothPairingStatusNotification(bluetoothChannel.deviceName);
                bluetoothChannel.context.s(bluetoothPairingStatusNotification);
                return 0;
            default:
                VideoChannel videoChannel = (VideoChannel) this.target2;
                if (videoChannel.phase == 1) {
                    videoChannel.videoSource.sendSetup(3);
                } else {
                    StatusNotification videoStatusNotification = new StatusNotification(4);
                    videoChannel.context.s(videoStatusNotification);
                }
                return 0;
        }
    }

    @Override
    public void onPairingResponse(int status, boolean alreadyPaired) {
        if (status == 0) {
            BluetoothChannel bluetoothChannel = (BluetoothChannel) this.target2;
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = bluetoothChannel.executor;
            if (scheduledThreadPoolExecutor != null) {
                scheduledThreadPoolExecutor.shutdownNow();
                bluetoothChannel.executor = null;
            }
            BluetoothPairingResponse bluetoothPairingResponse = new BluetoothPairingResponse(bluetoothChannel.deviceName, alreadyPaired);
            bluetoothChannel.context.s(bluetoothPairingResponse);
        } else {
            a2.c_2.n0("ALBluetoothEndpoint").g("car's bluetooth is busy");
        }
    }

    @Override
    public void onPhoneBluetoothStatusInquire() {

    }


    @Override
    public int startResponseCallback(boolean status) {
        VideoChannel videoChannel = (VideoChannel) this.target2;
        l4.d_2.b().e(new VideoStartedEvent());
        videoChannel.sessionStarted = true;
        return 0;
    }

    @Override
    public int stopResponseCallback() {
        return 0;
    }

    @Override
    public int videoFocusNotifCallback(int videoFocusMode, boolean turnOnEvenAudioFocusLost) {
        VideoFocusNotification videoFocusNotification = new VideoFocusNotification(videoFocusMode, turnOnEvenAudioFocusLost);
        VideoChannel videoChannel = (VideoChannel) this.target2;
        videoChannel.context.s(videoFocusNotification);
        if (videoChannel.focusMode != videoFocusMode) {
            videoChannel.focusMode = videoFocusMode;
            if (videoFocusMode == 1) {
                if (videoChannel.channelId < 0) {
                    videoChannel.videoSource.sendVideoFocusRequestNotifi(0, 2, 5);
                } else {
                    int phase = videoChannel.phase;
                    if (phase == 0) {
                        videoChannel.videoSource.sendVideoFocusRequestNotifi(0, 2, 4);
                    } else if (phase == 2) {
                        videoChannel.videoSource.sendVideoFocusRequestNotifi(0, 2, 3);
                    } else {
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
        return 0;
    }

    @Override
    public void onPermissionResult(boolean hasPermission) {
        if (hasPermission) {
            String[] permissions = MainActivity.legacyPermissions;
            ((MainActivity) this.target2).startAccessoryMode();
        }
    }

    @Override
    public void showPermissionToast() {
        Toast.makeText((MainActivity) this.target2, R.string.permission_describe, 0).show();
    }

    @Override
    public int configCallback(int resolutionIndex, int maxUnack, int[] cfgResolutionIndex, int count) {
        VideoChannel videoChannel = (VideoChannel) this.target2;
        for (int i = 0; i < count; i++) {
            if (((VideoConfig) videoChannel.videoConfigs.get(cfgResolutionIndex[i])).type == 3) {
                videoChannel.channelId = cfgResolutionIndex[i];
                break;
            }
        }
        if (videoChannel.channelId < 0) {
            ArrayList configs = videoChannel.videoConfigs;
            for (int i2 = 0; i2 < configs.size(); i2++) {
                if (((VideoConfig) configs.get(i2)).type == 3) {
                    videoChannel.channelId = i2;
                    break;
                }
            }
        }
        ArrayList configs2 = videoChannel.videoConfigs;
        VideoConfig videoConfig = (VideoConfig) configs2.get(videoChannel.channelId);
        videoChannel.currentVideoConfig = videoConfig;
        videoChannel.landscape = videoConfig.width > videoConfig.height;
        if (videoChannel.channelId >= 0 && videoChannel.focusMode == 1) {
            if (resolutionIndex == 2) {
                VideoChannel.startVideoSession(videoChannel, videoChannel.landscape);
            } else {
                videoChannel.stopVideoSession();
            }
        }
        return 0;
    }

    @Override
    public u1_2 d(View view, u1_2 insets) {
        int index = 0;
        Object host = this.target2;
        switch (this.target) {
            case 4: {
                AppBarLayout appBarLayout = (AppBarLayout) host;
                WeakHashMap viewMap = q0_2.a;
                u1_2 newInsets;
                if (appBarLayout.getFitsSystemWindows()) {
                    newInsets = insets;
                } else {
                    newInsets = null;
                }
                if (!Objects.equals(appBarLayout.g_3, newInsets)) {
                    appBarLayout.g_3 = newInsets;
                    appBarLayout.setWillNotDraw(!(appBarLayout.u != null && appBarLayout.getTopInset() > 0));
                    appBarLayout.requestLayout();
                }
                return insets;
            }
            default: {
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) host;
                if (!Objects.equals(coordinatorLayout.n, insets)) {
                    coordinatorLayout.n = insets;
                    boolean hasTopInset = insets.d() > 0;
                    coordinatorLayout.o = hasTopInset;
                    coordinatorLayout.setWillNotDraw(!hasTopInset && coordinatorLayout.getBackground() == null);
                    s1_2 insetsImpl = insets.a;
                    if (!insetsImpl.m()) {
                        int childCount = coordinatorLayout.getChildCount();
                        for (; index < childCount; index++) {
                            View child = coordinatorLayout.getChildAt(index);
                            WeakHashMap viewMap = q0_2.a;
                            if (child.getFitsSystemWindows() && ((w.e_2) child.getLayoutParams()).a != null
                                    && insetsImpl.m()) {
                                break;
                            }
                        }
                    }
                    coordinatorLayout.requestLayout();
                }
                return insets;
            }
        }
    }

    public ProjectionCallbacks() {
        this.target = 8;
        System.currentTimeMillis();
        System.currentTimeMillis();
        HandlerThread handlerThread = new HandlerThread("ProjectionFrameRateStats");
        handlerThread.start();
        this.target2 = new Handler(handlerThread.getLooper());
    }


    @Override
    public int displayChangeCallback(int width, int height, boolean isLandscape, int density) {
        a2.b logBuilder = a2.c_2.n0("m");
        Object[] args = {width, height, isLandscape, density};
        a0.j_2 logger = logBuilder.c();
        if (3 >= ((a2.a_2) logger.b).a) {
            logger.M(String.format("displayChangeCallback width = %d, height = %d, isLandscape = %b, density = %d", args), 3);
        }
        VideoChannel videoChannel = (VideoChannel) this.target2;
        videoChannel.landscape = isLandscape;
        videoChannel.videoSource.sendDisplayAreaChangeResponse();
        return 0;
    }

    @Override
    public void e(int resultCode, Serializable data) {
        String str = "";
        switch (resultCode) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", str, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", str);
        }
        ((ProfileInstallReceiver) this.target2).setResultCode(resultCode);
    }

    @Override
    public boolean discoverBluetoothService(String deviceName, int rfcomm) {
        ((BluetoothChannel) this.target2).deviceName = deviceName;
        return true;
    }

    @Override
    public boolean discoverVideoConfigCallback(int videoConfigType, int density, int width, int height) {
        VideoConfig videoConfig = new VideoConfig();
        videoConfig.type = videoConfigType;
        videoConfig.density = density;
        videoConfig.width = width;
        videoConfig.height = height;
        ((VideoChannel) this.target2).videoConfigs.add(videoConfig);
        return videoConfig.type == 3;
    }

}
