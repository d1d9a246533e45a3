package gl;

import android.opengl.GLES20;

/**
 * GL helper of the render thread: fails loudly when a GL call has left an error.
 */
public final class GlUtil {
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
