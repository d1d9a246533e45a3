/*
 * Fetches the AlarmManager system service for an activity and returns it as a plain Object.
 */
package permissions;

import android.app.Activity;
import android.app.AlarmManager;

public abstract class AlarmAccess {
    public static Object getAlarmService(Activity activity) {
        return activity.getSystemService(AlarmManager.class);
    }
}
