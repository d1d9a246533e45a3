/*
 * Adapts the y_2 scroller to one of two owners, picked by mode. In mode 0 the owner is a
 * CarouselLayoutManager and b, c and f are replaced; in mode 1 the owner is an a0_2 and d, e and h
 * are replaced. Every other combination defers to the superclass, so mode 0 keeps the inherited d,
 * e and h and mode 1 keeps the inherited b, c and f.
 */
package app.carousel;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import b1.a0_2;
import b1.x0_2;
import b1.y_2;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselSmoothScroller extends y_2 {
    public final int mode;
    public final Object owner;

    public CarouselSmoothScroller(Object owner, Context context, int mode) {
        super(context);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public int b(View view, int snapPreference) {
        switch(this.mode) {
            case 0: {
                CarouselLayoutManager layoutManager = (CarouselLayoutManager) this.owner;
                // Mode 0 reports an offset of 0 here, as c does below.
                return 0;
            }
            default: {
                return super.b(view, snapPreference);
            }
        }
    }

    @Override
    public int c(View view, int snapPreference) {
        switch(this.mode) {
            case 0: {
                CarouselLayoutManager layoutManager = (CarouselLayoutManager) this.owner;
                return 0;
            }
            default: {
                return super.c(view, snapPreference);
            }
        }
    }

    @Override
    public float d(DisplayMetrics metrics) {
        switch(this.mode) {
            case 1: {
                // The result falls as screen density rises: at 400 dpi this returns 100 / 400 =
                // 0.25, and at 160 dpi it returns 0.625.
                float base = (float) 100;
                int densityDpi = metrics.densityDpi;
                return base / (float) densityDpi;
            }
            default: {
                return super.d(metrics);
            }
        }
    }

    @Override
    public int e(int distance) {
        switch(this.mode) {
            case 1:{
                int time = super.e(distance);
                // Any distance whose inherited time exceeds 100 is clamped to 100.
                return Math.min(100, time);
            }
            default: {
                return super.e(distance);
            }
        }
    }

    @Override
    public PointF f(int targetPosition) {
        switch(this.mode) {
            case 0: {
                CarouselLayoutManager layoutManager = (CarouselLayoutManager) this.owner;
                return null;
            }
            default: {
                return super.f(targetPosition);
            }
        }
    }

    @Override
    public void h(View view, x0_2 action) {
        switch(this.mode) {
            case 1: {
                a0_2 instance = (a0_2)this.owner;
                int[] distances = instance.a(instance.a.getLayoutManager(), view);
                int horizontal = distances[0];
                int vertical = distances[1];
                // Uses the larger of the two distances, passed through the capped e above, so the
                // result never exceeds ceil(100 / 0.3356) = 298. For example, a time of 50 gives
                // ceil(148.99) = 149.
                int duration = (int)Math.ceil(this.e(Math.max(Math.abs(horizontal), Math.abs(vertical))) / 0.3356);
                // A duration of zero or less leaves the action untouched.
                if (duration > 0) {
                    DecelerateInterpolator interpolator = this.j;
                    action.a = horizontal;
                    action.b = vertical;
                    action.c = duration;
                    action.e = interpolator;
                    action.f = true;
                }
                return;
            }
            default: {
                super.h(view, action);
                return;
            }
        }
    }
}
