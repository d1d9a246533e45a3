/*
 * Wraps a native Bluetooth endpoint and drives pairing with the car. The endpoint's callbacks are
 * a kind-0 ProjectionCallbacks bound to this channel. Those callbacks record the car's device name
 * when the service is discovered, and stop the pairing executor when the car answers.
 * requestPairing starts a single-thread scheduler running PairingRequestTask. That task reads
 * config.address on each run, so the address is stored before scheduling starts.
 */
package projection;

import dispatch.Router;

import com.car.autolink.module.protocal.eightthree.project.BluetoothEndpoint;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import config.BluetoothConfig;

public final class BluetoothChannel implements ChannelHandler {
    public static final long PAIRING_PERIOD_S = 3L;
    public final BluetoothConfig config;
    public String deviceName;
    public ScheduledThreadPoolExecutor executor;
    public final BluetoothEndpoint endpoint;
    public final Router router;
    public final PairingRequestTask pairingTask;


    public BluetoothChannel(BluetoothConfig bluetoothConfig, Router router) {
        // The task is built here but only runs once requestPairing schedules it.
        this.pairingTask = new PairingRequestTask(this);
        this.config = bluetoothConfig;
        this.router = router;
        ProjectionCallbacks projectionCallbacks = new ProjectionCallbacks(0, this);
        this.endpoint = new BluetoothEndpoint(projectionCallbacks);
    }

    /**
     * Keeps the phone's Bluetooth address and sends the car a pairing request with it at once and
     * then every PAIRING_PERIOD_S seconds, until the car's pairing response or destroy stops them.
     */
    public final void requestPairing(String address) {
        this.config.address = address;
        // A repeated request stops the earlier schedule before starting a new one, so two
        // schedules are not left running.
        if (this.executor != null) {
            this.executor.shutdownNow();
        }
        this.executor = new ScheduledThreadPoolExecutor(1);
        this.executor.scheduleWithFixedDelay(this.pairingTask, 0L, PAIRING_PERIOD_S, TimeUnit.SECONDS);
    }

    @Override
    public final long getNativeInstance() {
        return this.endpoint.getNativeInstance();
    }

    @Override
    public final boolean create(int videoSource, long projectionSession) {
        // Both arguments go to the endpoint unchanged, and its result is returned as is.
        return this.endpoint.create(videoSource, projectionSession);
    }

    @Override
    public final void destroy() {
        // Stops the pairing schedule before the endpoint is destroyed.
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = this.executor;
        if (scheduledThreadPoolExecutor != null) {
            scheduledThreadPoolExecutor.shutdownNow();
            this.executor = null;
        }
        this.endpoint.destroy();
    }
}
