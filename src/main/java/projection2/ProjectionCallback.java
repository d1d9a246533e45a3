/*
 * Handles media projection lifecycle events for one renderer. Resize and visibility changes are
 * only logged. A stop releases the renderer's virtual display, unregisters this callback and stops
 * the projection, then clears both fields. If an output listener is attached, it also posts a stop
 * event on the default event bus.
 */
package projection2;

import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;

import app.log.AppLogger;
import events.ProjectionStopEvent;
import org.greenrobot.eventbus.EventBus;

public final class ProjectionCallback extends MediaProjection.Callback {
  public final ProjectionRenderer renderer;

  public ProjectionCallback(ProjectionRenderer renderer) {
    super();
    this.renderer = renderer;
  }

  @Override
  public final void onCapturedContentResize(int width, int height) {
    AppLogger.withTag("ProjectionRenderer").d("onCapturedContentResize" + width + 'x' + height);
    super.onCapturedContentResize(width, height);
  }

  @Override
  public final void onCapturedContentVisibilityChanged(boolean visible) {
    AppLogger.withTag("ProjectionRenderer").d("onCapturedContentVisibilityChanged: " + visible);
    super.onCapturedContentVisibilityChanged(visible);
  }

  @Override
  public final void onStop() {
    AppLogger.withTag("ProjectionRenderer").d("onStop");
    super.onStop();
    ProjectionRenderer rnd = this.renderer;
    // Nulling the field after release lets the next setupSurface create a new display, because it
    // only creates one when the field is null.
    VirtualDisplay display = rnd.virtualDisplay;
    if (display != null) {
      display.release();
      rnd.virtualDisplay = null;
    }

    MediaProjection projection = rnd.mediaProjection;
    if (projection != null) {
      // The callback is unregistered before stop, so the projection being stopped delivers no
      // further events to it.
      projection.unregisterCallback(rnd.projectionCallback);
      rnd.mediaProjection.stop();
      // With the projection cleared, the next startCapture finds it null and asks for screen
      // capture permission again.
      rnd.mediaProjection = null;
    }

    if (rnd.outputListener != null) {
      EventBus.getDefault().post(new ProjectionStopEvent());
    }

  }
}
