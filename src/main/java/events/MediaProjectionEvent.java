package events;

import android.content.Intent;

/**
 * The result of the screen capture permission screen: the result code and data intent, and whether
 * an earlier grant is being reused.
 */
public final class MediaProjectionEvent {
    public final Intent intent;
    public final int resultCode;
    public final boolean reuse;

    public MediaProjectionEvent(Intent intent, int resultCode, boolean reuse) {
        this.intent = intent;
        this.resultCode = resultCode;
        this.reuse = reuse;
    }
}
