package internal;

import android.util.Log;

/** Notices of the logging set-up itself, written straight to the console. */
public final class PlatformLogger {
    public static final PlatformLogger instance = new PlatformLogger();

    public void log(String message) {
        Log.w("X-LOG", message);
    }
}
