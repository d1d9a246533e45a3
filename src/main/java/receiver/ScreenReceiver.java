package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.usb.DataConnection;
import autolink.AutolinkService;
import com.prinono.autolink.activity.MainActivity;

/**
 * The app's broadcast receiver, one class for the registrations told apart by kind. Kind 2 is
 * MainActivity's: screen on, off and user present go to the link controller as screen state 1, 2
 * and 3 (the state carries no value). Kind 3 is DataConnection's: the accessory being detached
 * shuts the connection down. Kind 4 is MainActivity's too: the user's answer to the accessory
 * permission prompt starts accessory mode again, which checks the permission.
 */
public final class ScreenReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public ScreenReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (this.kind) {
            case 2: {
                int state;
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    state = 1;
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    state = 2;
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    state = 3;
                } else {
                    // Other actions reaching this registration are ignored.
                    return;
                }
                AutolinkService controller = ((MainActivity) this.target).mainController;
                // Before the controller exists or after it is gone, the screen state is dropped.
                if (controller != null) {
                    // Screen states go through onSizeChange with 0 as the second argument.
                    controller.onSizeChange(state, 0);
                }
                break;
            }
            // No action check: any broadcast of this registration retries accessory mode.
            case 4:
                ((MainActivity) this.target).startAccessoryMode();
                break;
            default:
                // Only the detach matters; other actions reaching this registration are ignored.
                if ("android.hardware.usb.action.USB_ACCESSORY_DETACHED".equals(action)) {
                    logging.Logger.tag("DataConnection").d("accessory detached");
                    ((DataConnection) this.target).release();
                }
        }
    }
}
