package permissions;

/**
 * The policy PermissionChecker picks for its platform level; it keeps DefaultPermissionPolicy's rules.
 */
public class FifthRomPolicy extends DefaultPermissionPolicy {
}
