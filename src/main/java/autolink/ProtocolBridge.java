package autolink;

import com.car.autolink.module.protocal.eightthree.project.BluetoothEndpoint;
import com.google.android.material.datepicker.p_2;

import projection.ProjectionSession;
import projection.VideoChannel;
import protocol.ProtocolClient;

/**
 * Forwards audio and Bluetooth events into the current projection session, doing nothing while no
 * session exists.
 */
public final class ProtocolBridge {
    public final AutolinkService service;

    public ProtocolBridge(AutolinkService autolink) {
        this.service = autolink;
    }

    public void notifyBluetoothConnected() {
        ProtocolClient client = this.service.protocolSession;
        if (client == null) {
            return;
        }
        ProjectionSession projectionSession = client.session;
        if (client.session == null) {
            return;
        }
        Object lock;
        lock = projectionSession.lock;
        synchronized (lock) {
            try {
                // Status is sent only when carName parses to 1; an empty carName is skipped first.
                if (!projectionSession.carName.isEmpty() && util.Strings.toInt(projectionSession.carName) == 1) {
                    BluetoothEndpoint channel = projectionSession.bluetoothChannel.endpoint;
                    if (channel != null) {
                        channel.nativeSendBluetoothStatus(5, true);
                    }
                }
            } catch (Exception e) {
                // Failures are logged and swallowed so the caller thread keeps running.
                logging.Logger.tag("f").delegate().log(6, e);
            }
        }
    }

    public void sendBluetoothAddress(String str) {
        ProtocolClient client = this.service.protocolSession;
        if (client == null) {
            return;
        }
        ProjectionSession projectionSession = client.session;
        if (client.session == null) {
            return;
        }
        nodes.Label message = new nodes.Label(str);
        projectionSession.dispatcher.send(message);
    }

    public void sendAudioPacket(p_2 packet) {
        this.service.getClass();
        ProtocolClient client = this.service.protocolSession;
        if (client == null) {
            return;
        }
        ProjectionSession projectionSession = client.session;
        if (projectionSession == null) {
            return;
        }
        Object lock;
        lock = projectionSession.lock;
        synchronized (lock) {
            // Data is dropped while the session is landscape.
            if (projectionSession.landscape) {
                return;
            }
            VideoChannel channel = projectionSession.videoChannel;
            channel.getClass();
            long currentTimeMillis = System.currentTimeMillis();
            Object obj = packet.c;
            // packet.c must be a byte array; a and b are passed on as the other two sendData
            // arguments, timestamped with wall-clock time.
            channel.videoSource.sendData(currentTimeMillis, (byte[]) obj, packet.a, packet.b);
        }
    }
}
