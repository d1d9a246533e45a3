package vendor;

import projection.VendorChannel;

/**
 * What a VendorChannel's extension calls back with: vendor data from the car, which nothing in
 * the app consumes, so it is logged.
 */
public final class VendorExtensionCallbacks implements com.car.autolink.module.protocal.eightthree.project.VendorExtensionCallbacks {
    public final VendorChannel channel;

    public VendorExtensionCallbacks(VendorChannel channel) {
        this.channel = channel;
    }

    @Override
    public final int dataAvailable(byte[] data, int length) {
        logging.Logger.tag("VendorChannel").d("dataAvailable: " + length + " bytes");
        // Returns 0 for every packet; the bytes are not kept past this call.
        return 0;
    }
}
