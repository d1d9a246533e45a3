package config;

/**
 * Bluetooth settings of one projection session: address is the phone's Bluetooth address that the
 * pairing requests to the car carry.
 */
public final class BluetoothConfig {
    /**
     * Null until set; nothing here checks its format.
     */
    public String address;
}
