package projection;

import androidx.emoji2.text.x_2;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;

import messages.ProjectionMessage;
import messages.ReadRequest;
import messages.ScreenOrientationNotification;
import messages.ScreenResolutionNotification;

public final class ProjectionSession {
    public static final int STATE_IDLE = 0;
    public final Object lock = new Object();
    public BluetoothChannel bluetoothChannel;
    public boolean landscape = true;
    public String macAddress = "00:00:00:00:00:00";

    public final AppMessageHandler appMessageListener;
    public int phase;
    public androidx.emoji2.text.o_2 bootstrap;


    public x_2 dispatcher;
    public GalReceiver gal;
    public VideoChannel videoChannel;
    public InputChannel inputChannel;
    public String carName;
    public int videoFocusMode;

    public VendorChannel vendorChannel;


    public ProjectionSession() {
        carName = "";
        appMessageListener = new AppMessageHandler(this);
    }

    // Forwards an outgoing message to the GAL receiver according to its type.
    public static void dispatchMessage(ProjectionSession session, ProjectionMessage message) {
        int type = message.getType();

        switch (type) {
            case 3:
                ScreenOrientationNotification orientationPacket = (ScreenOrientationNotification) message;
                session.gal.nativeSendScreenOrientationNotifi(orientationPacket.orientation, orientationPacket.rotation);
                break;

            case 9:
                ReadRequest galReadRequest = (ReadRequest) message;
                long[] values = galReadRequest.values;
                if (values != null && values.length > galReadRequest.index) {
                    session.gal.sendReadRequest(galReadRequest);
                } else {
                    session.gal.checkResult();
                }
                break;

            case 11:
                ScreenResolutionNotification resolutionPacket = (ScreenResolutionNotification) message;
                boolean landscape = resolutionPacket.landscape;
                session.gal.nativeSendScreenResolutionNotification(resolutionPacket.width, resolutionPacket.height, landscape);
                break;

        }
    }
}
