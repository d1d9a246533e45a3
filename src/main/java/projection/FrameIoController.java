/*
 * Holds the state that a reader and a writer FrameIoThread share: the frame callbacks, the
 * transport and a closed flag that both threads poll. close is idempotent through the atomic
 * getAndSet, so concurrent error paths close the USB accessory connection at most once and then
 * drop the transport.
 */
package projection;

import java.util.concurrent.atomic.AtomicBoolean;

import autolink.ProtocolBridge;
import protocol.ProtocolClient;

public final class FrameIoController {
    public final FrameTransport callbacks;
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final FrameIoThread readerThread = new FrameIoThread(this, 0);
    public final FrameIoThread writerThread = new FrameIoThread(this, 1);
    public Transport transport;

    public FrameIoController(FrameTransport frameTransport) {
        this.callbacks = frameTransport;
    }

    public final void close() {
        if (!this.closed.getAndSet(true)) {
            Transport transport = this.transport;
            if (transport != null) {
                // The transport is cast to a dispatch.Holder whose sender is a ProtocolClient; a
                // null bridge leaves nothing to close.
                ProtocolBridge protocolBridge = ((ProtocolClient) ((dispatch.Holder) transport).sender).bridge;
                if (protocolBridge != null) {
                    protocolBridge.service.connection.close();
                }
                this.transport = null;
            }
        }
    }
}
