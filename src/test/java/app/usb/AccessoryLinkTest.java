/*
 * Drives MainActivity through the AttachedCar fixture to check the USB accessory path: which
 * accessory the session takes, how the data connection, controller, protocol session, receiver and
 * reader and writer threads are wired to each other, and what a detach tears down. The second test
 * first launches with no accessory and then with one that is attached but not permitted. It
 * answers the permission broadcast twice, refusal then grant, and only then wraps the same
 * controller in AttachedCar. Each AttachedCar is closed by try-with-resources at the end of its
 * block.
 */
package app.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;
import com.prinono.autolink.activity.MainActivity;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import testing.AttachedCar;

/** The car plugged in: which accessory is used, the link it starts, and its detach. */
@RunWith(RobolectricTestRunner.class)
public class AccessoryLinkTest {
    @Test
    public void attachedCarStartsTheLink() throws Exception {
        try (AttachedCar car = new AttachedCar()) {
            // The checks that follow compare objects by identity with assertSame, so they prove
            // the wiring itself: the accessory, listener and connection each reached are the very
            // objects the fixture holds.
            DataConnection connection = car.activity.accessorySession;
            assertSame(AttachedCar.ACCESSORY, connection.accessory);
            assertSame(car.activity, connection.listener);
            assertSame(car.activity.transport, car.mainController.connection);
            assertTrue(car.mainController.connection.open);
            assertSame(car.session.dispatcher, car.session.videoChannel.router);
            assertNotNull(car.session.bluetoothChannel);
            assertSame(car.session.appMessageListener, car.receiver.listener);
            assertTrue(car.io.readerThread.isAlive() && car.io.writerThread.isAlive());
            // getDelay gives the time left on the controller's scheduled timeout. The check passes
            // only if more than 20 and at most 30 seconds remain, which leaves room for the
            // seconds already spent on setup.
            long timeout = car.mainController.timeoutFuture.getDelay(TimeUnit.SECONDS);
            assertTrue(timeout > 20 && timeout <= 30);

            // The start event's screen size is queued before the phone's info: both reach the car.
            ByteBuffer size = car.awaitMessage(GalReceiver.MSG_SCREEN_RESOLUTION);
            car.awaitMessage(GalReceiver.MSG_PHONE_INFO);
            // The screen (320x470 here) is reported in landscape order.
            assertEquals(470, size.getInt());
            assertEquals(320, size.getInt());
            assertEquals(1, size.get());
        }
    }

    @Test
    public void withoutTheIntentsAccessoryTheFirstAttachedIsUsedOnceTheUserGrantsIt() throws Exception {
        UsbManager usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        Intent attached = new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);

        // The intent carries no EXTRA_ACCESSORY and the USB shadow has nothing attached yet, so
        // the activity logs and creates no session.
        ActivityController<MainActivity> none = AttachedCar.launch(attached);
        assertNull(none.get().accessorySession);
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.equals("accessory is null")));
        // Destroyed so the next launch starts from a fresh activity.
        none.pause().stop().destroy();

        // Now the manager reports an attached accessory but holds no permission for it, so this
        // launch must ask for permission instead of starting.
        shadowOf(usb).setAttachedUsbAccessory(AttachedCar.ACCESSORY);
        ActivityController<MainActivity> refused = AttachedCar.launch(attached);
        assertNull(refused.get().accessorySession);
        Intent request = new Intent("com.car.autolink.usb.ACTION_USB_ACCESSORY_PERMISSION")
                .setPackage(refused.get().getPackageName());
        // FLAG_NO_CREATE makes getBroadcast return null unless a matching PendingIntent already
        // exists, so the non-null result proves the activity asked for permission.
        PendingIntent asked = PendingIntent.getBroadcast(refused.get(), 0, request,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        assertNotNull(asked);

        // The user's answer comes back: a refusal is not asked again, a grant starts the link.
        refused.get().sendBroadcast(request);
        AttachedCar.idle();
        assertNull(refused.get().accessorySession);
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.equals("accessory permission refused")));
        shadowOf(usb).grantPermission(AttachedCar.ACCESSORY);
        refused.get().sendBroadcast(request);
        AttachedCar.idle();
        // Wraps the controller that is already running instead of launching a new one, so the
        // fixture's fields point at the session the grant just started.
        try (AttachedCar car = new AttachedCar(refused)) {
            assertSame(AttachedCar.ACCESSORY, car.activity.accessorySession.accessory);
            assertNotNull(car.protocol);
        }
    }

    @Test
    public void detachShutsTheConnectionDownOnce() throws Exception {
        try (AttachedCar car = new AttachedCar()) {
            DataConnection connection = car.activity.accessorySession;
            Intent detached = new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
            // The detach is broadcast through the activity's own context and takes effect only
            // once the main looper runs.
            car.activity.sendBroadcast(detached);
            AttachedCar.idle();

            assertTrue(car.activity.isFinishing());
            // Each check covers one part of the teardown: the controller is dropped, the
            // connection stops, its listener is cleared and its receiver is unregistered.
            assertNull(car.activity.mainController);
            assertFalse(connection.running);
            assertNull(connection.listener);
            assertFalse(connection.receiverRegistered);
            // Unregistered, the receiver gets no second detach.
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(detached).isEmpty());
        }
    }
}
