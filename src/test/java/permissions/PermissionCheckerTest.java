/*
 * One test of PermissionChecker.hasAllPermissions, run against a MainActivity that is built but
 * never created. Between calls the test changes Robolectric's runtime grants and its overlay
 * switch. SYSTEM_ALERT_WINDOW must follow the switch, and the location permission must follow the
 * grant.
 */
package permissions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.prinono.autolink.activity.MainActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import util.CollectionUtils;

/** The overlay permission follows its own switch, runtime ones the system's grant. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {

    @Test
    public void overlayFollowsItsSwitchNotTheGrant() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SYSTEM_ALERT_WINDOW};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        ShadowSettings.setCanDrawOverlays(false);
        // Both permissions are granted, yet the overlay switch is off, so the result must be
        // false.
        assertFalse(PermissionChecker.hasAllPermissions(activity, CollectionUtils.toList(perms)));

        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(PermissionChecker.hasAllPermissions(activity, CollectionUtils.toList(perms)));

        // With the switch on, revoking only the runtime permission makes the result false again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(PermissionChecker.hasAllPermissions(activity, CollectionUtils.toList(perms)));
        // An empty list is not taken as all granted: the result must be false.
        assertFalse(PermissionChecker.hasAllPermissions(activity, new ArrayList<>()));
    }
}
