package task;

import android.util.Log;

import com.prinono.autolink.activity.MainActivity;

import java.io.IOException;

/**
 * Work MainActivity runs on its UI thread, by kind; kind 12 starts the accessory session with the
 * activity as its listener.
 */
public final class UiTask implements Runnable {
    public final int kind;
    public final Object target;

    public UiTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // Kinds other than 12 do nothing.
        switch (kind) {
            case 12: {
                MainActivity activity = (MainActivity) target;
                // A start failure is only logged; the activity is not told.
                try {
                    activity.accessorySession.start(activity);
                } catch (IOException e) {
                    Log.e("MainActivity", "Can't start connection", e);
                }
                break;
            }
        }
    }
}
