package events;

/**
 * Carries the Bluetooth MAC address of the car's session.
 */
public final class MacAddressEvent {
    public final String address;

    public MacAddressEvent(String address) {
        this.address = address;
    }
}
