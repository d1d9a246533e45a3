package audio;

import android.content.Context;
import android.content.IntentFilter;

/**
 * A receiver registered on a context at construction. AutolinkService.release unregisters the
 * receiver from the context.
 */
public final class ReceiverRegistration {
    public final Context context;
    public final BluetoothStateReceiver receiver;

    public ReceiverRegistration(Context context, BluetoothStateReceiver receiver, IntentFilter filter) {
        this.context = context;
        this.receiver = receiver;
        // Registration is a side effect of construction; context and receiver are kept so the same
        // pair can be unregistered.
        context.registerReceiver(receiver, filter);
    }
}
