package permissions;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Permissions and rationales arrive as separate lists; results come back through the callback, not
 * a return value.
 */
public interface PermissionRequester {
    void requestPermissions(Activity activity, ArrayList<String> permissions, ArrayList<String> rationales,
                            boolean showRationale, PermissionCallback callback);

    void requestPermissionsWithSettings(Activity activity, ArrayList<String> permissions, ArrayList<String> rationales,
                                        boolean showRationale, PermissionCallback callback);
}
