/*
 * Animator update listener serving two owners, picked by the constructor used: kind 0 invalidates
 * the parent of an action bar container view on every frame, and kind 1 copies the animated value
 * into an icon view's alpha.
 */
package ui;

import android.animation.ValueAnimator;
import android.view.View;

public final class AlphaAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AlphaAnimationListener(androidx.emoji2.text.o_2 target, View view) {
        kind = 0;
        this.target = target;
    }

    public AlphaAnimationListener(icons.ClearIconDelegate target) {
        kind = 1;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (kind) {
            case 0:
                ((View) ((support.ActionBarImpl) ((androidx.emoji2.text.o_2) this.target).b).containerView.getParent()).invalidate();
                return;
            default:
                icons.IconDelegate owner = (icons.ClearIconDelegate) this.target;
                owner.getClass();
                // The animator must produce Float values; anything else fails this cast.
                float floatValue = (Float) valueAnimator.getAnimatedValue();
                owner.iconView.setAlpha(floatValue);
                return;
        }
    }
}
