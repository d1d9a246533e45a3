/*
 * Holds the state of one projection session: its channels, the GalReceiver, the router and the car
 * details reported back. dispatchMessage maps each outgoing message type to a native send on the
 * receiver, casting the message to the node class its type implies. Types it does not list are
 * ignored. The lock guards mediaStopped, which media-start messages update before the car is told.
 */
package projection;

import dispatch.Router;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;

import nodes.BlobNode;
import nodes.FlagNode;
import nodes.Label;
import nodes.RangeNode;
import nodes.ResetMessage;
import nodes.Node;
import nodes.PairNode;
import nodes.TripleNode;

public final class ProjectionSession {
    public static final int STATE_IDLE = 0;
    /**
     * Guards mediaStopped between threads.
     */
    public final Object lock = new Object();
    public BluetoothChannel bluetoothChannel;
    /**
     * Starts true, so media counts as stopped until a start message with flag true arrives; a
     * later start=false sets it back to true.
     */
    public boolean mediaStopped = true;
    public String macAddress = "00:00:00:00:00:00";

    public final AppMessageHandler appMessageListener;
    public int phase;
    public dispatch.Holder holder;


    public Router dispatcher;
    public GalReceiver gal;
    public VideoChannel videoChannel;
    public InputChannel inputChannel;
    public String carName;
    public int videoFocusMode;

    public VendorChannel vendorChannel;
    public int sessionType;
    public int mode;


    public ProjectionSession() {
        carName = "";
        // The handler reports car information through dispatcher, so dispatcher must be set before
        // that information arrives.
        appMessageListener = new AppMessageHandler(this);
    }

    // Forwards an outgoing message to the GAL receiver according to its type.
    public static void dispatchMessage(ProjectionSession session, Node message) {
        // The type decides the cast below; a message whose class does not match its type fails
        // with a ClassCastException.
        int type = message.getType();

        switch (type) {
            case 1:
                RangeNode sizeChange = (RangeNode) message;
                session.gal.nativeSendSizeChange(sizeChange.low, sizeChange.high);
                break;

            case 2:
                // Video data reaches the car only after the phone has told it media may start.
                boolean start = ((FlagNode) message).flag;
                // mediaStopped changes under the lock, before the car is told.
                synchronized (session.lock) {
                    session.mediaStopped = !start;
                }
                session.gal.nativeSendMediaStart(start);
                break;

            case 3:
                PairNode orientationPacket = (PairNode) message;
                session.gal.nativeSendScreenOrientationNotifi(orientationPacket.first, orientationPacket.second);
                break;

            case 4:
                // bluetoothChannel must be set before a type-4 message, because it is used right
                // after this send.
                session.gal.nativeSendBluetoothAddress(((Label) message).text);
                // The Bluetooth channel then asks the car to pair with that address until it answers.
                session.bluetoothChannel.requestPairing(((Label) message).text);
                break;

            case 7:
                session.gal.nativeSendByeByeRequest(((ResetMessage) message).code);
                break;

            case 9:
                BlobNode galReadRequest = (BlobNode) message;
                long[] values = galReadRequest.values;
                // Sends the read request only if values has more entries than count, e.g. 3 values
                // with count 2. A null or shorter array only checks the result.
                if (values != null && values.length > galReadRequest.count) {
                    session.gal.sendReadRequest(galReadRequest);
                } else {
                    session.gal.checkResult();
                }
                break;

            case 11:
                TripleNode resolutionPacket = (TripleNode) message;
                boolean landscape = resolutionPacket.flag;
                session.gal.nativeSendScreenResolutionNotification(resolutionPacket.first, resolutionPacket.second, landscape);
                break;

        }
    }
}
