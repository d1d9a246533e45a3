/*
 * Turns sensor orientation callbacks into AutolinkService.onOrientationChange calls, but only when
 * the display rotation has actually changed.
 */
package autolink;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

public final class OrientationWatcher extends OrientationEventListener {
    public final AutolinkService service;

    public OrientationWatcher(AutolinkService service, Context context) {
        super(context);
        this.service = service;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        AutolinkService autolink = this.service;
        Context context = autolink.context;
        // The sensor angle is ignored and the display rotation, 0 to 3, is read instead, so tilts
        // that leave the rotation unchanged do nothing.
        int rotation = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRotation();
        if (rotation != autolink.rotation) {
            autolink.onOrientationChange(context.getResources().getConfiguration().orientation, rotation);
            autolink.rotation = rotation;
        }
    }
}
