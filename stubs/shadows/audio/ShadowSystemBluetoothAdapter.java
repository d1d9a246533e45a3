// Stand-in for the system's Bluetooth service behind BluetoothAdapter.enable (Robolectric's
// ShadowBluetoothAdapter always succeeds): a Robolectric shadow that, as the system does from
// Android 13, refuses apps targeting Android 13 or later (enable returns false); otherwise the
// adapter turns on and the system broadcasts ACTION_STATE_CHANGED with STATE_ON. setEnabled stays
// the test's switch for the user's setting.
package audio;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowSystemBluetoothAdapter extends ShadowBluetoothAdapter {
    @Implementation
    @Override
    protected boolean enable() {
        if (isEnabled()) {
            return true;
        }
        Application app = RuntimeEnvironment.getApplication();
        if (RuntimeEnvironment.getApiLevel() >= 33 && app.getApplicationInfo().targetSdkVersion >= 33) {
            return false;
        }
        // On at once, OFF straight to ON; the system turns on later, via STATE_TURNING_ON.
        super.enable();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        return true;
    }

    /**
     * Puts the adapter on or off as the user would, without the app's enable request.
     */
    @Override
    public void setEnabled(boolean enabled) {
        setState(enabled ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
    }
}
