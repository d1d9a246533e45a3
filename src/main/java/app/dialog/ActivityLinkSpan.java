/*
 * A clickable text span that sends a tap to its MainActivity's dismissPolicyDialog, so the
 * activity decides what the link does.
 */
package app.dialog;

import android.text.style.ClickableSpan;
import android.view.View;

import com.prinono.autolink.activity.MainActivity;

public final class ActivityLinkSpan extends ClickableSpan{
    public final MainActivity activity;

    public ActivityLinkSpan(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget){
        activity.dismissPolicyDialog();
    }
}
