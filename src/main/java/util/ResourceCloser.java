package util;

import projection.ProjectionCallbacks;

/**
 * Kept by a UsbAccessoryTransport together with the callbacks (kind 6) built for it.
 */
public final class ResourceCloser {
    public final ProjectionCallbacks callbacks;

    public ResourceCloser(ProjectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
