/*
 * Owns one USB accessory session. The constructor registers a receiver for the accessory-detached
 * broadcast. start opens the accessory transport and, when the activity has a controller, builds
 * the projection protocol stack and starts it. release tears the session down once. The listener
 * passed to start is cast to MainActivity in both start and release, so it must be that activity.
 */
package app.usb;

import app.log.AppLogger;
import app.log.TagLogger;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import dispatch.Holder;
import dispatch.Router;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;
import com.prinono.autolink.R;
import com.prinono.autolink.activity.MainActivity;

import receiver.ScreenReceiver;

import autolink.AutolinkService;
import autolink.ProtocolBridge;
import autolink.ProtocolTimeoutTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import projection2.ProjectionRenderer;

import nodes.IndexLeaf;

import projection.AppMessageHandler;
import projection.BluetoothChannel;
import projection.InputChannel;
import projection.ProjectionCallbacks;
import projection.ProjectionSession;
import projection.VendorChannel;
import projection.VideoChannel;

import protocol.ProtocolClient;

import config.BluetoothConfig;

import dispatch.LooperHandler;
import dispatch.QueueSender;

import link.ConnectionListener;

public final class DataConnection {

    public final UsbAccessory accessory;
    public ConnectionListener listener;
    public boolean running = true;
    public final Context context;
    /**
     * Registered in the constructor and unregistered in release; receiverRegistered tracks this so
     * unregistering is attempted at most once.
     */
    public final ScreenReceiver detachReceiver = new ScreenReceiver(3, this);
    public boolean receiverRegistered;

    public DataConnection(MainActivity hu, UsbAccessory acc) {
        context = hu.getApplicationContext();
        accessory = acc;
        context.registerReceiver(detachReceiver, new IntentFilter("android.hardware.usb.action.USB_ACCESSORY_DETACHED"));
        receiverRegistered = true;
    }

