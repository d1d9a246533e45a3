package projection;

import androidx.emoji2.text.Router;

import com.car.autolink.module.protocal.eightthree.project.VendorExtension;

import vendor.VendorExtensionCallbacks;

public final class VendorChannel implements ChannelHandler {
    public final VendorExtension extension;
    public final Router context;

    public VendorChannel(Router x_2Var) {
        this.context = x_2Var;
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
