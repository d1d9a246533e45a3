package gl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * One EGL surface of an EglCore. The render thread creates and destroys the EGL surface itself and
 * stores it here with its size; -1 means no size.
 */
public class EglSurfaceBase {
    public final EglCore core;
    public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    public int width = -1;
    public int height = -1;

    public EglSurfaceBase(EglCore core) {
        this.core = core;
    }

    /** Makes the core's context current on this thread, drawing to and reading from this surface. */
    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(this.core.display, this.eglSurface, this.eglSurface, this.core.context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /** Hands what was drawn to the surface's consumer. */
    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(this.core.display, this.eglSurface);
    }
}
