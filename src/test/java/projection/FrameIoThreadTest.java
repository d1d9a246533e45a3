/*
 * Tests of the reader and writer threads that AttachedCar sets up between the accessory streams
 * and the receiver. toPhone is the car's end of the incoming stream, and incomingFrames collects
 * what the receiver was given. io exposes both threads and the closed flag. A frame split across
 * two writes must arrive whole. A truncated frame with end of stream, or a failed write, must
 * close the link and finish the activity.
 */
package projection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AttachedCar;

/** The reader and writer threads between the accessory and the receiver. */
@RunWith(RobolectricTestRunner.class)
public class FrameIoThreadTest {
    @Test
    public void framesFromTheCarReachTheReceiverWhole() throws Exception {
        try (AttachedCar car = new AttachedCar()) {
            byte[] payload = new byte[300];
            Arrays.fill(payload, (byte) 0x5A);
            byte[] frame = GalReceiver.frame(3, 1, payload);
            // Sent in two parts: the reader waits for the rest of the frame.
            car.toPhone.write(frame, 0, 100);
            // The pause gives the reader time to take the first 100 bytes alone before the rest
            // arrives.
            Thread.sleep(50);
            car.toPhone.write(frame, 100, frame.length - 100);
            // Polls up to 500 times every 10 ms, about 5 s, for the frame to arrive.
            for (int i = 0; i < 500 && car.receiver.incomingFrames.isEmpty(); i++) {
                Thread.sleep(10);
            }
            // Exactly one frame, equal to every byte written. The two writes were joined, not
            // delivered as two pieces.
            assertEquals(1, car.receiver.incomingFrames.size());
            assertArrayEquals(frame, car.receiver.incomingFrames.get(0));
        }
    }

    @Test
    public void aShortFrameAndTheEndOfTheStreamCloseTheLink() throws Exception {
        try (AttachedCar car = new AttachedCar()) {
            // Seven bytes and then end of stream, so the frame can never be completed.
            car.toPhone.write(new byte[] {3, 0, 0, 10, 1, 2, 3});
            car.toPhone.close();
            // Both threads are joined with a timeout before idling the main looper, so the close
            // has reached the activity before the checks.
            car.io.readerThread.join(5000);
            car.io.writerThread.join(5000);
            AttachedCar.idle();

            assertTrue(car.io.closed.get());
            assertFalse(car.io.writerThread.isAlive() || car.mainController.connection.open);
            assertTrue(car.activity.isFinishing());
        }
    }

    @Test
    public void aWriteFailureClosesTheLinkAndEndsTheWriter() throws Exception {
        try (AttachedCar car = new AttachedCar()) {
            // Waits for the phone-info message, so the startup writes are done before the output
            // is closed.
            car.awaitMessage(GalReceiver.MSG_PHONE_INFO);
            car.mainController.connection.output.close();
            // The screen-on notice makes the phone write to the closed output, and that write
            // fails.
            car.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            AttachedCar.idle();
            car.io.writerThread.join(5000);
            AttachedCar.idle();

            assertFalse(car.io.writerThread.isAlive());
            assertTrue(car.io.closed.get());
            assertFalse(car.mainController.connection.open);
            assertTrue(car.activity.isFinishing());
        }
    }
}
