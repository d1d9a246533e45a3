/*
 * Receives the encoder's asynchronous callbacks and forwards each encoded output buffer to the
 * renderer's output listener. Only onOutputBufferAvailable does work: it copies the buffer's valid
 * byte range into the renderer's shared packet, passes that packet on and returns the buffer to
 * the codec. The other callbacks ignore their events.
 */
package projection2;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import projection.ProjectionCallbacks;

public final class ProjectionCodecCallback extends MediaCodec.Callback {
  public final ProjectionRenderer owner;

  public ProjectionCodecCallback(ProjectionRenderer owner) {
    this.owner = owner;
  }


  @Override public final void onInputBufferAvailable(MediaCodec codec, int index) {
  }

  /**
   * @param codec the MediaCodec instance
   */
  @Override public final void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
    ProjectionRenderer renderer = this.owner;
    renderer.getClass();

    // An IllegalStateException, such as one from a codec that stopCapture has already stopped, is
    // caught so a late callback ends quietly.
    try {
      ByteBuffer outputBuffer = codec.getOutputBuffer(index);

      if (outputBuffer != null) {
        // Position and limit restrict the read to the bytes the codec marks as valid; for example,
        // offset 0 and size 4096 read bytes 0 through 4095.
        outputBuffer.position(info.offset);
        outputBuffer.limit(info.offset + info.size);
        // One packet object is reused for every frame, but each frame gets a new array, so data
        // kept from an earlier packet is not overwritten.
        VideoPacket frame = renderer.frameBuffer;
        frame.data = new byte[info.size];
        frame.size = info.size;
        frame.flags = info.flags;

        outputBuffer.get(frame.data, 0, info.size);
        if (renderer.outputListener != null) {
          renderer.outputListener.sendVideoPacket(renderer.frameBuffer);
        }

        // The buffer goes back to the codec only after the copy; false means it is not rendered to
        // a surface.
        codec.releaseOutputBuffer(index, false);
        ProjectionCallbacks callbacks = renderer.projectionCallbacks;
        if (callbacks != null) {
          System.currentTimeMillis();
          synchronized (callbacks){
          }
        }
      }
    } catch (IllegalStateException ignored) {
    }
  }

  /**
   * @param codec the MediaCodec instance
   */
  @Override public final void onError(MediaCodec codec, MediaCodec.CodecException e) {
  }

  /**
   * @param codec the MediaCodec instance
   */
  @Override public final void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
  }
}
