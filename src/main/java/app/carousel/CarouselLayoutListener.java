/*
 * Calls l0() on a CarouselLayoutManager, later and through the observed view's queue, whenever
 * that view's bounds change.
 */
package app.carousel;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselLayoutListener implements View.OnLayoutChangeListener {
    public final CarouselLayoutManager layoutManager;

    public CarouselLayoutListener(CarouselLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        CarouselLayoutManager layoutManager = this.layoutManager;
        layoutManager.getClass();
        // When old and new bounds match on all four edges nothing is posted, so layout passes that
        // leave the view in place never reach l0().
        if(left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            view.post(new DeferredTask(0, layoutManager));
        }
    }
}
