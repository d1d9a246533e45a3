package defaults;

import java.io.File;

import logging.CleanStrategy;
import logging.FileNameGenerator;

/**
 * The defaults of a file printer, by kind: 13 the clean strategy that keeps every file, 15 the file
 * name generator that always names the file "log".
 */
public final class DefaultStrategy implements CleanStrategy, FileNameGenerator {
    public final int kind;

    public DefaultStrategy(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean shouldClean(File file) {
        // No file is ever cleaned, whatever its age or size.
        return false;
    }

    @Override
    public boolean isFileNameChangeable() {
        // The answer is false for every kind, and the name never depends on level or time.
        return false;
    }

    @Override
    public String generateFileName(int level, long timestamp) {
        return "log";
    }
}
