package events;

/**
 * The car asks the phone to pair with its Bluetooth at the given address.
 */
public final class BluetoothPairingEvent {
    public final String address;

    public BluetoothPairingEvent(String address) {
        this.address = address;
    }
}
