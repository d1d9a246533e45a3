package autolink;

import java.util.TimerTask;

import events.DisconnectEvent;

/**
 * On timeout the connection is torn down by posting a disconnect event instead of acting directly.
 */
public final class ProtocolTimeoutTask extends TimerTask {
    @Override
    public final void run() {
        try {
            logging.Logger.tag("AutolinkControl").e("protocol connection timeout");
            bus.EventHub.getDefault().post(new DisconnectEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
