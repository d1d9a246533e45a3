/*
 * Wraps a native vendor extension behind ChannelHandler. Its callbacks are a
 * VendorExtensionCallbacks given this channel, which gives them access to the router. Creation,
 * the native handle and destruction pass straight to the extension.
 */
package projection;

import dispatch.Router;

import com.car.autolink.module.protocal.eightthree.project.VendorExtension;

import vendor.VendorExtensionCallbacks;

public final class VendorChannel implements ChannelHandler {
    public final VendorExtension extension;
    public final Router router;

    public VendorChannel(Router router) {
        this.router = router;
        VendorExtensionCallbacks extensionCallbacks = new VendorExtensionCallbacks(this);
        this.extension = new VendorExtension(extensionCallbacks);
    }


    @Override
    public final long getNativeInstance() {
        return this.extension.getNativeInstance();
    }

    @Override
    public final boolean create(int videoSource, long projectionSession) {
        return this.extension.create(videoSource, projectionSession);
    }

    @Override
    public final void destroy() {
        this.extension.destroy();
    }
}
