package audio;

import android.content.Context;
import android.content.IntentFilter;

/**
 * A receiver registered on a context at construction: a is the context, d the receiver.
 * AutolinkService.release unregisters d from a.
 */
public final class ReceiverRegistration {
    public final Context a;
    public final BluetoothStateReceiver d;

    public ReceiverRegistration(Context context, BluetoothStateReceiver receiver, IntentFilter filter) {
        this.a = context;
        this.d = receiver;
        context.registerReceiver(receiver, filter);
    }
}
