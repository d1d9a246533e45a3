/*
 * Sends one pairing request for the address currently in the channel's config each time it runs.
 * BluetoothChannel schedules it to repeat.
 */
package projection;

import java.util.TimerTask;

public final class PairingRequestTask extends TimerTask {
    public final BluetoothChannel channel;

    public PairingRequestTask(BluetoothChannel bluetoothChannel) {
        this.channel = bluetoothChannel;
    }

    @Override
    public final void run() {
        BluetoothChannel bluetoothChannel = this.channel;
        bluetoothChannel.endpoint.nativeSendPairingRequest(bluetoothChannel.config.address, 2);
    }
}
