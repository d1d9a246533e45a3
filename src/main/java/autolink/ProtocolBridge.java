/*
 * Carries audio and video output into the service's current protocol session. Each method reads
 * protocolSession and its session anew on every call and returns quietly if either is null, so
 * calls made before a session exists or after release() are dropped. The Bluetooth status and
 * video paths hold the session lock while they use its channels.
 */
package autolink;

import com.car.autolink.module.protocal.eightthree.project.BluetoothEndpoint;

import projection.ProjectionSession;
import projection2.VideoPacket;
import projection.VideoChannel;
import protocol.ProtocolClient;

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
        synchronized (projectionSession.lock) {
            try {
                // Status 5 is sent only when carName is non-empty and parses to 1; an exception
                // from the parse or the send is logged at priority 6 instead of thrown.
                if (!projectionSession.carName.isEmpty() && util.Strings.toInt(projectionSession.carName) == 1) {
                    BluetoothEndpoint channel = projectionSession.bluetoothChannel.endpoint;
                    if (channel != null) {
                        channel.nativeSendBluetoothStatus(5, true);
                    }
                }
            } catch (Exception e) {
                logging.Logger.tag("f").delegate().log(6, e);
            }
        }
    }

    public void sendBluetoothAddress(String address) {
        ProtocolClient client = this.service.protocolSession;
        if (client == null) {
            return;
        }
        ProjectionSession projectionSession = client.session;
        if (client.session == null) {
            return;
        }
        // The address is sent as a Label through the dispatcher without taking the session lock.
        nodes.Label message = new nodes.Label(address);
        projectionSession.dispatcher.send(message);
    }

    public void sendVideoPacket(VideoPacket packet) {
        this.service.getClass();
        ProtocolClient client = this.service.protocolSession;
        if (client == null) {
            return;
        }
        ProjectionSession projectionSession = client.session;
        if (projectionSession == null) {
            return;
        }
        // Holding the lock makes the mediaStopped check and the send one step relative to other
        // holders of the same lock.
        synchronized (projectionSession.lock) {
            // Data is dropped while the car has not been told that media may start.
            if (projectionSession.mediaStopped) {
                return;
            }
            VideoChannel channel = projectionSession.videoChannel;
            channel.getClass();
            long currentTimeMillis = System.currentTimeMillis();
            // The size and the buffer flags go with the bytes, timestamped with wall-clock time.
            channel.videoSource.sendData(currentTimeMillis, packet.data, packet.size, packet.flags);
        }
    }
}
