package events;

import android.content.Intent;

/**
 * Asks the activity to show the screen capture permission screen for the given intent; granted is
 * true when a capture waits to start again as soon as permission is given.
 */
public final class ProjectionPermissionEvent {
    public final Intent intent;
    public final boolean granted;

    public ProjectionPermissionEvent(Intent intent, boolean granted) {
        this.intent = intent;
        this.granted = granted;
    }
}
