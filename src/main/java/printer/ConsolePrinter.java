package printer;

import android.util.Log;

/** Prints to the console (logcat), a long message in chunks of at most {@code maxChunkSize} characters. */
public final class ConsolePrinter implements Printer {
    public int maxChunkSize;

    @Override
    public void println(int level, String tag, String message) {
        int length = message.length();
        // Logcat cuts long entries, so a longer message goes out as several entries under the same
        // tag and level.
        if (length <= maxChunkSize) {
            Log.println(level, tag, message);
            return;
        }
        // Length 10 with size 4 prints characters 0-3, 4-7 and 8-9; the last chunk is shorter.
        for (int start = 0; start < length; start += maxChunkSize) {
            Log.println(level, tag, message.substring(start, Math.min(length, start + maxChunkSize)));
        }
    }
}
