package permissions;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks the system for runtime permissions on behalf of an activity. Each request registers its own
 * launcher with the activity's result registry without a lifecycle owner, so a request may start at
 * any point of the activity's life; the launcher is unregistered when the answer arrives. The answer
 * counts as granted only when the system grants every permission asked for.
 */
public class RuntimePermissionRequester implements PermissionRequester {
    /**
     * Static, so two requests, even from different requesters, never register under the same key.
     */
    private static final AtomicInteger nextKey = new AtomicInteger();

    public final ComponentActivity activity;
    public String[] permissions;

    public RuntimePermissionRequester(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    @Override
    public void request(PermissionCallback callback) {
        String key = "permissions.RuntimePermissionRequester#" + nextKey.getAndIncrement();
        // One-element array so the callback lambda can reach the launcher that is only assigned
        // after register returns.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    // Unregistered before the callback runs, so the key is released even if the
                    // callback throws.
                    launcher[0].unregister();
                    // An empty answer (request cancelled) counts as denied.
                    boolean granted = !result.isEmpty() && !result.containsValue(Boolean.FALSE);
                    // onResult always comes first; onDenied follows only on a denial.
                    callback.onResult(granted);
                    if (!granted) {
                        callback.onDenied();
                    }
                });
        // setPermissions must have run before; this launches whatever array it stored.
        launcher[0].launch(permissions);
    }
}
