package dispatch;

import android.content.res.Resources;
import android.os.Handler;

import events.BluetoothPairingEvent;
import events.ConfigurationEvent;
import events.LandscapeEvent;
import events.ProjectionRequestEvent;
import events.ScreenResolutionEvent;
import events.VideoFocusEvent;
import nodes.CountedLeaf;
import nodes.FlaggedLeaf;
import nodes.Leaf;
import nodes.Node;
import nodes.TextLeaf;
import org.greenrobot.eventbus.EventBus;
import projection.ProjectionCallbacks;
import projection.ProjectionSession;

/**
 * The dispatcher of one projection session, wired by DataConnection.start and cleared by
 * AutolinkService.release. The session's router keeps the report router in first, the queue
 * holder (Holder 26) in second, the external router in third and the session's
 * ProjectionCallbacks (kind 1) in fourth. The report router keeps the Handler of the ReportThread
 * in first, its QueueSender in second, the thread in third and its LooperHandler (kind 1) in
 * fourth; the external router keeps its QueueSender in first and the Handler of the
 * ExternalThread in second, the thread and its LooperHandler (kind 0) in third and fourth.
 * Messages to the car go out with post (queued on the external thread) or send (on the caller's
 * thread); notices from the car go to the app with report (queued on the report thread) or dispatch
 * (on the caller's thread). Once release has cleared the slots, all four drop what they get.
 */
public final class Router {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;

    public final void post(Node message) {
        Router external = (Router) this.third;
        // Each link is checked for null, so after release any cleared slot makes post a no-op.
        Handler handler = external == null ? null : (Handler) external.second;
        if (handler != null) {
            // what is 0 for a message and 1 for a notice; LooperHandler routes by its own kind,
            // not by this value.
            handler.obtainMessage(0, message).sendToTarget();
        }
    }

    public final void send(Node message) {
        Holder holder = (Holder) this.second;
        // Unlike post, this skips the external thread and runs on the caller's thread.
        QueueSender sender = holder == null ? null : (QueueSender) holder.sender;
        if (sender != null) {
            sender.send(message);
        }
    }

    public final void report(Leaf notice) {
        Router report = (Router) this.first;
        // The report thread's Handler sits in the report router's first slot; a cleared link drops
        // the notice.
        Handler handler = report == null ? null : (Handler) report.first;
        if (handler != null) {
            handler.obtainMessage(1, notice).sendToTarget();
        }
    }

    /**
     * Turns a notice from the car into the app's event: the start of the link reports the phone's
     * screen configuration; car info asks for the phone's screen size to be sent, or, when the car
     * names no platform (status 2), for the phone to be held in landscape; the video channel
     * opening before capture runs (status 4) asks for screen capture permission; the video focus
     * and the pairing response pass on their values; the car's Bluetooth address, given when its
     * Bluetooth channel opens, is kept as the session's MAC address.
     */
    public final void dispatch(Leaf notice) {
        EventBus bus = EventBus.getDefault();
        // Kinds not listed below are only logged with a warning.
        switch (notice.getKind()) {
            case 1:
                // Resources.getSystem() gives the system configuration, without the app's own
                // overrides.
                bus.post(new ConfigurationEvent(Resources.getSystem().getConfiguration()));
                break;
            case 2:
                bus.post(new BluetoothPairingEvent(((FlaggedLeaf) notice).text));
                break;
            case 10:
                bus.post(new VideoFocusEvent(((CountedLeaf) notice).count));
                break;
            case 11:
                bus.post(new ScreenResolutionEvent());
                break;
            case 13:
                bus.post(new LandscapeEvent());
                break;
            case 16:
                ProjectionCallbacks callbacks = (ProjectionCallbacks) this.fourth;
                // The MAC is stored only while the session callbacks are still wired, and the cast
                // requires their target to be a ProjectionSession.
                if (callbacks != null) {
                    ((ProjectionSession) callbacks.target).macAddress = ((TextLeaf) notice).text;
                }
                break;
            case 17:
                bus.post(new ProjectionRequestEvent());
                break;
            default:
                logging.Logger.tag("Router").w("no event for notice kind " + notice.getKind());
        }
    }
}
