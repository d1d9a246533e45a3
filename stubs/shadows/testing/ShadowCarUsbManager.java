// Stand-in for the USB cable to the car (Robolectric's UsbManager opens a plain temp file as the
// accessory, which ends at once): a Robolectric shadow whose openAccessory gives the app one end of
// a socket pair in that file's place, so what the app writes reaches carEnd and what is written to
// carEnd reaches the app.
package testing;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbManager.class)
public class ShadowCarUsbManager extends ShadowUsbManager {
    /** The car's end of the accessory opened last. */
    public static volatile FileDescriptor carEnd;

    interface LibC extends Library {
        LibC C = Native.load("c", LibC.class);

        int socketpair(int domain, int type, int protocol, int[] fds);

        int dup2(int from, int to);

        int close(int fd);
    }

    @Implementation
    @Override
    protected ParcelFileDescriptor openAccessory(UsbAccessory accessory) {
        ParcelFileDescriptor phone = super.openAccessory(accessory);
        int[] pair = new int[2];
        // AF_UNIX, SOCK_STREAM; the phone's end takes the place of the file's descriptor.
        if (LibC.C.socketpair(1, 1, 0, pair) != 0 || LibC.C.dup2(pair[0], phone.getFd()) < 0) {
            throw new IllegalStateException("no socket pair: errno " + Native.getLastError());
        }
        LibC.C.close(pair[0]);
        FileDescriptor car = new FileDescriptor();
        ReflectionHelpers.setField(car, "fd", pair[1]);
        carEnd = car;
        return phone;
    }
}
