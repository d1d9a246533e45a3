package permissions;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The permissions are set first and o starts the request; results come back through the callback, not
 * a return value.
 */
public interface PermissionRequester {
    void n(String[] permissions);

    void o(PermissionCallback callback);
}
