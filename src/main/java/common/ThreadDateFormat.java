package common;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** A per-thread date format, by kind: 2 is the day ({@code yyyy-MM-dd}) that names a log file. */
public final class ThreadDateFormat extends ThreadLocal<SimpleDateFormat> {
    public final int kind;

    public ThreadDateFormat(int kind) {
        this.kind = kind;
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance, made on its first
     * get.
     */
    @Override
    protected SimpleDateFormat initialValue() {
        switch (kind) {
            case 2:
                // Locale.US keeps ASCII digits in file names whatever the device locale.
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            default:
                throw new IllegalStateException("no date format of kind " + kind);
        }
    }
}
