package permissions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The system's answer to a runtime permission request reaches the callback. */
@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionRequesterTest {
    private static final String[] PERMS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    private final ArrayList<String> answers = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onResult(boolean granted) {
            answers.add("result " + granted);
        }

        @Override
        public void onDenied() {
            answers.add("denied");
        }
    };

    private ComponentActivity request() {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        RuntimePermissionRequester requester = new RuntimePermissionRequester(activity);
        requester.n(PERMS);
        requester.o(callback);
        return activity;
    }

    @Test
    public void grantedWhenTheSystemGrantsThemAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        request();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[result true]", answers.toString());
    }

    @Test
    public void deniedWhenTheUserDeniesOne() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMS[0]);
        shadowOf(app).denyPermissions(PERMS[1]);
        ComponentActivity activity = request();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("[result false, denied]", answers.toString());
    }
}
