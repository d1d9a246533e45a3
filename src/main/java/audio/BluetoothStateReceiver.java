/*
 * Turns two system broadcasts into BluetoothAudio calls. The adapter reaching STATE_ON calls
 * onAdapterReady with the stored car device. A bond change reaching BOND_BONDED for that same
 * device calls onDeviceBonded. Every other state and action is ignored.
 */
package audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Brings the adapter turning on, and the car's device becoming bonded, to its BluetoothAudio.
 */
public final class BluetoothStateReceiver extends BroadcastReceiver {
    public final BluetoothAudio audio;

    public BluetoothStateReceiver(BluetoothAudio audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing state extra reads as ERROR, which is not STATE_ON. Turning on, turning off
            // and off are all passed over, so only the final on state counts.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                this.audio.onAdapterReady(this.audio.device);
            }
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Only the car's device counts; other devices pairing meanwhile are ignored.
            if (device != null && device.equals(this.audio.device)
                    && intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR) == BluetoothDevice.BOND_BONDED) {
                this.audio.onDeviceBonded(device);
            }
        }
    }
}
