/*
 * Tests of a running link built by AttachedCar, which exposes the activity, the controller, the
 * session, the receiver and the byte streams. Each test holds one in try-with-resources so it is
 * closed afterwards. The tests act as the car by calling the receiver's listener or the video
 * listener directly. They also run the protocol timeout task by hand and drive orientation and
 * configuration changes. awaitMessage and readFrame read back the frames the phone wrote. Notices
 * pass through the session's handler threads and then the main thread, so tests idle those loopers
 * before checking.
 */
package projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.WindowManager;

import dispatch.Router;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.usb.DataConnection;
import app.usb.UsbAccessoryTransport;
import autolink.AutolinkService;
import testing.AttachedCar;

/** The running link: the car's notices, the protocol timeout, and what the phone tells the car. */
@RunWith(RobolectricTestRunner.class)
public class CarSessionTest {
    @Test
    public void byeByeDisconnectAndUnrecoverableErrorTearTheLinkDownOnce() throws Exception {
        // The four notices by which the car can end the link. Each is tried on a fresh link.
        List<Consumer<GalReceiver.AppMessageListener>> ends = List.of(
                car -> car.onByeByeRequest(1), GalReceiver.AppMessageListener::onByeByeResponse,
                GalReceiver.AppMessageListener::onDisconnected, car -> car.onUnrecoverableError(2));
        for (Consumer<GalReceiver.AppMessageListener> end : ends) {
            try (AttachedCar car = new AttachedCar()) {
                // The transport, connection, controller and two handler threads are captured
                // first, because teardown clears the fields that lead to them.
                UsbAccessoryTransport transport = car.activity.transport;
                DataConnection connection = car.activity.accessorySession;
                AutolinkService controller = car.mainController;
                HandlerThread report = (HandlerThread) ((Router) car.session.dispatcher.first).third;
                HandlerThread external = (HandlerThread) ((Router) car.session.dispatcher.third).third;

                // Teardown must be complete when the call returns: no looper is idled before the
                // checks.
                end.accept(car.receiver.listener);
                assertFalse(transport.open || connection.running);
                assertNull(car.activity.accessorySession);
                assertNull(car.activity.mainController);
                assertNull(controller.protocolSession);
                assertNull(controller.executor);
                assertNull(car.session.gal);
                assertTrue(car.activity.isFinishing());
                // Joined with a timeout and then checked, so a thread that never quits fails the
                // test instead of hanging it.
                report.join(5000);
                external.join(5000);
                assertFalse(report.isAlive() || external.isAlive());

                // A second notice finds nothing left to end.
                end.accept(car.receiver.listener);
                // The repeated notice must not throw, and the activity stays finishing.
                AttachedCar.idle();
                assertTrue(car.activity.isFinishing());
            }
        }
    }

    @Test
    public void carInfoNamesTheCarAndGetsTheScreenSize() throws Exception {
        try (AttachedCar car = new AttachedCar()) {
            // The resolution sent at link start is consumed first, so the next one read is the
            // answer to the car info.
            car.awaitMessage(GalReceiver.MSG_SCREEN_RESOLUTION);
            car.receiver.listener.onCarInfoCallback("Android", "Maker", "Car", "1", "2", "3", "/", "Head unit",
                    "1", "00:11:22:33:44:55", "area", 0);
            assertEquals("1", car.session.carName);
            // The size stored at the start of the link, with the landscape flag off.
            ByteBuffer size = car.awaitMessage(GalReceiver.MSG_SCREEN_RESOLUTION);
            assertEquals(car.mainController.screenWidth, size.getInt());
            assertEquals(car.mainController.screenHeight, size.getInt());
            // The landscape flag is a single byte after the width and height ints.
            assertEquals(0, size.get());
        }
    }

    @Test
    public void withoutVideoFocusTheProtocolTimeoutEndsTheLink() throws Exception {
        try (AttachedCar car = new AttachedCar()) {
            // The scheduled task itself, run now instead of after 30 s.
            ((Runnable) car.mainController.timeoutFuture).run();
            assertNull(car.activity.mainController);
            assertFalse(car.mainController.connection.open);
            assertTrue(car.activity.isFinishing());
        }
    }

    @Test
    public void videoFocusFromTheCarCancelsTheProtocolTimeout() throws Exception {
        try (AttachedCar car = new AttachedCar()) {
            ScheduledFuture<?> timeout = car.mainController.timeoutFuture;
            // The car reports video focus 2.
            car.session.videoChannel.videoSource.mVideoListener.videoFocusNotifCallback(2, false);
            // The notice goes through the session's report thread, then to the main thread.
            shadowOf(((Handler) ((Router) car.session.dispatcher.first).first).getLooper()).idle();
            AttachedCar.idle();
            // The timeout captured before the notice must now be cancelled, while the activity
            // stays open.
            assertTrue(timeout.isCancelled());
            assertEquals(2, car.activity.videoFocus);
            assertFalse(car.activity.isFinishing());
        }
    }

    @Test
    public void rotationIsSentOnlyWhenItChanges() throws Exception {
        try (AttachedCar car = new AttachedCar()) {
            // The display already reports 270 degrees. Both angles fed to the listener then match
            // that rotation, so only one orientation message should go out.
            shadowOf(car.activity.getSystemService(WindowManager.class).getDefaultDisplay())
                    .setRotation(Surface.ROTATION_270);
            car.mainController.orientationListener.onOrientationChanged(270);
            car.mainController.orientationListener.onOrientationChanged(280);
            // A screen-on notice after the two goes through the same queue.
            car.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            AttachedCar.idle();

            ByteBuffer orientation = car.awaitMessage(GalReceiver.MSG_ORIENTATION);
            assertEquals(car.activity.getResources().getConfiguration().orientation, orientation.getInt());
            assertEquals(4, orientation.getInt());
            // Frames are read until the size-change frame. Any further orientation frame before it
            // fails the test. The message type is the short at offset 4 of each frame.
            short next;
            do {
                next = ByteBuffer.wrap(car.readFrame(), 4, 2).getShort();
                assertNotEquals(GalReceiver.MSG_ORIENTATION, next);
            } while (next != GalReceiver.MSG_SIZE_CHANGE);
        }
    }

    @Test
    public void turningThePhoneKeepsTheLink() throws Exception {
        try (AttachedCar car = new AttachedCar()) {
            // A landscape copy of the current configuration, with width and height in dp swapped.
            Configuration turned = new Configuration(car.activity.getResources().getConfiguration());
            turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
            turned.screenWidthDp = car.activity.getResources().getConfiguration().screenHeightDp;
            turned.screenHeightDp = car.activity.getResources().getConfiguration().screenWidthDp;
            car.controller.configurationChange(turned);
            AttachedCar.idle();

            // The controller still holds the same activity, which still holds the same main
            // controller. The link stays open and its reader thread keeps running.
            assertSame(car.activity, car.controller.get());
            assertSame(car.mainController, car.activity.mainController);
            assertTrue(car.mainController.connection.open && car.io.readerThread.isAlive());
        }
    }
}
