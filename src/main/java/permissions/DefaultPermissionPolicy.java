/*
 * Maps a permission name to a settings Intent for granting it, reports whether it is granted, and
 * says whether a runtime request is needed. It covers usage stats, overlay, installed-apps
 * listing, notification and notification-listener permissions. The first two methods pass
 * unmatched names to VendorPolicy through super, while needsPermissionRequest returns false for
 * them. Each method tests the name with IntentUtil.matchesPermission in the same order and returns
 * from the first match. Candidate intents are kept only if IntentUtil.canResolve accepts them and
 * are combined through VendorPolicy.chooseIntent, usually ending with getFallbackIntent. Branches
 * depend on VendorPolicy's version and ROM checks and on system properties, and the class declares
 * no fields.
 */
package permissions;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;

import services.SystemServiceLocator;
import registry.NotificationListenerRegistry;

/**
 * Its type is the declared type of PermissionChecker.policy, so every policy object assigned there
 * is this class or a subclass of it.
 */
public class DefaultPermissionPolicy extends VendorPolicy {

    /**
     * Builds a settings Intent for the permission. Each handled permission returns from its own
     * block, so each call follows exactly one block.
     */
    @Override
    public Intent getPermissionIntent(Activity activity, String permission) {
        // The usage-access screen gets this app's package URI as data only when isAndroid10OrLater
        // is true. If nothing resolves the resulting intent, the fallback intent replaces it.
        if (IntentUtil.matchesPermission(permission, "android.permission.PACKAGE_USAGE_STATS")) {
            Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
            if (VendorPolicy.isAndroid10OrLater()) {
                intent.setData(IntentUtil.getPackageUri(activity));
            }
            if (!IntentUtil.canResolve(activity, intent)) {
                intent = VendorPolicy.getFallbackIntent(activity);
            }
            return intent;
        }

        if (IntentUtil.matchesPermission(permission, "android.permission.SYSTEM_ALERT_WINDOW")) {
            // Every path inside this block returns, so the overlay permission never reaches the
            // checks further down.
            if (VendorPolicy.isMarshmallowOrLater()) {
                Intent best = null;
                // A custom ROM with a special intent, on a device where isAndroid11OrLater is
                // true, uses that intent paired with the fallback through chooseIntent. Every
                // other device at this level tries the standard overlay screen scoped to this
                // package, or the fallback if that screen cannot resolve.
                if (VendorPolicy.isAndroid11OrLater() && VendorPolicy.isCustomRom() && VendorPolicy.hasSpecialIntent()) {
                    best = VendorPolicy.getSpecialIntent(activity);
                    best = VendorPolicy.chooseIntent(best, VendorPolicy.getFallbackIntent(activity));
                } else {
                    Intent generic = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    generic.setData(IntentUtil.getPackageUri(activity));
                    if (IntentUtil.canResolve(activity, generic)) {
                        best = generic;
                    } else {
                        best = VendorPolicy.getFallbackIntent(activity);
                    }
                }
                return best;
            } else {
                // When the Marshmallow check is false, the vendor is detected by system
                // properties. A non-empty value here selects the first vendor branch. Otherwise, a
                // non-custom ROM probes PROPERTY_KEYS and then a second vendor property, and a
                // custom ROM uses the special intent.
                String brévoryos = VendorPolicy.getSystemProperty("ro.build.version.emui");
                if (!TextUtils.isEmpty(brévoryos)) {
                    Intent monitorIntent = new Intent();
                    monitorIntent.setClassName("com.huawei.systemmanager",
                            "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
                    Intent notifIntent = new Intent();
                    notifIntent.setClassName("com.huawei.systemmanager",
                            "com.huawei.notificationmanager.ui.NotificationManagmentActivity");

                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // entry, and base is also set to null when canResolve rejects it.
                    Intent base = activity.getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager");
                    if (!IntentUtil.canResolve(activity, base)) {
                        base = null;
                    }

                    // matchesBrand always receives lower-cased brand and manufacturer strings.
                    String brand = Build.BRAND.toLowerCase();
                    String manufacturer = Build.MANUFACTURER.toLowerCase();
                    String romVersion = "";
                    if (VendorPolicy.matchesBrand(brand, manufacturer, VendorPolicy.EMUI_BRANDS)) {
                        // For example, "X_3.0.1" splits into ["X", "3.0.1"] and keeps "3.0.1". A
                        // value with no underscore that contains the matched prefix loses that
                        // prefix and any whitespace after it. Any other value is kept whole.
                        String emui = VendorPolicy.getSystemProperty("ro.build.version.emui");
                        String[] parts = emui.split("_");
                        if (parts.length > 1) {
                            emui = parts[1];
                        } else if (emui.contains("EmotionUI")) {
                            emui = emui.replaceFirst("EmotionUI\\s*", "");
                        }
                        romVersion = emui;
                    } else if (VendorPolicy.matchesBrand(brand, manufacturer, VendorPolicy.VIVO_BRANDS)) {
                        romVersion = VendorPolicy.getSystemProperty("ro.vivo.os.build.display.id");
                    } else if (VendorPolicy.matchesBrand(brand, manufacturer, VendorPolicy.INCREMENTAL_BRANDS)) {
                        romVersion = VendorPolicy.getSystemProperty("ro.build.version.incremental");
                    } else if (VendorPolicy.matchesBrand(brand, manufacturer, VendorPolicy.PROPERTY_BRANDS)) {
                        String[] props = VendorPolicy.PROPERTY_KEYS;
                        // takes the first non-empty property value
                        for (int i = 0; i < 2; i++) {
                            String key = props[i];
                            String value = VendorPolicy.getSystemProperty(key);
                            if (!TextUtils.isEmpty(value)) {
                                romVersion = value;
                                break;
                            }
                        }
                    } else if (VendorPolicy.matchesBrand(brand, manufacturer, VendorPolicy.LETV_BRANDS)) {
                        romVersion = VendorPolicy.getSystemProperty("ro.letv.release.version");
                    } else if (VendorPolicy.matchesBrand(brand, manufacturer, VendorPolicy.UI_VERSION_BRANDS)) {
                        romVersion = VendorPolicy.getSystemProperty("ro.build.uiversion");
                    } else if (VendorPolicy.matchesBrand(brand, manufacturer, VendorPolicy.MIFAVOR_BRANDS)) {
                        romVersion = VendorPolicy.getSystemProperty("ro.build.MiFavor_version");
                    } else if (VendorPolicy.matchesBrand(brand, manufacturer, VendorPolicy.ROM_VERSION_BRANDS)) {
                        romVersion = VendorPolicy.getSystemProperty("ro.rom.version");
                    } else if (VendorPolicy.matchesBrand(brand, manufacturer, VendorPolicy.ROM_ID_BRANDS)) {
                        romVersion = VendorPolicy.getSystemProperty("ro.build.rom.id");
                    } else if (VendorPolicy.matchesBrand(brand, manufacturer, VendorPolicy.GENERIC_BRANDS)) {
                        String[] props = VendorPolicy.FALLBACK_PROPERTY_KEYS;
                        // Same two-key probe as above, so FALLBACK_PROPERTY_KEYS must also hold at
                        // least two entries.
                        for (int i = 0; i < 2; i++) {
                            String key = props[i];
                            String value = VendorPolicy.getSystemProperty(key);
                            if (!TextUtils.isEmpty(value)) {
                                romVersion = value;
                                break;
                            }
                        }
                    } else {
                        romVersion = VendorPolicy.getSystemProperty("");
                    }

                    Intent preferred = null;
                    // A null romVersion counts as not starting with "3.0". For a version such as
                    // "3.0.1", notifIntent is taken first and monitorIntent is then offered to
                    // chooseIntent. For any other version, such as "4.1", the two are tried in the
                    // reverse order.
                    if ((romVersion != null ? romVersion : "").startsWith("3.0")) {
                        if (IntentUtil.canResolve(activity, notifIntent)) {
                            preferred = notifIntent;
                        }
                        if (IntentUtil.canResolve(activity, monitorIntent)) {
                            preferred = VendorPolicy.chooseIntent(preferred, monitorIntent);
                        }
                    } else {
                        if (IntentUtil.canResolve(activity, monitorIntent)) {
                            preferred = monitorIntent;
                        }
                        if (IntentUtil.canResolve(activity, notifIntent)) {
                            preferred = VendorPolicy.chooseIntent(preferred, notifIntent);
                        }
                    }

                    // The vendor launch intent and then the fallback are each offered to
                    // chooseIntent along with the current pick, so candidates are always
                    // considered in this fixed order, ending with the fallback.
                    if (IntentUtil.canResolve(activity, base)) {
                        preferred = VendorPolicy.chooseIntent(preferred, base);
                    }

                    preferred = VendorPolicy.chooseIntent(preferred, VendorPolicy.getFallbackIntent(activity));
                    return preferred;
                } else if (!VendorPolicy.isCustomRom()) {
                    String rom = "";
                    String[] keys = VendorPolicy.PROPERTY_KEYS;
                    boolean isOppo = false;
                    // A non-empty value from either of the first two PROPERTY_KEYS selects this
                    // vendor family, and the first non-empty value ends the probe.
                    for (int i = 0; i < 2; i++) {
                        rom = VendorPolicy.getSystemProperty(keys[i]);
                        if (!TextUtils.isEmpty(rom)) {
                            isOppo = true;
                            break;
                        }
                    }
                    if (isOppo) {
                        Intent oppoIntent = new Intent("com.oppo.safe.permission.PermissionTopActivity");
                        // Three packages' launch intents are tried in turn. The first one
                        // canResolve accepts becomes base, and base is null if none is accepted.
                        Intent base = activity.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
                        if (!IntentUtil.canResolve(activity, base)) {
                            base = activity.getPackageManager().getLaunchIntentForPackage("com.color.safecenter");
                            if (!IntentUtil.canResolve(activity, base)) {
                                base = activity.getPackageManager().getLaunchIntentForPackage("com.oplus.safecenter");
                                if (!IntentUtil.canResolve(activity, base)) {
                                    base = null;
                                }
                            }
                        }

                        Intent preferred = null;
                        // The permission-action intent, if it resolves, is the first pick; base
                        // and then the fallback go through chooseIntent after it.
                        if (IntentUtil.canResolve(activity, oppoIntent)) {
                            preferred = oppoIntent;
                        }
                        if (IntentUtil.canResolve(activity, base)) {
                            preferred = VendorPolicy.chooseIntent(preferred, base);
                        }
                        preferred = VendorPolicy.chooseIntent(preferred, VendorPolicy.getFallbackIntent(activity));
                        return preferred;
                    } else {
                        String vivoVersion = VendorPolicy.getSystemProperty("ro.vivo.os.build.display.id");
                        if (!TextUtils.isEmpty(vivoVersion)) {
                            // Only the launch intent of one package is tried here before the
                            // fallback.
                            Intent base = activity.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
                            if (!IntentUtil.canResolve(activity, base)) {
                                base = null;
                            }
                            Intent preferred = null;
                            if (IntentUtil.canResolve(activity, base)) {
                                preferred = base;
                            }
                            preferred = VendorPolicy.chooseIntent(preferred, VendorPolicy.getFallbackIntent(activity));
                            return preferred;
                        } else {
                            String brand = Build.BRAND.toLowerCase();
                            String manufacturer = Build.MANUFACTURER.toLowerCase();
                            // Devices matched by APP_OPS_BRANDS get the app-ops detail screen of
                            // the system settings app, with this package name set both as a
                            // fragment-argument extra and as the data URI. If that screen does not
                            // resolve, chooseIntent receives null and the fallback.
                            if (VendorPolicy.matchesBrand(brand, manufacturer, VendorPolicy.APP_OPS_BRANDS)) {
                                Intent intent = new Intent();
                                intent.setClassName("com.android.settings", "com.android.settings.Settings$AppOpsDetailsActivity");
                                Bundle extras = new Bundle();
                                extras.putString("package", activity.getPackageName());
                                intent.putExtra(":settings:show_fragment_args", extras);
                                intent.setData(IntentUtil.getPackageUri(activity));
                                Intent preferred = null;
                                if (IntentUtil.canResolve(activity, intent)) {
                                    preferred = intent;
                                }
                                preferred = VendorPolicy.chooseIntent(preferred, VendorPolicy.getFallbackIntent(activity));
                                return preferred;
                            } else {
                                return VendorPolicy.getFallbackIntent(activity);
                            }
                        }
                    }
                } else {
                    // For a custom ROM, the special intent is tried only when hasSpecialIntent is
                    // true, and the fallback is always offered after it.
                    Intent preferred = null;
                    if (VendorPolicy.hasSpecialIntent()) {
                        preferred = VendorPolicy.getSpecialIntent(activity);
                    }
                    preferred = VendorPolicy.chooseIntent(preferred, VendorPolicy.getFallbackIntent(activity));
                    return preferred;
                }
            }
        }

        if (IntentUtil.matchesPermission(permission, "com.android.permission.GET_INSTALLED_APPS")) {
            // Only a custom ROM with a special intent gets that intent, combined with the
            // fallback; every other device gets the fallback alone.
            if (VendorPolicy.isCustomRom()) {
                Intent preferred = null;
                if (VendorPolicy.hasSpecialIntent()) {
                    preferred = VendorPolicy.getSpecialIntent(activity);
                }
                preferred = VendorPolicy.chooseIntent(preferred, VendorPolicy.getFallbackIntent(activity));
                return preferred;
            } else {
                return VendorPolicy.getFallbackIntent(activity);
            }
        }

        if (IntentUtil.matchesPermission(permission, "android.permission.NOTIFICATION_SERVICE")) {
            return VendorPolicy.getNotificationIntent(activity);
        }

        // When isAndroid13OrLater is true, POST_NOTIFICATIONS skips this check and falls through
        // to super.
        if (!VendorPolicy.isAndroid13OrLater() && IntentUtil.matchesPermission(permission, "android.permission.POST_NOTIFICATIONS")) {
            return VendorPolicy.getNotificationIntent(activity);
        }

        if (IntentUtil.matchesPermission(permission, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
            Intent intent = null;
            if (VendorPolicy.isAndroid11OrLater()) {
                // the detail screen is only used when exactly one listener service is declared
                ListenerComponent existing = null;
                // For example, listeners A and B that both carry the listener permission clear
                // existing and stop the scan, while A with that permission and C with another
                // leave existing as A. A null registry leaves existing null.
                NotificationListenerRegistry registry = IntentUtil.getNotificationListenerRegistry(activity);
                if (registry != null) {
                    for (ListenerComponent comp : (ArrayList<ListenerComponent>) registry.listeners) {
                        if (TextUtils.equals(comp.permission, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
                            if (existing == null) {
                                existing = comp;
                            } else {
                                existing = null;
                                break;
                            }
                        }
                    }
                }
                if (existing != null) {
                    // The detail screen names the single listener as a component of this package
                    // with that class name, flattened to a string, and is used only if it
                    // resolves.
                    Intent candidate = new Intent("android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS");
                    candidate.putExtra("android.provider.extra.NOTIFICATION_LISTENER_COMPONENT_NAME",
                            new ComponentName(activity, existing.className).flattenToString());
                    if (IntentUtil.canResolve(activity, candidate)) {
                        intent = candidate;
                    }
                }
            }
            // Without a resolvable detail screen, including whenever isAndroid11OrLater is false,
            // the general listener settings action is used. That action is in turn replaced by the
            // fallback if it cannot resolve.
            if (intent == null) {
                if (Build.VERSION.SDK_INT >= 22) {
                    intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                } else {
                    intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                }
            }
            if (!IntentUtil.canResolve(activity, intent)) {
                intent = VendorPolicy.getFallbackIntent(activity);
            }
            return intent;
        }

        // Reached only by permissions not matched above, and by POST_NOTIFICATIONS when
        // isAndroid13OrLater is true.
        return super.getPermissionIntent(activity, permission);
    }

    /**
     * Checks the same permissions in the same order as getPermissionIntent. Each is answered by a
     * platform query or an app-op check, and unmatched names go to super.
     */
    @Override
    public boolean isPermissionGranted(Activity activity, String permission) {
        if (IntentUtil.matchesPermission(permission, "android.permission.PACKAGE_USAGE_STATS")) {
            return IntentUtil.isAppOpAllowed(activity, "android:get_usage_stats");
        }

        boolean result = false;
        if (IntentUtil.matchesPermission(permission, "android.permission.SYSTEM_ALERT_WINDOW")) {
            // Settings.canDrawOverlays answers when isMarshmallowOrLater is true. Otherwise
            // isOpAllowed checks the named op together with the number passed alongside it.
            if (VendorPolicy.isMarshmallowOrLater()) {
                result = Settings.canDrawOverlays(activity);
            } else {
                result = IntentUtil.isOpAllowed(activity, "OP_SYSTEM_ALERT_WINDOW", 24);
            }
            return result;
        }

        if (IntentUtil.matchesPermission(permission, "com.android.permission.GET_INSTALLED_APPS")) {
            return VendorPolicy.canListInstalledApps(activity);
        }

        if (IntentUtil.matchesPermission(permission, "android.permission.NOTIFICATION_SERVICE")) {
            // areNotificationsEnabled is a NotificationManager method from API level 24, hence the
            // SDK check. The object from SystemServiceLocator.getService is cast, so anything
            // other than a NotificationManager throws ClassCastException.
            if (Build.VERSION.SDK_INT >= 24) {
                NotificationManager nm = (NotificationManager) SystemServiceLocator.getService(activity);
                return nm.areNotificationsEnabled();
            } else {
                return IntentUtil.isOpAllowed(activity, "OP_POST_NOTIFICATION", 11);
            }
        }

        // Same check as for NOTIFICATION_SERVICE, applied only while isAndroid13OrLater is false;
        // on later versions the permission goes to super.
        if (!VendorPolicy.isAndroid13OrLater() && IntentUtil.matchesPermission(permission, "android.permission.POST_NOTIFICATIONS")) {
            if (Build.VERSION.SDK_INT >= 24) {
                NotificationManager nm = (NotificationManager) SystemServiceLocator.getService(activity);
                return nm.areNotificationsEnabled();
            } else {
                return IntentUtil.isOpAllowed(activity, "OP_POST_NOTIFICATION", 11);
            }
        }

        if (IntentUtil.matchesPermission(permission, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
            // The setting holds colon-separated flattened component names. An entry grants the
            // permission only if its package is this app's and its class loads with Class.forName.
            // An entry whose class fails to load prints a stack trace and the scan continues. For
            // example, "p/p.L:q/q.M" returns true only when p is this package and p.L exists. A
            // missing or empty setting returns false.
            String enabledListeners = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
            if (!TextUtils.isEmpty(enabledListeners)) {
                String[] entries = enabledListeners.split(":");
                for (String entry : entries) {
                    ComponentName component = ComponentName.unflattenFromString(entry);
                    if (TextUtils.equals(component.getPackageName(), activity.getPackageName())) {
                        String className = component.getClassName();
                        try {
                            Class.forName(className);
                            return true;
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return false;
        }

        return super.isPermissionGranted(activity, permission);
    }

    /**
     * Returns true only for GET_INSTALLED_APPS, in two cases; every other permission, matched or
     * not, gets false.
     */
    public boolean needsPermissionRequest(Activity activity, String permission) {
        if (IntentUtil.matchesPermission(permission, "android.permission.PACKAGE_USAGE_STATS")) {
            return false;
        }

        if (IntentUtil.matchesPermission(permission, "android.permission.SYSTEM_ALERT_WINDOW")) {
            return false;
        }

        if (IntentUtil.matchesPermission(permission, "com.android.permission.GET_INSTALLED_APPS")) {
            // The runtime path is checked first, so a device where both isMarshmallowOrLater and
            // hasRuntimeAccess are true never reaches the custom-ROM branch. A request is needed
            // when the permission is not granted and shouldShowRationale returns false.
            if (VendorPolicy.isMarshmallowOrLater() && VendorPolicy.hasRuntimeAccess(activity)) {
                if (activity.checkSelfPermission("com.android.permission.GET_INSTALLED_APPS") != PackageManager.PERMISSION_GRANTED) {
                    return !IntentUtil.shouldShowRationale(activity, "com.android.permission.GET_INSTALLED_APPS");
                }
                return false;
            } else if (VendorPolicy.isCustomRom()) {
                // prepareRomState runs before hasSpecialIntent is queried. With a special intent,
                // a request is needed exactly when canListInstalledApps, the same test
                // isPermissionGranted uses, returns false.
                VendorPolicy.prepareRomState();
                if (VendorPolicy.hasSpecialIntent()) {
                    return !VendorPolicy.canListInstalledApps(activity);
                }
                return false;
            } else {
                return false;
            }
        }

        if (IntentUtil.matchesPermission(permission, "android.permission.NOTIFICATION_SERVICE")) {
            return false;
        }

        if (!VendorPolicy.isAndroid13OrLater() && IntentUtil.matchesPermission(permission, "android.permission.POST_NOTIFICATIONS")) {
            return false;
        }

        if (IntentUtil.matchesPermission(permission, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
            return false;
        }

        return false;
    }

}
