/*
 * Runs a GL task loop on the capture thread. It creates an EGL context and keeps a 1x1 pbuffer
 * current. It then wires the virtual display to draw into a SurfaceTexture backed by an external
 * texture, and wraps the encoder's input surface in an EGL window surface. Work arrives as pooled
 * Task objects on a blocking deque: the first task taken supplies the context to share, type -1
 * runs a Runnable payload, and -9 ends the loop. On exit it releases the GL objects, the pbuffer
 * and the EGL core, in that order, then notifies waiters on lock.
 */
package projection2;

import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.DisplayMetrics;
import android.view.Surface;

import gl.EglCore;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;

import app.log.AppLogger;
import gl.EglSurfaceBase;
import gl.FrameDrawer;
import gl.GlUtil;
import gl.PbufferSurface;
import gl.ProgramType;
import gl.Task;
import gl.TextureProgram;
import gl.WindowEglSurface;

public final class RenderThread implements Runnable {
    public final ProjectionRenderer projectionRenderer;
    public EglCore eglCore;
    /**
     * Guards eglCore creation and the running flag; it is notified once the core is created and
     * again after shutdown.
     */
    public final Object lock;
    public PbufferSurface pbuffer;
    /**
     * Finished tasks are returned here and handed out again by obtainTask instead of allocating
     * new ones.
     */
    public final LinkedBlockingQueue taskPool;
    /**
     * A deque rather than a queue, so quit can put its task ahead of everything already waiting.
     */
    public final LinkedBlockingDeque taskQueue;
    public boolean running;
    public FrameDrawer glDrawer;
    public Surface surface;
    public SurfaceTexture surfaceTexture;
    public WindowEglSurface eglWindowSurface;
    public int textureId;
    public final float[] texMatrix;
    public long lastFrameTime;
    /**
     * Set in setupSurface from the renderer's frame rate: 33 ms at 30 fps.
     */
    public long frameIntervalMs;
    public final FrameAvailableListener frameListener;
    public final FrameLoopTask frameLoop;

    public RenderThread(ProjectionRenderer projectionRenderer) {
        super();
        this.projectionRenderer = projectionRenderer;
        this.eglCore = null;
        this.lock = new Object();
        this.taskPool = new LinkedBlockingQueue();
        this.taskQueue = new LinkedBlockingDeque();
        this.running = true;
        AppLogger.withTag("EglTask").printer().logMessage("shared_context=" + this.eglCore, 4);
        // The init task is queued before the thread starts; its null payload makes run build the
        // EglCore from a null EGLContext.
        this.taskQueue.offer(this.obtainTask(-8, null));
        this.texMatrix = new float[16];
        this.lastFrameTime = System.currentTimeMillis();
        this.frameListener = new FrameAvailableListener(this);
        this.frameLoop = new FrameLoopTask(15, this);
    }

    /**
     * poll does not block, so an empty pool allocates a new task. Either way, type and payload are
     * overwritten, so no stale values survive.
     */
    public final Task obtainTask(int taskType, Object payload) {
        Task task = (Task) this.taskPool.poll();
        if (task != null) {
            task.type = taskType;
            task.payload = payload;
        } else {
            task = new Task();
            task.type = taskType;
            task.payload = payload;
        }

        return task;
    }

