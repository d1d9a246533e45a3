package protocol;

import dispatch.Holder;

import autolink.ProtocolBridge;
import projection.ProjectionSession;

/**
 * The protocol part of one link, started by DataConnection.start and shut down by
 * AutolinkService.release: the bridge back to the controller, the projection session, and the
 * transport holder through which the session's receiver reads the USB connection.
 */
public final class ProtocolClient {
    public ProtocolBridge bridge;
    public ProjectionSession session;
    public final Holder holder = new Holder(26);

    public ProtocolClient() {
        // Set from construction on, so whoever reads the holder can reach this client.
        this.holder.sender = this;
    }
}
