package projection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.usb.UsbManager;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.usb.UsbAccessoryTransport;
import autolink.AutolinkService;
import autolink.ProtocolBridge;
import events.DisconnectedEvent;
import protocol.ProtocolClient;

@RunWith(RobolectricTestRunner.class)
public class FrameIoThreadTest {
  public volatile boolean disconnected;

  @Subscribe
  public void onDisconnected(DisconnectedEvent event) {
    disconnected = true;
  }

  @Test
  public void readerKeepsFrameFromUsbAndReportsEndOfLink() throws Exception {
    byte[] frame = {3, 0, 0, 2, (byte) 0xAB, (byte) 0xCD};
    // Robolectric's UsbManager opens this file as the accessory.
    File usb = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile(),
        "usb-accessory-file");
    try (FileOutputStream out = new FileOutputStream(usb)) {
      out.write(frame);
    }
    Application app = RuntimeEnvironment.getApplication();
    AutolinkService service = new AutolinkService(app);
    service.connection = new UsbAccessoryTransport(app.getSystemService(UsbManager.class), null);
    ProtocolClient protocol = new ProtocolClient();
    protocol.bridge = new ProtocolBridge(service);
    ProjectionSession session = new ProjectionSession();
    GalReceiver receiver = new GalReceiver(null, session.appMessageListener, null);
    FrameIoController io = new FrameIoController(receiver);
    io.transport = protocol.holder;
    EventBus.getDefault().register(this);

    io.readerThread.start();
    io.readerThread.join(5000);

    assertEquals(1, receiver.incomingFrames.size());
    assertArrayEquals(frame, receiver.incomingFrames.get(0));
    // The end of the stream closes the link and reaches the app as a disconnect.
    assertTrue(io.closed.get());
    assertTrue(disconnected);
    EventBus.getDefault().unregister(this);
    service.release();
  }
}
