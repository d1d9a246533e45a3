package logging;

import common.ThreadDateFormat;

/** Names the log file by the day of the entry, with its date format. */
public final class DateFileNameGenerator implements FileNameGenerator {
    public ThreadDateFormat dateFormat;

    @Override
    public boolean isFileNameChangeable() {
        return true;
    }

    @Override
    public String generateFileName(int level, long timestamp) {
        return dateFormat.get().format(timestamp);
    }
}
