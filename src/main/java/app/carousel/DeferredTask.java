/*
 * Runs one of several unrelated jobs on the stored target, chosen by taskType. Each case casts
 * target to the type it needs, so a type paired with the wrong target fails with
 * ClassCastException when run. Type 0 calls l0() on a carousel layout manager, as
 * CarouselLayoutListener posts it, and type 4 loads emoji font metadata and reports it through
 * callbacks read under a lock. Type 5 sends pause and stop events, type 7 shows the soft keyboard,
 * type 12 starts the activity's accessory session, and any other type recreates an activity,
 * through reflection below API 28 where possible.
 */
package app.carousel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.l_2;
import androidx.activity.o_2;
import androidx.emoji2.text.u_2;
import androidx.emoji2.text.x_2;
import androidx.lifecycle.d0_2;
import androidx.lifecycle.m_2;

import app.log.AppLogger;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.prinono.autolink.activity.MainActivity;

import e.j_2;

import g0.i_2;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

public final class DeferredTask implements Runnable {
    public final int taskType;
    public final Object target;

    public DeferredTask(int type, Object target) {
        this.taskType = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Only case 7 fills this, with the input method manager.
        Object instance = null;
        switch(this.taskType) {
            case 0: {
                ((CarouselLayoutManager)this.target).l0();
                return;
            }
            case 1: {
                ((j_2)this.target).invalidateOptionsMenu();
                return;
            }
            case 2: {
                l_2 dispatcher = (l_2)this.target;
                // The stored runnable runs once and is then cleared, so a repeat run of this task
                // does nothing; if the runnable throws, b stays set.
                Runnable runnable = dispatcher.b;
                if(runnable != null) {
                    runnable.run();
                    dispatcher.b = null;
                }

                return;
            }
            case 3: {
                o_2.a(((o_2)this.target));
                return;
            }
            case 4: {
                u_2 tasker = (u_2)this.target;
                // With no callback in h there is nobody to report to, so the load is skipped; the
                // check is made under lock d, the same lock the callbacks below are read under.
                synchronized(tasker.d) {
                    if(tasker.h == null) {
                        return;
                    }
                }

                try {
                    i_2 fontInfo = tasker.c();
                    int resultCode = fontInfo.e;
                    // After that wait, code 2 still reaches the nonzero check below, so it too
                    // ends in onFailed through the outer catch.
                    if(resultCode == 2) {
                        // only waits until the lock is free
                        synchronized(tasker.d) {
                        }
                    }

                    if(resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }

                    x_2 repository;
                    try {
                        int traceFlag = f0.i_2.a;
                        // Two trace sections are nested here. On success the inner one closes
                        // after its try and the outer one after the outer try; on failure each
                        // catch closes its own section before rethrowing, so begin and end calls
                        // stay balanced on this thread.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        n3.e_2 fontHelper = tasker.c;
                        Context context = tasker.a;
                        fontHelper.getClass();
                        i_2[] fonts = {fontInfo};
                        Typeface typeface = b0.g_2.a.s(context, fonts, 0);
                        MappedByteBuffer buffer = AppLogger.mapFile(tasker.a, fontInfo.a);
                        // A missing buffer or typeface aborts the build here, and the failure
                        // reaches onFailed like any other.
                        if(buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }

                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            repository = new x_2(typeface, AppLogger.readMetadata(buffer));
                        } catch(Throwable createError) {
                            int innerTraceFlag = f0.i_2.a;
                            Trace.endSection();
                            throw createError;
                        }

                        Trace.endSection();
                    } catch(Throwable buildError) {
                        int outerTraceFlag = f0.i_2.a;
                        Trace.endSection();
                        throw buildError;
                    }

                    Trace.endSection();
                    synchronized(tasker.d) {
                        // h is read again under the lock rather than reused from the first check,
                        // and a null value drops the result.
                        AppLogger compatInitializer = tasker.h;
                        if(compatInitializer != null) {
                            compatInitializer.onLoaded(repository);
                        }
                    }

                    // Called after the callback on both the success and the failure path.
                    tasker.a();
                } catch(Throwable loadError) {
                    synchronized(tasker.d) {
                        AppLogger compatInitializer = tasker.h;
                        if(compatInitializer != null) {
                            compatInitializer.onFailed(loadError);
                        }
                    }

                    tasker.a();
                }

                return;
            }
            case 5: {
                d0_2 registry = (d0_2)this.target;
                int started = registry.b;
                androidx.lifecycle.u_2 lifecycle = registry.f;
                // ON_PAUSE goes out before ON_STOP, and setting c here is what lets the stop
                // branch run in the same call when a is 0; a c set by an earlier run allows it as
                // well.
                if(started == 0) {
                    registry.c = true;
                    lifecycle.d(m_2.ON_PAUSE);
                }

                if(registry.a == 0 && registry.c) {
                    lifecycle.d(m_2.ON_STOP);
                    registry.d = true;
                }

                return;
            }
            case 6: {
                ((com.google.android.material.timepicker.e_2)this.target).m();
                return;
            }
            case 7: {
                View v = (View)this.target;
                Context context = v.getContext();
                int sdk = Build.VERSION.SDK_INT;
                // On API 23 and later the manager comes from z.b.b. Below that, the service name
                // is looked up by class in the z.c_2.a map and passed to getSystemService, and
                // flag 1 in the showSoftInput call is InputMethodManager.SHOW_IMPLICIT.
                if(sdk >= 23) {
                    instance = z.b.b(context, InputMethodManager.class);
                }
                else {
                    String objectName = null;
                    if(sdk >= 23) {
                        objectName = z.b.c(context, InputMethodManager.class);
                    }
                    else {
                        objectName = (String)z.c_2.a.get(InputMethodManager.class);
                    }

                    if(objectName != null) {
                        instance = context.getSystemService(objectName);
                    }
                }

                ((InputMethodManager)instance).showSoftInput(v, 1);
                return;
            }
            case 8: {
                o3.e_2 widget = (o3.e_2)this.target;
                // c is cleared first, so it is false whichever branch follows. When the drag
                // helper's f() is true the widget's a is called again with b; otherwise state 2 in
                // h leads to s(b).
                widget.c = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior)widget.e;
                r0.e_2 dragHelper = sideSheetBehavior.i;
                if(dragHelper != null && dragHelper.f()) {
                    widget.a(widget.b);
                    return;
                }

                if(sideSheetBehavior.h == 2) {
                    sideSheetBehavior.s(widget.b);
                    return;
                }

                return;
            }
            case 9: {
                ((q3.d_2)this.target).t(true);
                return;
            }
            case 10: {
                q3.j_2 widget = (q3.j_2)this.target;
                // The popup state is read once and used for both t and m, so the two cannot
                // disagree.
                boolean popupShowing = widget.h.isPopupShowing();
                widget.t(popupShowing);
                widget.m = popupShowing;
                return;
            }
            case 11: {
                TextInputLayout textFieldLayout = (TextInputLayout)this.target;
                textFieldLayout.d.requestLayout();
                return;
            }
            case 12: {
                String[] permissions = MainActivity.legacyPermissions;
                MainActivity activity = (MainActivity)this.target;
                activity.getClass();

                try {
                    // An IOException from start is logged under the MainActivity tag and
                    // swallowed, so run returns normally; other exceptions propagate.
                    activity.accessorySession.start(activity);
                }
                catch(IOException e) {
                    Log.e("MainActivity", "Can\'t start connection", e);
                }

                return;
            }
            default: {
                Activity activity = (Activity)this.target;
                if(activity.isFinishing()) {
                    return;
                }

                int sdk =  Build.VERSION.SDK_INT;
                // From API 28 on, plain recreate() is used. Below it the code tries the reflective
                // path and falls back to recreate() whenever a needed piece is null or throws.
                if(sdk >= 28) {
                    Class recreatorClass = y.d_2.a;
                    activity.recreate();
                    return;
                }

                Class recreatorClass = y.d_2.a;
                boolean isOreo;
                // Only API 26 and 27 count here; on those levels a null restart method in f means
                // plain recreate().
                if(sdk != 26) {
                    if(sdk == 27) {
                        isOreo = true;
                    } else {
                        isOreo = false;
                    }
                } else {
                    isOreo = true;
                }

                Method restartMethod = y.d_2.f;
                if(isOreo && restartMethod == null) {
                    activity.recreate();
                    return;
                }

                // This value is only tested for null: e is preferred, d is the fallback, and if
                // both are null the activity is simply recreated.
                Object stopMethod = y.d_2.e;
                if(stopMethod == null) {
                    stopMethod = y.d_2.d;
                    if(stopMethod == null) {
                        activity.recreate();
                        return;
                    }
                }

                Object token;
                Object thread;
                Application application;
                y.c_2 activityCallback;
                try {
                    // Token and thread come from the activity through the y.d_2 accessors c and b.
                    // A null for either, or any throwable while reading them or registering the
                    // callback, leads to plain recreate().
                    token = y.d_2.c.get(activity);
                    if(token == null) {
                        activity.recreate();
                        return;
                    }

                    thread = y.d_2.b.get(activity);
                    if(thread == null) {
                        activity.recreate();
                        return;
                    }

                    application = activity.getApplication();
                    activityCallback = new y.c_2(activity);
                    application.registerActivityLifecycleCallbacks(activityCallback);
                } catch(Throwable e) {
                    activity.recreate();
                    return;
                }

                Handler handler = y.d_2.g;
                try {
                    // Posted before the restart or recreate call, so it sits on handler g's queue
                    // ahead of the task posted in the finally block.
                    handler.post(new g0.a_2(activityCallback, 4, token));
                    boolean useRestartMethod;
                    // Set for API 26 and 27 only, the same levels as isOreo; on those levels f is
                    // non-null here, because a null f returned earlier.
                    if(sdk == 26) {
                        useRestartMethod = true;
                    } else {
                        useRestartMethod = false;
                    }

                    if(sdk == 27) {
                        useRestartMethod = true;
                    }

                    try {
                        if(useRestartMethod) {
                            Integer zero = 0;
                            Object[] args = new Object[9];
                            args[0] = token;
                            args[1] = null;
                            args[2] = null;
                            args[3] = zero;
                            Boolean no = Boolean.FALSE;
                            args[4] = no;
                            args[5] = null;
                            args[6] = null;
                            args[7] = no;
                            args[8] = no;
                            restartMethod.invoke(thread, args);
                        } else {
                            activity.recreate();
                        }
                    } finally {
                        // Posted whether or not the invoke or recreate call threw, and it pairs
                        // the application with the callback registered above.
                        handler.post(new g0.a_2(application, 5, activityCallback));
                    }

                    return;
                } catch(Throwable e) {
                }

                // Reached only when something in the try above threw; the activity is then
                // recreated with the plain call.
                activity.recreate();
                return;
            }
        }
    }
}
