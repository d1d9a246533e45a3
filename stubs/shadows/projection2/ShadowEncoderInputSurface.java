// Stand-in for the input surface of a video encoder (Robolectric's MediaCodec has none: its
// createInputSurface is native and answers null): Robolectric's own ShadowMediaCodec, whose
// createInputSurface gives a Surface over a SurfaceTexture, as the codec's buffer queue would.
package projection2;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaCodec.class)
public class ShadowEncoderInputSurface extends ShadowMediaCodec {
    @Implementation
    protected Surface createInputSurface() {
        return new Surface(new SurfaceTexture(0));
    }
}
