package audio;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import app.log.AppLogger;
import autolink.ProtocolBridge;

/**
 * Bluetooth audio towards the car. Holds the phone's adapter and the car's device; once the
 * adapter is on it gives the phone's address to the listener (the protocol) so the car can ask to
 * pair, and once the car is bonded it tells the listener. A receiver registered at construction
 * brings adapter-on and bond changes here; AutolinkService.release unregisters it.
 */
public final class BluetoothAudio {
    public final Context context;
    public final BluetoothAdapter adapter;
    public BluetoothDevice device;
    public ProtocolBridge listener;
    public final ReceiverRegistration receiverRegistration;

    public BluetoothAudio(Context context) {
        this.context = context;
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Registration happens here, before listener or device is set; until then adapter-on finds
        // no listener and bond changes match no car device, so both are ignored.
        this.receiverRegistration = new ReceiverRegistration(context, new BluetoothStateReceiver(this), filter);
    }

    /**
     * From Android 12 the adapter and device calls need BLUETOOTH_CONNECT, which the main screen
     * asks for at start; without it they are skipped.
     */
    public boolean checkPermission() {
        // Below level 31 no runtime grant is needed for these calls, so they always pass.
        if (Build.VERSION.SDK_INT >= 31
                && this.context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            AppLogger.withTag("BtAudioAdapter").w("BLUETOOTH_CONNECT not granted");
            return false;
        }
        return true;
    }

    /**
     * The adapter is on: the phone's Bluetooth address goes to the car, which answers with its
     * pairing response.
     */
    public void onAdapterReady(BluetoothDevice device) {
        // The device argument is only logged; the address sent is the phone's own adapter address.
        AppLogger.withTag("BtAudioAdapter").d("adapter ready, car device: " + device);
        // checkPermission runs only when a listener exists, so its warning is logged only then.
        if (this.listener != null && checkPermission()) {
            this.listener.sendBluetoothAddress(this.adapter.getAddress());
        }
    }

    /**
     * The car's device is bonded with the phone: the car is told Bluetooth is connected.
     */
    public void onDeviceBonded(BluetoothDevice device) {
        AppLogger.withTag("BtAudioAdapter").d("bonded: " + device);
        // No permission check is made here; only a missing listener stops the notice.
        if (this.listener != null) {
            this.listener.notifyBluetoothConnected();
        }
    }
}
