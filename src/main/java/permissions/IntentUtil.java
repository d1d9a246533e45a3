/*
 * Static helpers for permission work on Android. They build the package URI that settings screens
 * take, check whether an intent has an activity to handle it, list this package's declared
 * services with their guarding permissions, and read app-op modes through either the public check
 * or AppOpsManager's int-code check found by reflection. Each method reads fresh state from the
 * activity's PackageManager or AppOpsManager and keeps nothing between calls.
 */
package permissions;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Method;

import registry.NotificationListenerRegistry;

/**
 * Declared abstract and holding only static methods, so it is used without an instance.
 */
public abstract class IntentUtil {
    /**
     * TextUtils.equals also counts two nulls as equal.
     */
    public static boolean matchesPermission(String permission, String name) {
        return TextUtils.equals(permission, name);
    }

    public static Uri getPackageUri(Activity activity) {
        // Uri.fromParts makes the package name the scheme-specific part, giving "package:"
        // followed by the name.
        return Uri.fromParts("package", activity.getPackageName(), null);
    }

    /**
     * A null intent never resolves.
     */
    public static boolean canResolve(Activity activity, Intent intent) {
        if (intent == null) {
            return false;
        }
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which
        // startActivity needs for an implicit intent, so an empty list means starting it would
        // fail.
        return !activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Lists the services declared by this package; null when the package cannot be read.
     */
    public static NotificationListenerRegistry getNotificationListenerRegistry(Activity activity) {
        PackageInfo info;
        try {
            // Without GET_SERVICES the services array is not filled in.
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        NotificationListenerRegistry registry = new NotificationListenerRegistry();
        // services is null when the package declares none, so the result is an empty registry,
        // unlike the null returned for an unreadable package.
        if (info.services != null) {
            for (ServiceInfo service : info.services) {
                ListenerComponent component = new ListenerComponent();
                component.className = service.name;
                // This is null when the service declares no permission.
                component.permission = service.permission;
                registry.listeners.add(component);
            }
        }
        return registry;
    }

    public static boolean isAppOpAllowed(Activity activity, String op) {
        AppOpsManager ops = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        int mode;
        // From API 29 unsafeCheckOpNoThrow takes over from the deprecated checkOpNoThrow. Any mode
        // but MODE_ALLOWED, MODE_DEFAULT included, counts as not allowed.
        if (Build.VERSION.SDK_INT >= 29) {
            mode = ops.unsafeCheckOpNoThrow(op, Process.myUid(), activity.getPackageName());
        } else {
            mode = ops.checkOpNoThrow(op, Process.myUid(), activity.getPackageName());
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Reads an op by its hidden number: the AppOpsManager field named opName when the platform has
     * it, else opCode. Where the platform offers no way to read the op, nothing restricts it and it
     * counts as allowed.
     */
    public static boolean isOpAllowed(Activity activity, String opName, int opCode) {
        AppOpsManager ops = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        int code = opCode;
        try {
            // getInt(null) reads a static field, so the platform's own constant replaces opCode
            // wherever the field exists.
            code = AppOpsManager.class.getDeclaredField(opName).getInt(null);
        } catch (ReflectiveOperationException e) {
            // the field is missing on this platform; the given number stands
        }
        try {
            // getMethod finds only public methods. The int-code overload is looked up by
            // reflection because it is not in the SDK's public API.
            Method check = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (Integer) check.invoke(ops, code, Process.myUid(), activity.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }

    /**
     * ActivityCompat answers false below API 23, and also before the first request.
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
