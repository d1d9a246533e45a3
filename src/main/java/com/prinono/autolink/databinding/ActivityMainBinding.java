package com.prinono.autolink.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.prinono.autolink.R;

/**
 * View binding of activity_main: its root is the fragment_container the screens are placed in.
 */
public final class ActivityMainBinding {
    public final FrameLayout rootView;

    public ActivityMainBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and attachToRoot false, so the caller has to set the root as its
        // content view.
        return new ActivityMainBinding((FrameLayout) inflater.inflate(R.layout.activity_main, null, false));
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
