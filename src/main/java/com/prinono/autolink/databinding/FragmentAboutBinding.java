package com.prinono.autolink.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View binding of fragment_about under the field names AboutFragment reads: b is the help link,
 * c the privacy link, d the version text. The root layout argument is not stored.
 */
public final class FragmentAboutBinding {
    public final TextView b;
    public final TextView c;
    public final TextView d;

    public FragmentAboutBinding(LinearLayout rootView, TextView help, TextView privacy, TextView version) {
        this.b = help;
        this.c = privacy;
        this.d = version;
    }
}
