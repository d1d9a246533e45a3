/*
 * When run, logs a protocol timeout and posts a DisconnectedEvent on the default bus; any
 * exception is printed rather than passed to the running thread.
 */
package autolink;

import java.util.TimerTask;

import events.DisconnectedEvent;
import org.greenrobot.eventbus.EventBus;

public final class ProtocolTimeoutTask extends TimerTask {
    @Override
    public final void run() {
        try {
            logging.Logger.tag("AutolinkControl").e("protocol connection timeout");
            EventBus.getDefault().post(new DisconnectedEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
