/*
 * Pairs a CarouselLayoutManager with a mode and a derived orientation: mode 1 yields orientation 0
 * and any other mode yields 1. getExtent returns 0 for mode 0; for other modes it returns the
 * manager's n when B0() is true, otherwise 0.
 */
package app.carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class ItemBounds {
    public int mode;
    public CarouselLayoutManager layoutManager;
    public final int orientation;

    public ItemBounds(CarouselLayoutManager layoutManager, int mode) {
        this(mode == 1 ? 0 : 1);
        this.mode = mode;
        this.layoutManager = layoutManager;
    }

    /**
     * Used alone, this leaves mode at 0 and layoutManager null, so getExtent returns 0 without
     * touching the manager.
     */
    public ItemBounds(int orientation) {
        this.orientation = orientation;
    }

    public final int getExtent() {
        switch (mode) {
            case 0: {
                return 0;
            }
            default: {
                CarouselLayoutManager layoutManager = this.layoutManager;
                if(layoutManager.B0()) {
                    return layoutManager.n;
                } else {
                    return 0;
                }
            }
        }
    }
}
