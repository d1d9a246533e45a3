/*
 * A click listener that closes the dialog and has the activity show its main fragment. It then
 * saves a true value under the key "rule" in the "rule" preferences of a second MainActivity
 * reference.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import com.prinono.autolink.activity.MainActivity;

public final class RuleAcceptListener implements View.OnClickListener {

    public final RuleDialogHost host;
    public final Dialog dialog;
    public final MainActivity activity;
    /**
     * Used only to reach shared preferences; it need not be the same object as activity.
     */
    public final MainActivity preferenceHost;

    public RuleAcceptListener(RuleDialogHost host, Dialog dialog,
                              MainActivity activity, MainActivity preferenceHost) {
        this.host = host;
        this.dialog = dialog;
        this.activity = activity;
        this.preferenceHost = preferenceHost;
    }

    @Override
    public void onClick(View v) {
        // Mode 0 is MODE_PRIVATE, and apply() writes asynchronously, so the click returns without
        // waiting for the disk.
        dialog.dismiss();
        activity.showMainFragment();
        // Remember that the rules have been accepted
        preferenceHost.getSharedPreferences("rule", 0)
                .edit()
                .putBoolean("rule", true)
                .apply();
    }
}
