/*
 * Mutable holder for a single granted flag, false until it is set.
 */
package permissions;

public final class PermissionState {
    public boolean granted;
}
