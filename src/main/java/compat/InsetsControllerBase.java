package compat;

import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the window insets controllers, which set light or dark system bar icons in the way the
 * platform level allows; also finds the views of an inflated layout for the bindings.
 */
public abstract class InsetsControllerBase {
    public abstract void setLightStatusBar(boolean value);

    public abstract void setLightNavigationBar(boolean value);

    /**
     * Looks for the id below the direct children of rootView (not rootView itself); null when
     * rootView is no ViewGroup or no child holds the id.
     */
    public static View findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            // findViewById also matches the child itself and searches its descendants; the first
            // child in order that holds the id wins.
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