    /**
     * Must run on this thread after the EglCore exists and after the renderer's encoderSurface is
     * set; any exception it throws makes run skip the task loop.
     */
    public final void setupSurface() {
        FrameDrawer frameDrawer = this.glDrawer = new FrameDrawer(new TextureProgram(ProgramType.TEXTURE_EXT));
// 创建纹理
        TextureProgram program = frameDrawer.program;
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GlUtil.checkGlError("glGenTextures");
        int textureId = textures[0];
        int target = program.textureTarget;
        GLES20.glBindTexture(target, textureId);
        GlUtil.checkGlError("glBindTexture " + textureId);
        // Four texture parameters are set on the bound target before the SurfaceTexture takes over
        // the texture.
        GLES20.glTexParameterf(target, 10241, 9728.0F);
        GLES20.glTexParameterf(target, 10240, 9729.0F);
        GLES20.glTexParameteri(target, 10242, 33071);
        GLES20.glTexParameteri(target, 10243, 33071);
        GlUtil.checkGlError("glTexParameter");

        this.textureId = textureId;

// 创建 SurfaceTexture
        SurfaceTexture surfaceTexture = new SurfaceTexture(this.textureId, false);
        this.surfaceTexture = surfaceTexture;
        surfaceTexture.setDefaultBufferSize(this.projectionRenderer.width, this.projectionRenderer.height);
        // This Surface is what the virtual display renders into.
        this.surface = new Surface(this.surfaceTexture);

// 创建EGL WindowSurface
        Surface encoderSurface = this.projectionRenderer.encoderSurface;
        WindowEglSurface windowSurface = new WindowEglSurface(this.eglCore);
        // A new WindowEglSurface starts without an EGL surface, so this check only rejects a
        // wrapper that has already been attached.
        if (windowSurface.eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        EglCore windowCore = windowSurface.core;
        // A null encoder surface also fails this instanceof test, so setup throws if capture
        // starts before the encoder's surface exists.
        if (!(encoderSurface instanceof Surface)) {
            throw new RuntimeException("invalid surface: " + encoderSurface);
        }
        int[] surfaceAttribs = {12344};
        EGLSurface windowEglSurface = EGL14.eglCreateWindowSurface(windowCore.display, windowCore.config, encoderSurface, surfaceAttribs, 0);
        EglCore.checkEglError("eglCreateWindowSurface");
        if (windowEglSurface == null) {
            throw new RuntimeException("surface was null");
        }
        windowSurface.eglSurface = windowEglSurface;
        int[] widthValue = new int[1];
        // The window surface's size is read back from EGL rather than copied from the renderer's
        // width and height.
        EGL14.eglQuerySurface(windowCore.display, windowEglSurface, 12375, widthValue, 0);
        windowSurface.width = widthValue[0];
        int[] heightValue = new int[1];
        EGL14.eglQuerySurface(windowCore.display, windowSurface.eglSurface, 12374, heightValue, 0);
        windowSurface.height = heightValue[0];
        windowSurface.surface = encoderSurface;
        this.eglWindowSurface = windowSurface;
        windowSurface.makeCurrent();
// 设置帧可用监听器
        surfaceTexture = this.surfaceTexture;
        // Frame-available events are delivered on the renderer's handler thread, not this GL
        // thread, so the listener only sets a flag under the lock.
        surfaceTexture.setOnFrameAvailableListener(this.frameListener, this.projectionRenderer.handler);
// 计算帧间隔
        this.frameIntervalMs = (long) (1000.0F / this.projectionRenderer.frameRate);

// 开始VirtualDisplay
        if (projectionRenderer.virtualDisplay == null) {
            projectionRenderer.mediaProjection.registerCallback(projectionRenderer.projectionCallback, projectionRenderer.handler);
            projectionRenderer.virtualDisplay = projectionRenderer.mediaProjection.createVirtualDisplay("Mirror Display", projectionRenderer.width, projectionRenderer.height, DisplayMetrics.DENSITY_DEFAULT, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, projectionRenderer.handler);
        } else {
            projectionRenderer.virtualDisplay.resize(projectionRenderer.width, projectionRenderer.height, DisplayMetrics.DENSITY_DEFAULT);
            projectionRenderer.virtualDisplay.setSurface(surface);
        }

        if (this.frameLoop != null) {
            // The frame loop is queued as a runnable task, so it runs on this thread inside the
            // task loop below.
            this.taskQueue.offer(this.obtainTask(-1, this.frameLoop));
        }
    }

    /**
     * Each release step checks for null, so a setup that failed partway still frees whatever it
     * had created.
     */
    public final void releaseEgl() {
        if (this.glDrawer != null) {
            if (this.glDrawer.program != null) {
                FrameDrawer glDrawer = this.glDrawer;
                TextureProgram shaderProgram = glDrawer.program;
                // A handle of -1 and a null program mark the shader as deleted.
                GLES20.glDeleteProgram(shaderProgram.programHandle);
                shaderProgram.programHandle = -1;
                glDrawer.program = null;
            }
            this.glDrawer = null;
        }

        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }

        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }

