package intent;

import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Result callback MainActivity registers by kind; kind 7 takes the answer of the enable request
 * and logs it.
 */
public final class IntentCallback implements ActivityResultCallback<ActivityResult> {
    public final int kind;

    public IntentCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        switch (kind) {
            case 7:
                Log.d("MainActivity", "enable result: " + result.getResultCode());
                break;
        }
    }
}
