/*
 * Mutable pair of a class name and a permission; getPermissionIntent matches the permission and
 * builds a component from the class name.
 */
package permissions;

public final class ListenerComponent {
    public String className;
    public String permission;
}
