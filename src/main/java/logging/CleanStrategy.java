package logging;

import java.io.File;

/** Tells which log files in the folder are to be deleted. */
public interface CleanStrategy {
    boolean shouldClean(File file);
}
