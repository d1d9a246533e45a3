package com.prinono.autolink.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * View binding of fragment_main; keeps the status text and the toolbar, the root layout argument
 * is not stored.
 */
public final class FragmentMainBinding {
    public final TextView stateView;
    public final MaterialToolbar toolbar;

    /**
     * rootView is dropped; only the status text and the toolbar stay reachable through this
     * binding.
     */
    public FragmentMainBinding(LinearLayout rootView, TextView stateView, MaterialToolbar toolbar) {
        this.stateView = stateView;
        this.toolbar = toolbar;
    }
}
