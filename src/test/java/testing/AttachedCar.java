package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import app.crash.CrashHandler;
import com.car.autolink.module.protocal.eightthree.project.GalReceiver;
import com.prinono.autolink.R;
import com.prinono.autolink.activity.MainActivity;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import autolink.AutolinkService;
import projection.FrameIoController;
import projection.ProjectionSession;
import protocol.ProtocolClient;

/**
 * The car plugged in: MainActivity started as the system starts it for a permitted accessory, with
 * the car's end of the link (ShadowCarUsbManager) in fromPhone and toPhone; close() ends both.
 */
public final class AttachedCar implements AutoCloseable {
    public static final UsbAccessory ACCESSORY = new UsbAccessory("Car", "Head unit", "Head unit",
            "1.0", "https://example.com", "0001");

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final AutolinkService mainController;
    public final ProtocolClient protocol;
    public final ProjectionSession session;
    public final GalReceiver receiver;
    public final FrameIoController io;
    public final FileInputStream fromPhone;
    public final FileOutputStream toPhone;

    public AttachedCar() {
        this(new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
                .putExtra(UsbManager.EXTRA_ACCESSORY, ACCESSORY));
    }

    /** The car plugged in, MainActivity started with intent (the accessory attached, permitted). */
    public AttachedCar(Intent intent) {
        this(launchPermitted(intent));
    }

    /** The car's end of the link that controller's activity has opened. */
    public AttachedCar(ActivityController<MainActivity> controller) {
        this.controller = controller;
        activity = controller.get();
        mainController = activity.mainController;
        protocol = mainController.protocolSession;
        session = protocol.session;
        receiver = session.gal;
        io = receiver.io;
        fromPhone = new FileInputStream(ShadowCarUsbManager.carEnd);
        toPhone = new FileOutputStream(ShadowCarUsbManager.carEnd);
    }

    private static ActivityController<MainActivity> launchPermitted(Intent intent) {
        UsbManager usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        // Set before the launch so the activity finds the accessory attached and already permitted
        // as it starts.
        shadowOf(usb).setAttachedUsbAccessory(ACCESSORY);
        shadowOf(usb).grantPermission(ACCESSORY);
        return launch(intent);
    }

    /** Starts MainActivity with its runtime permissions granted, the policy accepted, idle. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        // MainApplication starts again for each test and would hand CrashHandler's crashes to itself.
        if (CrashHandler.instance.defaultHandler == CrashHandler.instance) {
            CrashHandler.instance.defaultHandler = null;
        }
        // Granted before setup so the activity starts without asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.permissions);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Null when no policy dialog is shown; otherwise OK is clicked so startup goes on as after
        // acceptance.
        if (controller.get().policyDialog != null) {
            controller.get().policyDialog.findViewById(R.id.tv_ok).performClick();
        }
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The payload, after its number, of the next control message numbered message (MSG_...). */
    public ByteBuffer awaitMessage(int message) throws IOException, InterruptedException {
        while (true) {
            byte[] frame = readFrame();
            // slice() makes the payload start at 0, and getShort below moves past the two-byte
            // number, so the caller reads from the first value.
            ByteBuffer payload = ByteBuffer.wrap(frame, 4, frame.length - 4).slice();
            // Other frames are read and dropped for good; the && keeps getShort off frames of
            // other channels.
            if (frame[0] == GalReceiver.CONTROL_CHANNEL && payload.getShort() == message) {
                return payload;
            }
        }
    }

    /** The next whole frame the phone wrote (header and payload); fails after 5 s without one. */
    public byte[] readFrame() throws IOException, InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; fromPhone.available() == 0; Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new IOException("nothing from the phone within 5 s");
            }
        }
        // DataInputStream adds no buffer, so a new one per call takes no bytes of the following
        // frame.
        DataInputStream in = new DataInputStream(fromPhone);
        byte[] header = new byte[4];
        in.readFully(header);
        // Bytes 2 and 3 are the payload length, big-endian: 0x01 and 0x02 give 258, so a 262-byte
        // frame.
        byte[] frame = Arrays.copyOf(header, 4 + (((header[2] & 0xFF) << 8) | (header[3] & 0xFF)));
        in.readFully(frame, 4, frame.length - 4);
        return frame;
    }

    /** Ends the activity if it still runs, closes the car's end and waits for the I/O threads. */
    @Override
    public void close() throws IOException, InterruptedException {
        // A test may have destroyed the activity already or closed once before; a second close
        // then only closes the descriptor and waits again.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        toPhone.close(); // and fromPhone, on the same descriptor
        io.readerThread.join(5000);
        io.writerThread.join(5000);
        // Idled last so main-looper work posted while the link ended has run before the caller
        // checks.
        idle();
    }
}
