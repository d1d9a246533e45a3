/*
 * Callback with two outcomes: onResult carries a granted flag, and onDenied takes no arguments.
 */
package permissions;

public interface PermissionCallback {
    void onResult(boolean granted);

    void onDenied();
}
