package dispatch;

import nodes.Leaf;
import nodes.Node;
import projection.ProjectionCallbacks;

/**
 * The sending end of a dispatcher queue: messages go to the session through the session router's
 * ProjectionCallbacks, notices go to the session router's dispatch.
 */
public final class QueueSender {
    public final Router router;

    public QueueSender(Router router) {
        this.router = router;
    }

    public final void send(Node message) {
        // fourth is read per message, so messages that arrive after release clears it are dropped.
        ProjectionCallbacks callbacks = (ProjectionCallbacks) this.router.fourth;
        if (callbacks != null) {
            callbacks.sendMessage(message);
        }
    }

    public final void report(Leaf notice) {
        // Runs on the caller's thread, which for LooperHandler is the report thread.
        this.router.dispatch(notice);
    }
}
