package projection2;

import android.opengl.GLES20;

import gl.WindowEglSurface;

/**
 * Runnable chosen by kind. The only kind built is 15: the frame loop a RenderThread queues after its
 * setup. Each run waits out the frame interval and then for a new captured frame, draws the
 * newest one to the encoder surface and queues itself again, until capture ends.
 */
public final class FrameLoopTask implements Runnable {
    public final int kind;
    public final Object target;

    public FrameLoopTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                // kind 15
                RenderThread renderThread = (RenderThread) this.target;
                ProjectionRenderer renderer = renderThread.projectionRenderer;
                try {
                    // Paces frames: last frame at 1000 ms, interval 33 ms and now 1020 ms gives a
                    // 13 ms sleep.
                    long wait = renderThread.lastFrameTime + renderThread.frameIntervalMs - System.currentTimeMillis();
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                    synchronized (renderer.stateLock) {
                        // Looping guards against spurious wakeups; it waits until a frame arrives
                        // or capture stops.
                        while (renderer.capturing && !renderer.frameAvailable) {
                            renderer.stateLock.wait();
                        }
                        // Capture ended: the thread quits and this task is not queued again, which
                        // ends the loop.
                        if (!renderer.capturing) {
                            renderThread.quit();
                            return;
                        }
                        // Cleared under the lock, so a frame signalled while drawing sets it again
                        // and is not lost.
                        renderer.frameAvailable = false;
                    }
                } catch (InterruptedException e) {
                    // Kept set, so the render loop's next take() ends it.
                    Thread.currentThread().interrupt();
                    return;
                }
                // Latches the newest buffer of the virtual display; older ones are skipped.
                renderThread.surfaceTexture.updateTexImage();
                // The matrix belongs to the buffer just latched, so it is read only after
                // updateTexImage.
                renderThread.surfaceTexture.getTransformMatrix(renderThread.texMatrix);
                WindowEglSurface window = renderThread.eglWindowSurface;
                // The encoder surface must be current before the viewport is set and the frame
                // drawn.
                window.makeCurrent();
                GLES20.glViewport(0, 0, window.width, window.height);
                renderThread.glDrawer.drawFrame(renderThread.textureId, renderThread.texMatrix);
                window.swapBuffers();
                renderThread.lastFrameTime = System.currentTimeMillis();
                // Each frame is one queue entry; the next one runs when the render loop takes it.
                renderThread.taskQueue.offer(renderThread.obtainTask(-1, this));
            }
        }
    }
}
