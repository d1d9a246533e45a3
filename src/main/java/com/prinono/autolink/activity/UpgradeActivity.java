/*
 * Shows the progress of an upgrade that AutolinkService runs: a version check, a download, then a
 * transport step with its own progress bar, plus a button that asks the service to start the
 * download. onCreate builds the views and binds the service. On connection the activity registers
 * its callback and redraws the screen from the service's current state code. Callbacks never touch
 * views: each packs its event into a Message for UpgradeHandler, which calls a static dispatch
 * method that calls the matching show method. Ending events unregister the callback, unbind and
 * finish, and serviceBound records whether an unbind is still owed.
 */
package com.prinono.autolink.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinono.autolink.R;
import com.prinono.autolink.service.AutolinkService;

import java.lang.ref.WeakReference;

public class UpgradeActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Set true in onServiceConnected and false at each unbind, so the ending callbacks and
     * onDestroy unbind at most once between them.
     */
    public boolean serviceBound = false; // 服务连接标志
    /**
     * Null until onServiceConnected runs; the download button checks for that before use.
     */
    public AutolinkService.AutolinkBinder service; // Service绑定引用
    /**
     * Service Connection
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        // Registers the callback before reading the state, so events after this point reach the
        // handler.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d("UpgradeActivity", "onServiceConnected");
            serviceBound = true;
            service = (AutolinkService.AutolinkBinder) binder;
            service.registerCallback(callback);
            // Restore the UI to the service's current upgrade state
            int state = service.getState();
            // The service's state codes are not the handler's message codes: here 4 is download
            // start, while message 3 is. State 8 is only transport failure, and any code outside 1
            // to 8 falls to the connected screen.
            switch (state) {
                case 1:
                    dispatchVersionStart(UpgradeActivity.this);
                    break;
                case 2:
                    dispatchVersionResult(UpgradeActivity.this, true, service.getFileNum(), service.getFileSize());
                    break;
                case 3:
                    dispatchVersionResult(UpgradeActivity.this, false, 0, 0);
                    break;
                case 4:
                    dispatchDownloadStart(UpgradeActivity.this);
                    break;
                case 5:
                    dispatchDownloadResult(UpgradeActivity.this, true);
                    break;
                case 6:
                    dispatchDownloadResult(UpgradeActivity.this, false);
                    break;
                case 7:
                    dispatchTransportStart(UpgradeActivity.this);
                    break;
                case 8:
                    dispatchTransportResult(UpgradeActivity.this, false);
                    break;
                default:
                    dispatchConnectSuccess(UpgradeActivity.this);
                    break;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            finish();
        }
    };
    /**
     * 获取Android消息分发类
     */
    public Handler handler = new UpgradeHandler(this);

    /**
     * UI Handler
     */
    public static class UpgradeHandler extends Handler {
        /**
         * Weak so that a message still queued after the activity is destroyed does not keep it
         * alive; such a message is dropped when get() returns null.
         */
        public WeakReference<UpgradeActivity> activityRef;

        public UpgradeHandler(UpgradeActivity activity) {
            this.activityRef = new WeakReference<UpgradeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that built the handler, the main thread where the
            // activity's fields are set, so view changes here happen on the UI thread.
            UpgradeActivity activity = activityRef.get();
            if (activity != null) {
                boolean result = false;
                int num = 0, size = 0;
                // Messages sent without data read as false and 0, so start and progress messages
                // carry no result, count or size.
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    result = bundle.getBoolean("return");
                    num = bundle.getInt("num");
                    size = bundle.getInt("size");
                }

                // Message codes are set by the callback below: 0 connected, 1 and 2 version start
                // and result, 3 and 4 download, 5 and 6 transport, 7 progress.
                switch (msg.what) {
                    case 0:
                        dispatchConnectSuccess(activity);
                        break;
                    case 1:
                        dispatchVersionStart(activity);
                        break;
                    case 2:
                        dispatchVersionResult(activity, result, num, size);
                        break;
                    case 3:
                        dispatchDownloadStart(activity);
                        break;
                    case 4:
                        dispatchDownloadResult(activity, result);
                        break;
                    case 5:
                        dispatchTransportStart(activity);
                        break;
                    case 6:
                        dispatchTransportResult(activity, result);
                        break;
                    case 7:
                    case 8:
                        // Progress is applied only while the bar shows. Since onCreate sets its
                        // max to 100, an arg1 of 250 shows as full.
                        if (getTransportProgressBar(activity).getVisibility() == View.VISIBLE) {
                            getTransportProgressBar(activity).setProgress(msg.arg1);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Methods may be called off the UI thread, so each sends a Message instead of changing views
     * itself.
     */
    public AutolinkService.AutolinkCallback callback = new AutolinkService.AutolinkCallback() {
        @Override
        public void onConnectSuccess(boolean success) {
            Message message = new Message();
            message.what = 0;
            Bundle bundle = new Bundle();
            bundle.putBoolean("return", success);
            message.setData(bundle);
            handler.sendMessage(message);
        }

        // Intent, extras, ready and connect-result data are received but not used by this screen;
        // onConnectSuccess forwards only the flag, which message 0 then ignores.
        @Override
        public void onIntent(Intent intent, int flag) {

        }

        @Override
        public void onExtras(Bundle extras) {

        }

        // Registered only once service is assigned, so service is set here. The callback is
        // removed before unbinding, and after serviceBound is cleared onDestroy skips both steps.
        @Override
        public void onByeByeRequest(int arg) {
            service.unregisterCallback(callback);
            if (serviceBound) {
                unbindService(serviceConnection);
                serviceBound = false;
            }
            finish();
        }

        @Override
        public void onByeByeResponse() {
            service.unregisterCallback(callback);
            if (serviceBound) {
                unbindService(serviceConnection);
                serviceBound = false;
            }
            finish();
        }

        @Override
        public void onDisconnected() {
            service.unregisterCallback(callback);
            if (serviceBound) {
                unbindService(serviceConnection);
                serviceBound = false;
            }
            finish();
        }

        @Override
        public void onUnrecoverableError(int code) {
            service.unregisterCallback(callback);
            if (serviceBound) {
                unbindService(serviceConnection);
                serviceBound = false;
            }
            finish();
        }

        @Override
        public void onReady() {

        }

        @Override
        public void onVersionStart() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }

        // Success, file count and total size go in the bundle under the keys the handler reads
        // back.
        @Override
        public void onVersionResult(boolean success, int num, int fileSize) {
            Message message = new Message();
            message.what = 2;
            Bundle bundle = new Bundle();
            bundle.putBoolean("return", success);
            bundle.putInt("num", num);
            bundle.putInt("size", fileSize);
            message.setData(bundle);
            handler.sendMessage(message);
        }

        @Override
        public void onDownloadStart() {
            Message message = new Message();
            message.what = 3;
            handler.sendMessage(message);
        }

        @Override
        public void onDownloadResult(boolean success) {
            Message message = new Message();
            message.what = 4;
            Bundle bundle = new Bundle();
            bundle.putBoolean("return", success);
            message.setData(bundle);
            handler.sendMessage(message);
        }

        // Sent as code 7 with the percentage in arg1 and no bundle.
        @Override
        public void onProgress(int progress) {
            Message message = new Message();
            message.what = 7;
            message.arg1 = progress;
            handler.sendMessage(message);

        }

        @Override
        public void transportStart() {
            Message message = new Message();
            message.what = 5;
            handler.sendMessage(message);
        }

        @Override
        public void transportComplete(boolean success) {
            Message message = new Message();
            message.what = 6;
            Bundle bundle = new Bundle();
            bundle.putBoolean("return", success);
            message.setData(bundle);
            handler.sendMessage(message);
        }

        // Ends the screen the same way as the bye-bye, disconnect and error events.
        @Override
        public void onStop() {
            service.unregisterCallback(callback);
            if (serviceBound) {
                unbindService(serviceConnection);
                serviceBound = false;
            }
            finish();
        }
    };

    /**
     * Each show method sets the state text and then moves each of the four other views only when
     * it is in the opposite state. The checks test only VISIBLE and INVISIBLE, so a view set to
     * GONE keeps its state.
     */
    public final void showVersionStart() {
        stateText.setText(getText(R.string.version_start));
        if (infoText.getVisibility() == View.VISIBLE) {
            infoText.setVisibility(View.INVISIBLE);
        }
        if (downButton.getVisibility() == View.VISIBLE) {
            downButton.setVisibility(View.INVISIBLE);
        }
        if (versionProgressBar.getVisibility() == View.INVISIBLE) {
            versionProgressBar.setVisibility(View.VISIBLE);
        }
        if (transportProgressBar.getVisibility() == View.VISIBLE) {
            transportProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The info text is written only when it was hidden, so a second result while it shows leaves
     * the earlier text.
     */
    public final void showVersionResult(boolean result, int fileNum, int fileSize) {
        if (result) {
            stateText.setText(getText(R.string.version_download));
            if (infoText.getVisibility() == View.INVISIBLE) {
                infoText.setVisibility(View.VISIBLE);
                if (fileNum > 0) {
                    // Size is in bytes and divided as integers, so 5000 shows as 4KB and anything
                    // under 1024 as 0KB.
                    infoText.setText("file num:" + fileNum + " size:" + fileSize / 1024 + "KB can be upgraded");
                    if (downButton.getVisibility() == View.INVISIBLE) {
                        downButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A check that succeeds but reports 0 files shows the no-version text and
                    // leaves the download button hidden.
                    infoText.setText(getText(R.string.no_version));
                }
            }
        } else {
            stateText.setText(getText(R.string.version_fail));
            if (infoText.getVisibility() == View.INVISIBLE) {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(getText(R.string.network_check));
            }
            if (downButton.getVisibility() == View.VISIBLE) {
                downButton.setVisibility(View.INVISIBLE);
            }
        }
        if (versionProgressBar.getVisibility() == View.VISIBLE) {
            versionProgressBar.setVisibility(View.INVISIBLE);
        }
        if (transportProgressBar.getVisibility() == View.VISIBLE) {
            transportProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Download reuses the transport bar but, unlike transport start, does not reset its progress.
     */
    public final void showDownloadStart() {
        stateText.setText(getText(R.string.download_start));
        if (infoText.getVisibility() == View.VISIBLE) {
            infoText.setVisibility(View.INVISIBLE);
        }
        if (downButton.getVisibility() == View.VISIBLE) {
            downButton.setVisibility(View.INVISIBLE);
        }
        if (versionProgressBar.getVisibility() == View.VISIBLE) {
            versionProgressBar.setVisibility(View.INVISIBLE);
        }
        if (transportProgressBar.getVisibility() == View.INVISIBLE) {
            transportProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the other show methods, this sets the info view's visibility without checking it
     * first. A failure shows the retry text and the download button, so the user can start the
     * download again.
     */
    public final void showDownloadResult(boolean result) {
        if (result) {
            stateText.setText(getText(R.string.download_complete));
            infoText.setVisibility(View.INVISIBLE);
            if (downButton.getVisibility() == View.VISIBLE) {
                downButton.setVisibility(View.INVISIBLE);
            }
        } else {
            stateText.setText(getText(R.string.download_fail));
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(getText(R.string.download_retry));
            if (downButton.getVisibility() == View.INVISIBLE) {
                downButton.setVisibility(View.VISIBLE);
            }
        }
        if (versionProgressBar.getVisibility() == View.VISIBLE) {
            versionProgressBar.setVisibility(View.INVISIBLE);
        }
        if (transportProgressBar.getVisibility() == View.VISIBLE) {
            transportProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    public final void showTransportStart() {
        stateText.setText(getText(R.string.transport_start));
        if (infoText.getVisibility() == View.VISIBLE) {
            infoText.setVisibility(View.INVISIBLE);
        }
        if (downButton.getVisibility() == View.VISIBLE) {
            downButton.setVisibility(View.INVISIBLE);
        }
        if (versionProgressBar.getVisibility() == View.VISIBLE) {
            versionProgressBar.setVisibility(View.INVISIBLE);
        }
        // Progress is reset to 0 only when the bar was hidden, so a repeated start keeps the
        // current value.
        if (transportProgressBar.getVisibility() == View.INVISIBLE) {
            transportProgressBar.setVisibility(View.VISIBLE);
            transportProgressBar.setProgress(0);
        }
    }

    /**
     * Both outcomes hide the button and both bars; only failure shows the resolution text, and
     * only when the info view was hidden.
     */
    public final void showTransportResult(boolean result) {
        if (result) {
            stateText.setText(getText(R.string.transport_download));
            if (infoText.getVisibility() == View.VISIBLE) {
                infoText.setVisibility(View.INVISIBLE);
            }
        } else {
            stateText.setText(getText(R.string.transport_fail));
            if (infoText.getVisibility() == View.INVISIBLE) {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(getText(R.string.transport_resolution));
            }
        }
        if (downButton.getVisibility() == View.VISIBLE) {
            downButton.setVisibility(View.INVISIBLE);
        }
        if (versionProgressBar.getVisibility() == View.VISIBLE) {
            versionProgressBar.setVisibility(View.INVISIBLE);
        }
        if (transportProgressBar.getVisibility() == View.VISIBLE) {
            transportProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Also the first screen drawn in onCreate, before the service connects.
     */
    public final void showConnectSuccess() {
        stateText.setText(getText(R.string.connect_success));
        if (infoText.getVisibility() == View.VISIBLE) {
            infoText.setVisibility(View.INVISIBLE);
        }
        if (downButton.getVisibility() == View.VISIBLE) {
            downButton.setVisibility(View.INVISIBLE);
        }
        if (versionProgressBar.getVisibility() == View.VISIBLE) {
            versionProgressBar.setVisibility(View.INVISIBLE);
        }
        if (transportProgressBar.getVisibility() == View.VISIBLE) {
            transportProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The dispatch methods forward to the instance show methods, so the static handler can reach
     * them through its weak reference.
     */
    public static void dispatchVersionStart(UpgradeActivity activity) {
        activity.showVersionStart();
    }

    public static void dispatchVersionResult(UpgradeActivity activity, boolean result, int fileNum, int fileSize) {
        activity.showVersionResult(result, fileNum, fileSize);
    }

    public static void dispatchDownloadStart(UpgradeActivity activity) {
        activity.showDownloadStart();
    }

    public static void dispatchDownloadResult(UpgradeActivity activity, boolean result) {
        activity.showDownloadResult(result);
    }

    public static void dispatchTransportStart(UpgradeActivity activity) {
        activity.showTransportStart();
    }

    public static void dispatchTransportResult(UpgradeActivity activity, boolean result) {
        activity.showTransportResult(result);
    }

    public static void dispatchConnectSuccess(UpgradeActivity activity) {
        activity.showConnectSuccess();
    }

    /**
     * Static accessors read or write the activity's fields directly, with no other effect.
     */
    public static boolean isServiceBound(UpgradeActivity activity) {
        return activity.serviceBound;
    }

    /**
     * Returns the value passed in, not the earlier one.
     */
    public static boolean setServiceBound(UpgradeActivity activity, boolean serviceBound) {
        activity.serviceBound = serviceBound;
        return serviceBound;
    }

    public static AutolinkService.AutolinkBinder getService(UpgradeActivity activity) {
        return activity.service;
    }

    /**
     * The handler reads the bar through this on each progress message.
     */
    public static ProgressBar getTransportProgressBar(UpgradeActivity activity) {
        return activity.transportProgressBar;
    }

    public static AutolinkService.AutolinkBinder setService(UpgradeActivity activity, AutolinkService.AutolinkBinder service) {
        activity.service = service;
        return service;
    }

    public static ServiceConnection getServiceConnection(UpgradeActivity activity) {
        return activity.serviceConnection;
    }

    public static Handler getHandler(UpgradeActivity activity) {
        return activity.handler;
    }

    public static AutolinkService.AutolinkCallback getCallback(UpgradeActivity activity) {
        return activity.callback;
    }

    /**
     * onCreate Method
     *
     * @param savedInstanceState 应用恢复关闭时数据变更
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        stateText = (TextView) findViewById(R.id.stateText);
        infoText = (TextView) findViewById(R.id.infoText);
        downButton = (Button) findViewById(R.id.downBtn);
        // Clicks can arrive before the service connects, so a null binder is skipped and the click
        // does nothing.
        downButton.setOnClickListener(v -> {
            AutolinkService.AutolinkBinder binder = this.service;
            if (binder != null) {
                binder.startDownload();
            }
        });
        versionProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        transportProgressBar = (ProgressBar) findViewById(R.id.progressBar2);
        // Fixes the scale the progress values in arg1 are applied against.
        transportProgressBar.setMax(100);

        // Draws a known screen until onServiceConnected replaces it with the service's state.
        showConnectSuccess();

        // BIND_AUTO_CREATE creates the service if it is not already running; the result arrives
        // later through serviceConnection.
        Intent bindIntent = new Intent();
        bindIntent.setClass(UpgradeActivity.this, AutolinkService.class);
        // 绑定服务
        UpgradeActivity.this.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * A screen that is left stops hearing the service. Only a finished one unbinds: a screen rebuilt
     * for a rotation stays bound, since the service, which is only bound, would otherwise end with
     * its upgrade before the new screen binds.
     */
    @Override
    protected void onDestroy() {
        if (serviceBound) {
            service.unregisterCallback(callback);
            // A finishing activity also clears the flag, so a later ending callback does not
            // unbind again.
            if (isFinishing()) {
                unbindService(serviceConnection);
                serviceBound = false;
            }
        }
        super.onDestroy();
    }

    /**
     * Found by id in onCreate; the show methods expect them set, so they run only after
     * setContentView.
     */
    public TextView stateText;
    public TextView infoText;
    public Button downButton;
    public ProgressBar versionProgressBar;
    public ProgressBar transportProgressBar;
}
