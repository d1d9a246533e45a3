package logging;

import common.Variant;

/** Names the log file by the day of the entry, with the date format {@code b}. */
public final class DateFileNameGenerator implements FileNameGenerator {
    public Variant b;

    @Override
    public boolean isFileNameChangeable() {
        return true;
    }

    @Override
    public String generateFileName(int level, long timestamp) {
        return b.get().format(timestamp);
    }
}
