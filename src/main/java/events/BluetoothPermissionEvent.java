package events;

/**
 * Bluetooth could not be switched on directly, so the user is asked to enable it.
 */
public final class BluetoothPermissionEvent {
}
