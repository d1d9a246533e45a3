package result;

import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.prinono.autolink.activity.MainActivity;

import events.MediaProjectionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Answers of the screens MainActivity starts for a result: kind 0 the screen-capture permission,
 * kind 1 the overlay settings.
 */
public final class ResultCallback implements ActivityResultCallback<ActivityResult> {
    public final MainActivity activity;
    public final int kind;

    public ResultCallback(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Any other kind is ignored. For kind 0, getData may be null when the user refuses
        // capture; the event carries it as it is.
        switch (kind) {
            case 0:
                // projectionGranted was stored when the capture screen was launched.
                EventBus.getDefault().post(new MediaProjectionEvent(result.getData(),
                        result.getResultCode(), activity.projectionGranted));
                break;
            case 1:
                // The overlay settings return no result code; the overlay view is added once the
                // grant is there.
                if (Settings.canDrawOverlays(activity)) {
                    activity.showForceScreenView();
                }
                break;
        }
    }
}
