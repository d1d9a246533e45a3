/*
 * A click listener that closes its dialog and then calls the MainActivity's disconnectAndFinish.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import com.prinono.autolink.activity.MainActivity;

public final class DialogDismissListener implements View.OnClickListener {

    public final Dialog dialog;
    public final MainActivity activity;

    public DialogDismissListener(Dialog dialog, MainActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The dialog is dismissed first, so it is already closed when the activity is asked to
        // disconnect and finish.
        activity.disconnectAndFinish();
    }
}
