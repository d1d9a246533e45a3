package gl;

import android.view.Surface;

/**
 * EGL surface on an Android Surface (the encoder's input surface), which it keeps in surface.
 */
public final class WindowEglSurface extends EglSurfaceBase {
    public Surface surface;

    public WindowEglSurface(EglCore core) {
        super(core);
    }
}
