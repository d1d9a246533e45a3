package dispatch;

import java.io.IOException;

import autolink.ProtocolBridge;
import projection.Transport;
import protocol.ProtocolClient;

/**
 * Holds the object that sends for its owner. Built as kind 26: the session router's queue holder,
 * whose sender is a QueueSender (cleared by AutolinkService.release), and the protocol client's
 * transport holder, whose sender is the ProtocolClient itself; the frame reader reads the USB
 * connection through the latter.
 */
public final class Holder implements Transport {
    public final int kind;
    public Object sender;

    public Holder(int kind) {
        this.kind = kind;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        // The cast holds only for the transport holder; on the queue holder, whose sender is a
        // QueueSender, read throws ClassCastException.
        ProtocolBridge bridge = ((ProtocolClient) this.sender).bridge;
        // A cleared bridge reads as a closed connection, so the frame reader gets an IOException
        // instead of a NullPointerException.
        if (bridge == null) {
            throw new IOException("Connection was closed.");
        }
        return bridge.service.connection.input.read(buffer, offset, length);
    }
}
