/*
 * Static pass-throughs to VelocityTracker's per-axis queries; each returns the tracker's answer
 * unchanged, and one form also takes an explicit pointer id.
 */
package ui;

import android.view.VelocityTracker;

public abstract class VelocityTrackerHelper {
    public static float getAxisVelocity(VelocityTracker velocityTracker, int i) {
        return velocityTracker.getAxisVelocity(i);
    }

    public static float getAxisVelocityWithPointer(VelocityTracker velocityTracker, int axis, int pointerId) {
        return velocityTracker.getAxisVelocity(axis, pointerId);
    }

    public static boolean isAxisSupported(VelocityTracker velocityTracker, int axis) {
        return velocityTracker.isAxisSupported(axis);
    }
}
