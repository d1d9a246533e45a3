package permissions;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The permissions are set first and request starts asking for them; results come back through the
 * callback, not a return value.
 */
public interface PermissionRequester {
    void setPermissions(String[] permissions);

    void request(PermissionCallback callback);
}
