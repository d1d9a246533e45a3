/*
 * Owns one screen capture session: the media projection, the encoder and its input surface, the
 * virtual display, and a capture thread that runs a RenderThread. startCapture needs a projection;
 * without one it posts a permission event carrying the system capture intent and returns. With one
 * it sets the volatile capturing flag, stops any older capture thread and starts a new one. That
 * thread's setup throws unless encoderSurface is already set. stopCapture clears the flag under
 * stateLock, interrupts the thread, then releases the encoder surface and the codec.
 */
package projection2;

import android.content.Context;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import app.log.AppLogger;
import autolink.ProtocolBridge;
import events.ProjectionPermissionEvent;
import org.greenrobot.eventbus.EventBus;
import projection.ProjectionCallbacks;

public final class ProjectionRenderer {
    public VirtualDisplay virtualDisplay;
    /**
     * This single packet is refilled by the codec callback for every encoded frame.
     */
    public final VideoPacket frameBuffer;
    public MediaCodec mediaCodec;
    public MediaFormat format;
    public Surface encoderSurface;
    public MediaProjection mediaProjection;
    public final MediaProjectionManager projectionManager;
    public Thread captureThread;
    /**
     * Guards changes to capturing and frameAvailable; stopCapture and the frame listener both
     * notify waiters on it.
     */
    public final Object stateLock;
    public final Handler handler;
    /**
     * Volatile so the frame listener can read it on the handler thread without taking the lock.
     */
    public volatile boolean capturing;
    public boolean frameAvailable;
    /**
     * The defaults of 1280 by 720 at 30 fps set the SurfaceTexture buffer size, the virtual
     * display size and a frame interval of 33 ms.
     */
    public int width;
    public int height;
    public int frameRate;
    public String mimeType;
    public ProtocolBridge outputListener;
    public final ProjectionCallback projectionCallback;
    public ProjectionCallbacks projectionCallbacks;

    public ProjectionRenderer(Context context) {
        super();
        VideoPacket frame = new VideoPacket();
        frame.data = null;
        this.frameBuffer = frame;
        this.mediaProjection = null;
        this.captureThread = null;
        this.stateLock = new Object();
        this.width = 1280;
        this.height = 720;
        this.frameRate = 30;
        this.mimeType = "video/avc";
        this.projectionCallback = new ProjectionCallback(this);
        this.projectionManager = (MediaProjectionManager) context.getSystemService("media_projection");
        // A dedicated looper thread receives projection callbacks, frame-available events and
        // virtual display callbacks, which keeps them off the capture thread.
        HandlerThread thread = new HandlerThread("ProjectionRenderer");
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.projectionCallbacks = new ProjectionCallbacks();
    }

    public final void stopCapture() {
        Object lock = this.stateLock;
        // Capturing is cleared and waiters are woken under the lock, so the frame listener stops
        // setting frameAvailable from this point on.
        synchronized (lock) {
            this.capturing = false;
            this.stateLock.notifyAll();
        }

        // The interrupt breaks the render loop out of its blocking take, so the loop exits and
        // releases its EGL objects.
        if (this.captureThread != null) {
            this.captureThread.interrupt();
        }

        if (this.encoderSurface != null) {
            this.encoderSurface.release();
            this.encoderSurface = null;
        }

        try {
            // Stop and release each have their own catch, so a failed stop still lets release run,
            // and the finally clears the field whatever release does.
            if (this.mediaCodec != null) {
                try {
                    this.mediaCodec.stop();
                } catch (IllegalStateException e) {
                    AppLogger.withTag("ProjectionRenderer").printer().logThrowable(6, e);
                }

                try {
                    this.mediaCodec.release();
                } catch (IllegalStateException e) {
                    AppLogger.withTag("ProjectionRenderer").printer().logThrowable(6, e);
                } finally {
                    this.mediaCodec = null;
                }
            }
        } catch (Exception e) {
            AppLogger.withTag("ProjectionRenderer").printer().logThrowable(6, e);
        }
    }

    public final void startCapture() {
        if (mediaProjection == null) {
            AppLogger.withTag("ProjectionRenderer").d("mMediaProjection is null");
            // On API 34 and above, the intent is built from a config for the default display; the
            // true flag travels with the intent in the event.
            EventBus.getDefault().post(new ProjectionPermissionEvent(
                    Build.VERSION.SDK_INT >= 34
                            ? projectionManager.createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay())
                            : projectionManager.createScreenCaptureIntent(),
                    true
            ));
            return;
        }

        // This is set before the new thread registers its frame listener, which ignores frames
        // while the flag is false.
        capturing = true;
        // A still-running previous thread is told to quit, then joined until it exits.
        if (captureThread != null && captureThread.isAlive()) {
            captureThread.interrupt();
            try {
                // The join has no timeout, so startCapture blocks until the old thread has
                // finished its EGL cleanup.
                captureThread.join();
            } catch (InterruptedException e) {
                AppLogger.withTag("ProjectionRenderer").e("CaptureThread:" + e);
            }
            captureThread = null;
        }

        // Each start builds a new RenderThread, which queues its own init task in its constructor,
        // so run has a first task ready at once.
        RenderThread renderThread = new RenderThread(this);

        captureThread = new Thread(renderThread, "ScreenCaptureThread");
        captureThread.start();
    }
}
