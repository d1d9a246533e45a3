package overlay;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;

/**
 * Layout params of the full-screen overlay window that holds the phone screen in landscape (the
 * car's LandscapeEvent): kind 1 is made while the phone is in portrait, kind 2 while it is in
 * landscape; either way the window asks for landscape. The window is transparent and takes neither
 * focus nor touches.
 */
public final class OverlayParams extends WindowManager.LayoutParams {
    public final int kind;

    public OverlayParams(int kind) {
        super(MATCH_PARENT, MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCHABLE | FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        this.kind = kind;
        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
