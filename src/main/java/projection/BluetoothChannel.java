package projection;

import androidx.emoji2.text.x_2;

import com.car.autolink.module.protocal.eightthree.project.BluetoothEndpoint;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import config.BluetoothConfig;

public final class BluetoothChannel implements ChannelHandler {
    public final BluetoothConfig config;
    public String deviceName;
    public ScheduledThreadPoolExecutor executor;
    public final BluetoothEndpoint endpoint;
    public final x_2 context;
    public final PairingRequestTask pairingTask;


    public BluetoothChannel(BluetoothConfig bluetoothConfig, x_2 x_2Var) {
        this.pairingTask = new PairingRequestTask(this);
        this.config = bluetoothConfig;
        this.context = x_2Var;
        ProjectionCallbacks projectionCallbacks = new ProjectionCallbacks(0, this);
        this.endpoint = new BluetoothEndpoint(projectionCallbacks);
    }

    @Override
    public final long getNativeInstance() {
        return this.endpoint.getNativeInstance();
    }

    @Override
    public final boolean create(int i, long j) {
        return this.endpoint.create(i, j);
    }

    @Override
    public final void destroy() {
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = this.executor;
        if (scheduledThreadPoolExecutor != null) {
            scheduledThreadPoolExecutor.shutdownNow();
            this.executor = null;
        }
        this.endpoint.destroy();
    }
}
