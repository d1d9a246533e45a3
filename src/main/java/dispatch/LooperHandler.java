package dispatch;

import android.os.Handler;
import android.os.Message;

import nodes.Leaf;
import nodes.Node;

/**
 * Handles what was queued on a dispatcher thread: kind 0 (ExternalThread) hands a message to the
 * external router's sender (first), kind 1 (ReportThread) hands a notice to the report router's
 * sender (second). Once release has cleared the sender, the item is dropped.
 */
public final class LooperHandler implements Handler.Callback {
    public final int kind;
    public final Router router;

    public LooperHandler(int kind, Router router) {
        this.kind = kind;
        this.router = router;
    }

    @Override
    public final boolean handleMessage(Message message) {
        // The handler's own kind picks the route; the message's what value is not consulted.
        switch (this.kind) {
            case 0: {
                QueueSender sender = (QueueSender) this.router.first;
                // Checked on each message because release may clear the slot while items are still
                // queued.
                if (sender != null) {
                    sender.send((Node) message.obj);
                }
                // Returning true marks the message handled, also when it was dropped.
                return true;
            }
            default: {
                // Every kind other than 0 takes this branch.
                QueueSender sender = (QueueSender) this.router.second;
                if (sender != null) {
                    sender.report((Leaf) message.obj);
                }
                return true;
            }
        }
    }
}
