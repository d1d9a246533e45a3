package strategy;

import java.io.File;

import logging.CleanStrategy;

/**
 * A limit: as a clean strategy, a log file is deleted once it was last modified longer ago than
 * {@code threshold} milliseconds; the backup strategy reads it as a size in bytes.
 */
public final class ThresholdStrategy implements CleanStrategy {
    public long threshold;

    @Override
    public boolean shouldClean(File file) {
        // With threshold 86400000 (one day), a file modified 25 hours ago is cleaned.
        return System.currentTimeMillis() - file.lastModified() > threshold;
    }
}
