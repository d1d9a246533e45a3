package permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * Platform-level and ROM-level facts for the permission policies, and the rules for permissions no
 * policy matches: those are runtime permissions, granted when the system grants them, and set in the
 * application details screen.
 */
public class VendorPolicy {
    /**
     * ROMs by the lower-case brand or manufacturer, each list paired with the property that holds
     * that ROM's version.
     */
    public static final String[] EMUI_BRANDS = {"huawei", "honor"};
    public static final String[] VIVO_BRANDS = {"vivo"};
    public static final String[] INCREMENTAL_BRANDS = {"xiaomi"};
    public static final String[] PROPERTY_BRANDS = {"oppo", "realme"};
    public static final String[] LETV_BRANDS = {"leeco", "letv"};
    public static final String[] UI_VERSION_BRANDS = {"360", "qiku"};
    public static final String[] MIFAVOR_BRANDS = {"zte"};
    public static final String[] ROM_VERSION_BRANDS = {"oneplus"};
    public static final String[] ROM_ID_BRANDS = {"nubia"};
    public static final String[] GENERIC_BRANDS = {"google"};
    /** Brands whose settings app carries the app-ops details screen. */
    public static final String[] APP_OPS_BRANDS = {"meizu"};

    /** The properties that hold the ColorOS version, older name first. */
    public static final String[] PROPERTY_KEYS = {"ro.build.version.opporom", "ro.build.version.oplusrom"};
    /** The plain Android build properties, for ROMs that keep no version of their own. */
    public static final String[] FALLBACK_PROPERTY_KEYS = {"ro.build.display.id", "ro.build.version.incremental"};

    /**
     * Looked up per device in hasRuntimeAccess, since not every device defines it.
     */
    private static final String GET_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS";

    /**
     * Whether the custom ROM manages app permissions in its own screens; null until prepareRomState.
     */
    public static Boolean romManagesPermissions;

    /**
     * Base rule: every permission leads to the application details screen; the permission itself
     * is not looked at.
     */
    public Intent getPermissionIntent(Activity activity, String permission) {
        return getFallbackIntent(activity);
    }

    public boolean isPermissionGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean isAndroid8OrLater() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isAndroid9OrLater() {
        return Build.VERSION.SDK_INT >= 28;
    }

    public static boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= 30;
    }

    public static boolean isAndroid12OrLater() {
        return Build.VERSION.SDK_INT >= 31;
    }

    public static boolean isAndroid13OrLater() {
        // API 32 is skipped, so that level counts as Android 12 here, not 13.
        return Build.VERSION.SDK_INT >= 33;
    }

    /**
     * The custom ROM is the one that keeps its version in the incremental build property.
     */
    public static boolean isCustomRom() {
        // Lower-cased so the lower-case list entries match however the device capitalizes them.
        return matchesBrand(Build.BRAND.toLowerCase(), Build.MANUFACTURER.toLowerCase(), INCREMENTAL_BRANDS);
    }

    /**
     * Reads once whether the custom ROM's own permission management is on; the ROM turns it off only
     * through its optimization switch.
     */
    public static void prepareRomState() {
        // Read once; later changes of the property are not seen while this value stays set.
        if (romManagesPermissions == null) {
            // Only the exact text false turns it off; a missing or unreadable property counts as
            // on.
            romManagesPermissions = !"false".equals(getSystemProperty("persist.sys.miui_optimization"));
        }
    }

    public static boolean hasSpecialIntent() {
        prepareRomState();
        // prepareRomState has just set it, so the unboxing never meets null.
        return romManagesPermissions;
    }

    /**
     * The app-ops details screen for this package, or null when nothing resolves it.
     */
    public static Intent getSpecialIntent(Activity activity) {
        Intent intent = new Intent();
        // An explicit component of the system settings app; where it is absent nothing resolves
        // and null comes back.
        intent.setClassName("com.android.settings", "com.android.settings.Settings$AppOpsDetailsActivity");
        Bundle extras = new Bundle();
        extras.putString("package", activity.getPackageName());
        // Arguments for the fragment the settings activity shows, naming this package.
        intent.putExtra(":settings:show_fragment_args", extras);
        intent.setData(IntentUtil.getPackageUri(activity));
        return IntentUtil.canResolve(activity, intent) ? intent : null;
    }

    /**
     * The first choice wins; the second is used only when there is no first.
     */
    public static Intent chooseIntent(Intent preferred, Intent next) {
        return preferred != null ? preferred : next;
    }

    public static Intent getFallbackIntent(Activity activity) {
        // The screen the other lookups fall back to; its package: URI opens the details of this
        // app.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, IntentUtil.getPackageUri(activity));
    }

    /**
     * The app's notification screen from Android 8 on, when something resolves it; else the fallback.
     */
    public static Intent getNotificationIntent(Activity activity) {
        if (isAndroid8OrLater()) {
            // EXTRA_APP_PACKAGE names the app; the action exists only from API 26, hence the check
            // above.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            if (IntentUtil.canResolve(activity, intent)) {
                return intent;
            }
        }
        return getFallbackIntent(activity);
    }

    /**
     * Reads a system property; an unreadable or missing one is empty.
     */
    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is hidden, so it is reached by reflection with an empty default;
            // RuntimeException is caught too, so a refused read also yields empty.
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, "");
            return value != null ? value.toString() : "";
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "";
        }
    }

    /**
     * Exact, case-sensitive match against either value, so both must come lower-cased like the
     * lists.
     */
    public static boolean matchesBrand(String brand, String manufacturer, String[] names) {
        for (String name : names) {
            if (name.equals(brand) || name.equals(manufacturer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether this device defines the installed-apps permission as a runtime (dangerous) one.
     */
    public static boolean hasRuntimeAccess(Activity activity) {
        try {
            // NameNotFoundException means this device does not define the permission at all.
            PermissionInfo info = activity.getPackageManager().getPermissionInfo(GET_INSTALLED_APPS, 0);
            // PROTECTION_MASK_BASE strips the flag bits so only the base protection level is
            // compared.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Where the device defines the installed-apps permission, the system's grant decides; elsewhere
     * nothing restricts the list.
     */
    public static boolean canListInstalledApps(Activity activity) {
        if (hasRuntimeAccess(activity)) {
            return ContextCompat.checkSelfPermission(activity, GET_INSTALLED_APPS) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }
}