    /**
     * Runs only while running is true and clears it first, so a second call logs nothing and
     * returns; the listener is told to disconnect and finish, then dropped.
     */
    public final void release() {
        boolean running = this.running;
        if (running) {
            AppLogger.forTag("DataConnection").debug( "Shutting down...");
            this.running = false;
            ConnectionListener func = this.listener;
            if (func != null) {
                MainActivity hu = (MainActivity) func;
                hu.disconnectAndFinish();
                listener = null;
            }
            if (receiverRegistered) {
                // A failure to unregister is printed, and the flag is still cleared.
                try {
                    context.unregisterReceiver(detachReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                receiverRegistered = false;
            }
            AppLogger.forTag("DataConnection").debug("Shutdown completed.");
        }
    }

    /**
     * Throws IOException if the USB service is missing or the accessory cannot be opened; in that
     * case the listener has been set but no transport is assigned.
     */
    public final void start(ConnectionListener func0) throws IOException {
        AppLogger.forTag("DataConnection").debug("Starting...");
        listener = func0;

        UsbManager usbMan = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        if (usbMan == null) {
            throw new IOException("Unable to get USB manager");
        }

        UsbAccessoryTransport com = new UsbAccessoryTransport(usbMan, accessory);
        Log.d("UsbAccessoryConnection", "Started USB accessory connection");

        // The listener must be a MainActivity. The transport is handed to it first, and the
        // protocol stack is built only when mainController is non-null.
        MainActivity hu = (MainActivity) listener;
        AppLogger.forTag("MainActivity").debug("Transport connected");
        hu.transport = com;
        AutolinkService appCtrl = hu.mainController;
        if (appCtrl != null) {
            appCtrl.connection = com;
            ProtocolClient protocol = new ProtocolClient();
            appCtrl.protocolSession = protocol;
            ProtocolBridge bridge = new ProtocolBridge(appCtrl);
            Context appContext = appCtrl.context;
            int phoneWidth = appCtrl.screenWidth;
            int phoneHeight = appCtrl.screenHeight;
            String phoneName = appCtrl.deviceModel;
            // Stays "0.0.0" if the package lookup fails, so start never fails because of the
            // version.
            String version = "0.0.0";
            try {
                version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 16384).versionName;
            } catch (Exception e) {
                // keep the default version
            }
            String configName = appContext.getString(R.string.config_name);
            int sessionType = appCtrl.sessionType;
            int connectMode = appCtrl.connectMode;
            TagLogger controlLog = AppLogger.forTag("AutolinkControl");
            String phoneNameLine = "Phone name:" + phoneName;
            controlLog.output().write(phoneNameLine, 4);
            AppLogger.forTag("BaseProtocol").debug("Starting...");
            protocol.bridge = bridge;
            ProjectionSession session = new ProjectionSession();
            protocol.session = session;
            Holder holder = protocol.holder;
            session.sessionType = sessionType;
            // Connection mode 1, 2, 3 maps to session mode 2, 3, 4; anything else to 1
            int mode;
            // For example connectMode 3 passes both inequality checks and yields 4, while 0 or 5
            // yields 1.
            if (connectMode != 1) {
                mode = 3;
                if (connectMode != 2) {
                    mode = connectMode != 3 ? 1 : 4;
                }
            } else {
                mode = 2;
            }
            session.mode = mode;
            session.holder = holder;
            // router becomes the session dispatcher. It links a report router and an external
            // router, each with its own HandlerThread, plus a holder whose sender feeds back into
            // router.
            Router router = new Router();
            QueueSender externalSender = new QueueSender(router);
            QueueSender holderSender = new QueueSender(router);
            QueueSender reportSender = new QueueSender(router);
            Router reportRouter = new Router();
            reportRouter.fourth = new LooperHandler(1, reportRouter);
            Thread reportThread = new HandlerThread("ReportThread");
            reportRouter.third = reportThread;
            // Each thread is started before getLooper is called, because HandlerThread.getLooper
            // returns null for a thread that was never started and otherwise waits until the
            // looper exists.
            reportThread.start();
            Looper reportLooper = ((HandlerThread) reportRouter.third).getLooper();
            LooperHandler reportCallback = (LooperHandler) reportRouter.fourth;
            // The report router keeps its Handler in first while the external router keeps it in
            // second, so the two are read from different fields.
            reportRouter.first = new Handler(reportLooper, reportCallback);
            router.first = reportRouter;
            Holder queueHolder = new Holder(26);
            router.second = queueHolder;
            Router externalRouter = new Router();
            externalRouter.fourth = new LooperHandler(0, externalRouter);
            Thread externalThread = new HandlerThread("ExternalThread");
            externalRouter.third = externalThread;
            externalThread.start();
            Looper externalLooper = ((HandlerThread) externalRouter.third).getLooper();
            LooperHandler externalCallback = (LooperHandler) externalRouter.fourth;
            externalRouter.second = new Handler(externalLooper, externalCallback);
            router.third = externalRouter;
            queueHolder.sender = holderSender;
            externalRouter.first = externalSender;
            reportRouter.second = reportSender;
            session.dispatcher = router;
            // The dispatcher's callbacks are set before the channels are created, and the video,
            // Bluetooth and vendor channels all share this same dispatcher.
            router.fourth = new ProjectionCallbacks(1, session);
            Router videoRouter = session.dispatcher;
            ProjectionRenderer renderer = appCtrl.videoController;
            session.videoChannel = new VideoChannel(renderer, videoRouter, null);
            session.inputChannel = new InputChannel();
            session.bluetoothChannel = new BluetoothChannel(new BluetoothConfig(), session.dispatcher);
            session.vendorChannel = new VendorChannel(session.dispatcher);
            // The configured name is appended to the device manufacturer, so the reported
            // manufacturer combines both strings.
            String manufacturer = Build.MANUFACTURER + configName;
            String model = Build.MODEL;
            GalReceiver.PhoneInfo info = new GalReceiver.PhoneInfo(manufacturer, model, version, phoneName, phoneWidth, phoneHeight);
            AppMessageHandler messageHandler = session.appMessageListener;
            VendorChannel vendorChannel = session.vendorChannel;
            session.gal = new GalReceiver(info, messageHandler, vendorChannel);
            // The start event is dispatched before the transport starts on the session's holder,
            // which was taken from the protocol's holder above.
            ProjectionSession started = protocol.session;
            IndexLeaf startEvent = new IndexLeaf(1);
            started.dispatcher.dispatch(startEvent);
            started.gal.startTransport(started.holder);
            AppLogger.forTag("BaseProtocol").debug("Start sequence finished.");
            // A ProtocolTimeoutTask runs 30 seconds after start, and its Future is kept on the
            // controller.
            appCtrl.timeoutFuture = appCtrl.executor.schedule(new ProtocolTimeoutTask(), 30L, TimeUnit.SECONDS);
        }
        AppLogger.forTag("DataConnection").debug("Start sequence finished.");
    }
}
