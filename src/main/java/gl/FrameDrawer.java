package gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a whole texture over the whole current surface with its TextureProgram. The full-frame
 * rectangle all drawers share is the companion.
 */
public final class FrameDrawer {
    public static final FullFrame companion = new FullFrame();

    public TextureProgram program;

    public FrameDrawer(TextureProgram program) {
        this.program = program;
    }

    /** Draws the texture, its coordinates transformed by texMatrix, over the full viewport. */
    public void drawFrame(int textureId, float[] texMatrix) {
        this.program.draw(textureId, texMatrix, companion.vertices, companion.texCoords, 4);
    }

    /** The rectangle covering clip space, as a triangle strip, with texture coordinates 0..1. */
    public static final class FullFrame {
        public final FloatBuffer vertices = floatBuffer(new float[] {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
        public final FloatBuffer texCoords = floatBuffer(new float[] {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

        private static FloatBuffer floatBuffer(float[] values) {
            FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(values);
            buffer.position(0);
            return buffer;
        }
    }
}
