/*
 * Sets the renderer's frame-available flag under its state lock and wakes any thread waiting on
 * that lock whenever the capture SurfaceTexture receives a new frame.
 */
package projection2;

import android.graphics.SurfaceTexture;

public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
  public final RenderThread renderThread;

  public FrameAvailableListener(RenderThread renderThread) {
    this.renderThread = renderThread;
  }

  @Override public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
    // The volatile flag is checked before locking, so frames that arrive after stopCapture clears
    // capturing are dropped without taking the lock.
    if (renderThread.projectionRenderer.capturing) {
      synchronized (renderThread.projectionRenderer.stateLock) {
        renderThread.projectionRenderer.frameAvailable = true;
        renderThread.projectionRenderer.stateLock.notifyAll();
      }

    }
  }
}