        if (this.eglWindowSurface != null) {
            WindowEglSurface windowSurface = this.eglWindowSurface;
            EglCore core = windowSurface.core;
            EGLSurface eglSurface = windowSurface.eglSurface;
            EGL14.eglDestroySurface(core.display, eglSurface);
            windowSurface.eglSurface = EGL14.EGL_NO_SURFACE;
            windowSurface.height = -1;
            windowSurface.width = -1;
            // This is the renderer's encoder surface, so it is released here as well as in
            // stopCapture.
            if (windowSurface.surface != null) {
                windowSurface.surface.release();
                windowSurface.surface = null;
            }

            this.eglWindowSurface = null;
        }
        // The pbuffer is made current last, so the context stays bound to a live surface once the
        // window surface is gone.
        this.pbuffer.makeCurrent();
    }

    public final void quit() {
        // Tasks already queued are dropped first. The quit task is then pushed to the front under
        // the lock, and the running check keeps it from being queued twice.
        this.taskQueue.clear();
        Object lock = this.lock;
        synchronized (lock) {
            if (this.running) {
                this.taskQueue.offerFirst(this.obtainTask(-9, null));
                this.running = false;
            }
        }
    }

    @Override
    public final void run() {
        Task firstTask = null;

        try {
            firstTask = (Task) this.taskQueue.take();
        } catch (InterruptedException e) {
        }

        EglCore core;
        // The core is created only for a null or EGLContext payload; any other payload leaves
        // eglCore null, and the thread returns before the loop.
        synchronized (this.lock) {
            Object payload = firstTask.payload;
            if (payload == null || payload instanceof EGLContext) {
                this.eglCore = new EglCore((EGLContext) payload);
            }

            // Waiters on lock are woken once core creation has been attempted, whether or not it
            // succeeded.
            this.lock.notifyAll();
            core = this.eglCore;
            if (core == null) {
                new RuntimeException("failed to create EglCore");
                return;
            }
        }

        // 1x1 offscreen surface that keeps the context current between tasks
        PbufferSurface pbufferSurface = new PbufferSurface(core);
        if (pbufferSurface.eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        int[] pbufferAttribs = {12375, 1, 12374, 1, 12344};
        EglCore pbufferCore = pbufferSurface.core;
        EGLSurface pbufferEglSurface = EGL14.eglCreatePbufferSurface(pbufferCore.display, pbufferCore.config, pbufferAttribs, 0);
        EglCore.checkEglError("eglCreatePbufferSurface");
        if (pbufferEglSurface == null) {
            throw new RuntimeException("surface was null");
        }
        pbufferSurface.eglSurface = pbufferEglSurface;
        pbufferSurface.width = 1;
        pbufferSurface.height = 1;
        pbufferSurface.makeCurrent();
        this.pbuffer = pbufferSurface;
        pbufferSurface.makeCurrent();

        // A setup failure is logged and clears running, so the loop is skipped and cleanup starts
        // at once.
        try {
            this.setupSurface();
            this.running = true;
        } catch (Exception e) {
            AppLogger.withTag("EglTask").printer().logThrowable(6, e);
            this.running = false;
        }

        while (this.running) {
            Task task;
            try {
                task = (Task) this.taskQueue.take();
                // The pbuffer is made current before each task, so every task starts with the same
                // surface bound.
                this.pbuffer.makeCurrent();
            } catch (InterruptedException e) {
                // This is where stopCapture's interrupt lands when the thread is blocked in take.
                AppLogger.withTag("EglTask").d("EglTask interrupt");
                break;
            }

            int type = task.type;
            if (type == -9) {
                AppLogger.withTag("EglTask").d("REQUEST_EGL_TASK_QUIT");
                break;
            }

            // Only -1 tasks with a Runnable payload do any work; other types, including the -8
            // init type, are recycled without effect.
            if (type == -1) {
                Object payload = task.payload;
                if (payload instanceof Runnable) {
                    try {
                        ((Runnable) payload).run();
                    } catch (Exception e) {
                        // A runnable that throws ends the loop, which then goes through the same
                        // cleanup as a normal exit.
                        break;
                    }
                }
            }

            // The type is reset before pooling, so a recycled task is never read as a quit or run
            // task; its payload stays referenced until reuse.
            task.type = 0;
            this.taskPool.offer(task);
        }

        this.pbuffer.makeCurrent();

        // A failure inside releaseEgl is swallowed, so the pbuffer and the core are still
        // destroyed.
        try {
            this.releaseEgl();
        } catch (Exception e) {
        }

        EglSurfaceBase offscreen = this.pbuffer;
        EGLSurface offscreenSurface = offscreen.eglSurface;
        EGL14.eglDestroySurface(offscreen.core.display, offscreenSurface);
        offscreen.eglSurface = EGL14.EGL_NO_SURFACE;
        offscreen.height = -1;
        offscreen.width = -1;
        // The core is released after every surface made from it has been destroyed.
        this.eglCore.release();
        Object lock = this.lock;
        // Running is cleared and waiters are notified under the lock, marking that the thread has
        // finished.
        synchronized (lock) {
            this.running = false;
            this.lock.notifyAll();
        }
    }
}
