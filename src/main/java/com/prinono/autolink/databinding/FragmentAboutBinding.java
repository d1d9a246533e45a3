package com.prinono.autolink.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View binding of fragment_about: the help link, the privacy link and the version text. The root
 * layout argument is not stored.
 */
public final class FragmentAboutBinding {
    public final TextView helpView;
    public final TextView privacyView;
    public final TextView versionView;

    /**
     * The root is accepted but dropped; a caller that needs it must keep its own reference.
     */
    public FragmentAboutBinding(LinearLayout rootView, TextView help, TextView privacy, TextView version) {
        this.helpView = help;
        this.privacyView = privacy;
        this.versionView = version;
    }
}
