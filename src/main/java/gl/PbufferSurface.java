package gl;

/**
 * Off-screen EGL surface; the render thread makes a 1x1 one to keep its context current when no
 * window surface is.
 */
public final class PbufferSurface extends EglSurfaceBase {
    public PbufferSurface(EglCore core) {
        super(core);
    }
}
