/*
 * Drag callback that lets a captured view move only horizontally and fades it as it moves away
 * from where the drag began. On capture it records the starting left edge and the pointer. On
 * release it picks a dismiss or return target from fling velocity or drag distance, asks the
 * behavior's a to settle the view there, and posts a SettleRunnable to follow up. The behavior's d
 * value, together with the layout direction, decides which side the view may travel toward.
 */
package swipe;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import anim.SettleRunnable;
import compat.ViewHelper;
import drag.DragCallback;

import java.util.WeakHashMap;

public final class SwipeDismissCallback extends DragCallback {
    public final SwipeDismissBehavior behavior;
    /**
     * The left edge at capture; clamping, fading and the release target are all measured from it.
     */
    public int initialLeft;
    /**
     * -1 when no pointer holds the view; in that state tryCaptureView accepts any pointer.
     */
    public int activePointerId;

    public SwipeDismissCallback(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
        this.activePointerId = -1;
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int left) {
        WeakHashMap weakHashMap = ViewHelper.viewMap;
        boolean isRtl = view.getLayoutDirection() == 1;
        int direction = this.behavior.d;
        int min;
        int max;
        // With d 0 the view may move up to its width toward the right in left-to-right layouts and
        // toward the left in right-to-left layouts; d 1 mirrors this, and any other value allows
        // both sides. Example: initialLeft 0, width 300, d 0, left-to-right gives the range 0 to
        // 300, so a left of -50 clamps to 0.
        if (direction == 0) {
            if (isRtl) {
                min = this.initialLeft - view.getWidth();
                max = this.initialLeft;
            } else {
                min = this.initialLeft;
                max = view.getWidth() + min;
            }
        } else if (direction == 1) {
            if (isRtl) {
                min = this.initialLeft;
                max = view.getWidth() + min;
            } else {
                min = this.initialLeft - view.getWidth();
                max = this.initialLeft;
            }
        } else {
            min = this.initialLeft - view.getWidth();
            max = view.getWidth() + this.initialLeft;
        }
        return Math.min(Math.max(min, left), max);
    }

    @Override
    public final int clampViewPositionVertical(View view, int top) {
        // Returning the current top keeps the view from moving vertically.
        return view.getTop();
    }

    @Override
    public final int getViewHorizontalDragRange(View view) {
        return view.getWidth();
    }

    @Override
    public final void onViewCaptured(View view, int pointerId) {
        this.activePointerId = pointerId;
        this.initialLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            SwipeDismissBehavior behavior = this.behavior;
            behavior.c = true;
            // Asks the parent not to intercept further touch events, so the drag stays with this
            // view.
            parent.requestDisallowInterceptTouchEvent(true);
            behavior.c = false;
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        this.behavior.getClass();
    }

    @Override
    public final void onViewPositionChanged(View view, int left, int top) {
        // Alpha stays 1 up to e times the width, reaches 0 at f_2 times the width, and falls
        // linearly in between. Example: width 200, e 0.1, f_2 0.6 gives 20 and 120; a 70 px drag
        // gives a fraction of 0.5 and an alpha of 0.5.
        float viewWidth = (float) view.getWidth();
        SwipeDismissBehavior behavior = this.behavior;
        float startDistance = behavior.e * viewWidth;
        float endDistance = (float) view.getWidth() * behavior.f_2;
        float distance = (float) Math.abs(left - this.initialLeft);
        if (distance <= startDistance) {
            view.setAlpha(1.0F);
        } else if (distance >= endDistance) {
            view.setAlpha(0.0F);
        } else {
            float fraction = (distance - startDistance) / (endDistance - startDistance);
            view.setAlpha(Math.min(Math.max(0.0F, 1.0F - fraction), 1.0F));
        }
    }

    @Override
    public final void onViewReleased(View view, float xVelocity, float yVelocity) {
        // Clearing the pointer lets any pointer capture the view next time.
        this.activePointerId = -1;
        int width = view.getWidth();
        boolean dismiss = true;
        // A fling counts only in the allowed swipe direction; without a fling the view must pass half its width
        if (xVelocity != 0.0F) {
            WeakHashMap weakHashMap = ViewHelper.viewMap;
            boolean isRtl = view.getLayoutDirection() == 1;
            int direction = this.behavior.d;
            boolean flung;
            if (direction == 2) {
                flung = true;
            } else if (direction == 0) {
                // Example: d 0 in a right-to-left layout with xVelocity -800 counts as a fling, so
                // the view is dismissed.
                flung = isRtl ? xVelocity < 0.0F : xVelocity > 0.0F;
            } else if (direction == 1) {
                flung = isRtl ? xVelocity > 0.0F : xVelocity < 0.0F;
            } else {
                flung = false;
            }
            if (!flung) {
                dismiss = false;
            }
        } else {
            int dx = view.getLeft() - this.initialLeft;
            this.behavior.getClass();
            // With a 300 px wide view the threshold is 150, so a 149 px drag returns the view and
            // a 150 px drag dismisses it.
            int threshold = Math.round((float) view.getWidth() * 0.5F);
            if (Math.abs(dx) < threshold) {
                dismiss = false;
            }
        }

        // A leftward fling sends the view one width to the left; otherwise it goes to whichever
        // side it already lies on. For example, initialLeft 0, width 300 and left 180 give a
        // target of 300.
        int targetLeft;
        if (!dismiss) {
            targetLeft = this.initialLeft;
        } else if (xVelocity < 0.0F) {
            targetLeft = this.initialLeft - width;
        } else if (view.getLeft() >= this.initialLeft) {
            targetLeft = this.initialLeft + width;
        } else {
            targetLeft = this.initialLeft - width;
        }

        // The runnable is posted when the settle call reports movement still pending, or when this
        // release dismisses a view already at its target, so that dismissal is reported too; it
        // carries whether this release dismisses.
        if (this.behavior.a.settleCapturedViewAt(targetLeft, view.getTop()) || dismiss) {
            SettleRunnable settleRunnable = new SettleRunnable(this.behavior, view, dismiss);
            WeakHashMap viewMap = ViewHelper.viewMap;
            view.postOnAnimation(settleRunnable);
        }
    }

    @Override
    public final boolean tryCaptureView(View view, int pointerId) {
        // Capture is refused while a different pointer holds the view; otherwise the decision goes
        // to the behavior's s check.
        int activePointerId = this.activePointerId;
        return (activePointerId == -1 || activePointerId == pointerId) && this.behavior.s(view);
    }
}
