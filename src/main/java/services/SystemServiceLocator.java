package services;

import android.app.NotificationManager;
import android.content.Context;

public abstract class SystemServiceLocator {
    /**
     * Returns the notification service as Object, so callers cast it to NotificationManager themselves.
     */
    public static Object getService(Context context) {
        // Null when the service is unavailable, as with getSystemService.
        return context.getSystemService(NotificationManager.class);
    }
}
