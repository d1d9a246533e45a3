/*
 * Draws debug lines over a RecyclerView laid out by CarouselLayoutManager, one per entry in the
 * final keylines list, which the constructor sets to an empty unmodifiable list. Each line's
 * direction depends on the manager's A0(). Its two ends come from the ItemBounds in the manager's
 * q field, whose mode decides whether the G(), D(), E() and F() insets are subtracted.
 */
package app.carousel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import b1.k0_2;
import b1.n0_2;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.prinono.autolink.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class CarouselDebugDecoration extends k0_2 {
    /**
     * Shared by every line in one draw call; its color is rewritten for each entry and its width
     * once per call.
     */
    public final Paint paint = new Paint();
    public final List keylines;

    public CarouselDebugDecoration() {
        Object emptyList = Collections.unmodifiableList((List)(new ArrayList()));
        this.keylines = (List)emptyList;
        Paint paint = this.paint;
        paint.setStrokeWidth(5.0F);
        paint.setColor(-65281);
    }

    @Override
    public final void b(Canvas canvas, RecyclerView recyclerView) {
        Paint paint = this.paint;
        // The constructor's width of 5 holds only until the first draw; from then on the dimension
        // resource decides it, and it is read again on every call.
        paint.setStrokeWidth(recyclerView.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width));
        Iterator iterator = this.keylines.iterator();

        while(iterator.hasNext()) {
            KeylineEntry keyline = (KeylineEntry)iterator.next();
            // Throws NullPointerException for a null entry before anything is drawn for it.
            keyline.getClass();
            ThreadLocal tempArray = b0.a_2.a;
            // blends magenta towards blue with a fraction of 0
            float inverse = 1.0F - 0.0F;
            // With fraction 0 the inverse is 1, so alpha is 255·1 + 255·0 = 255, red 255, green 0
            // and blue 255, which gives back the starting magenta exactly.
            float alphaPart = Color.alpha(-65281) * inverse;
            float alpha = Color.alpha(-16776961) * 0.0F + alphaPart;
            float redPart = Color.red(-65281) * inverse;
            float red = Color.red(-16776961) * 0.0F + redPart;
            float greenPart = Color.green(-65281) * inverse;
            float green = Color.green(-16776961) * 0.0F + greenPart;
            float bluePart = Color.blue(-65281) * inverse;
            paint.setColor(Color.argb((int) alpha, (int) red, (int) green, (int) (Color.blue(-16776961) * 0.0F + bluePart)));
            // When A0() is true the line runs vertically at x = 0; otherwise the else branch draws
            // it horizontally at y = 0.
            if(((CarouselLayoutManager)recyclerView.getLayoutManager()).A0()) {
                ItemBounds bounds = ((CarouselLayoutManager)recyclerView.getLayoutManager()).q;
                int start;
                // In this vertical branch the nonzero mode trims the span. For example, with o =
                // 1000, G() = 40 and D() = 60 the line runs from 40 to 940, while mode 0 gives 0
                // to 1000.
                switch (bounds.mode) {
                    case 0: {
                        start = 0;
                        break;
                    }
                    default: {
                        start = bounds.layoutManager.G();
                        break;
                    }
                }

                float startY = (float)start;
                bounds = ((CarouselLayoutManager)recyclerView.getLayoutManager()).q;
                int end;
                switch (bounds.mode) {
                    case 0: {
                        end = bounds.layoutManager.o;
                        break;
                    }
                    default: {
                        n0_2 layoutManager = bounds.layoutManager;
                        end = layoutManager.o - layoutManager.D();
                        break;
                    }
                }

                canvas.drawLine(0.0F, startY, 0.0F, (float)end, paint);
            } else {
                ItemBounds bounds = ((CarouselLayoutManager)recyclerView.getLayoutManager()).q;
                int start;
                // Here the roles flip and mode 0 is the one trimmed by E() and F(). For example, n
                // = 800, E() = 16 and F() = 24 give 16 to 776, while other modes span 0 to n.
                switch (bounds.mode) {
                    case 0: {
                        start = bounds.layoutManager.E();
                        break;
                    }
                    default: {
                        start = 0;
                        break;
                    }
                }

                float startX = (float)start;
                bounds = ((CarouselLayoutManager)recyclerView.getLayoutManager()).q;
                int end;
                switch (bounds.mode) {
                    case 0: {
                        n0_2 layoutManager = bounds.layoutManager;
                        end = layoutManager.n - layoutManager.F();
                        break;
                    }
                    default: {
                        end = bounds.layoutManager.n;
                        break;
                    }
                }

                canvas.drawLine(startX, 0.0F, (float)end, 0.0F, paint);
            }
        }
    }
}
