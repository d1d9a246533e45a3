/*
 * Chooses one permission policy when the class is first initialised, then uses it to test whether
 * every requested permission is granted. The static block runs the version checks from
 * isAndroid13OrLater down to isMarshmallowOrLater and stops at the first that returns true. If
 * none does, it uses DefaultPermissionPolicy. The field is public and not final, so any code can
 * replace it and every later call sees the replacement.
 */
package permissions;

import com.prinono.autolink.activity.MainActivity;

import java.util.ArrayList;

public abstract class PermissionChecker {
    public static DefaultPermissionPolicy policy;

    static {
        if (VendorPolicy.isAndroid13OrLater()) {
            policy = new FirstRomPolicy();
        } else if (VendorPolicy.isAndroid12OrLater()) {
            policy = new SecondRomPolicy();
        } else if (VendorPolicy.isAndroid11OrLater()) {
            policy = new ThirdRomPolicy();
        } else if (VendorPolicy.isAndroid10OrLater()) {
            policy = new FourthRomPolicy();
        } else if (VendorPolicy.isAndroid9OrLater()) {
            policy = new FifthRomPolicy();
        } else if (VendorPolicy.isAndroid8OrLater()) {
            policy = new SixthRomPolicy();
        } else if (VendorPolicy.isMarshmallowOrLater()) {
            policy = new SeventhRomPolicy();
        } else {
            policy = new DefaultPermissionPolicy();
        }
    }

    /**
     * Returns false for an empty list and stops at the first permission the policy reports as not
     * granted. For example, ["A", "B"] with A denied returns false without checking B. A null list
     * throws NullPointerException.
     */
    public static boolean hasAllPermissions(MainActivity activity, ArrayList<String> perms) {
        if (perms.isEmpty()) {
            return false;
        }

        for (String perm : perms) {
            if (!policy.isPermissionGranted(activity, perm)) {
                return false;
            }
        }
        return true;
    }

}
