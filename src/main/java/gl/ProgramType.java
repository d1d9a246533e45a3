package gl;

import android.opengl.GLES11Ext;

/**
 * Kinds of texture a TextureProgram draws, with their texture target and fragment shader.
 */
public enum ProgramType {
    /** An external (SurfaceTexture) texture, drawn as is. */
    TEXTURE_EXT(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n");

    public final int textureTarget;
    public final String fragmentShader;

    ProgramType(int textureTarget, String fragmentShader) {
        this.textureTarget = textureTarget;
        this.fragmentShader = fragmentShader;
    }
}
