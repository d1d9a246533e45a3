/*
 * Opens a USB accessory through UsbManager and exposes input and output streams that share its
 * single file descriptor; close shuts both streams and the descriptor and marks the transport
 * closed.
 */
package app.usb;

import app.log.AppLogger;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import projection.ProjectionCallbacks;

import util.ResourceCloser;

public final class UsbAccessoryTransport {

    public final ParcelFileDescriptor fd;
    public final FileInputStream input;
    public final FileOutputStream output;
    public boolean open;
    public final ResourceCloser usbCloser;

    public UsbAccessoryTransport(UsbManager usbm, UsbAccessory acc) throws IOException {
        ProjectionCallbacks callbacks = new ProjectionCallbacks(6, this);
        usbCloser = new ResourceCloser(callbacks);

        // An IllegalArgumentException from openAccessory and a null descriptor both become the
        // same IOException, so callers handle one failure type.
        try {
            fd = usbm.openAccessory(acc);
        } catch (IllegalArgumentException e) {
            throw new IOException("Unable to open USB accessory");
        }
        if (fd == null) {
            throw new IOException("Unable to open USB accessory");
        }
        FileDescriptor fileDesc = fd.getFileDescriptor();
        output = new FileOutputStream(fileDesc);
        input = new FileInputStream(fileDesc);
        open = true;
    }

    public final void close() {
        // Closing runs input, then output, then the descriptor. An IOException is logged and skips
        // the remaining closes in the block, and open is still set false.
        try {
            this.input.close();
            this.output.close();
            this.fd.close();
        } catch (IOException e) {
            AppLogger.forTag("UsbAccessoryTransport").error("Can't close USB accessory: " + e);
        }

        this.open = false;
    }
}
