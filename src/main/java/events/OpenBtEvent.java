package events;

/**
 * Start Bluetooth audio towards the car at the given address.
 */
public final class OpenBtEvent {
    public final String address;

    public OpenBtEvent(String address) {
        this.address = address;
    }
}
