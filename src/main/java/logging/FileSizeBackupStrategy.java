package logging;

import java.io.File;

import strategy.ThresholdStrategy;

/**
 * Backs the log file up once it is larger than its size limit (in bytes): the file
 * becomes {@code <name>.bak}, replacing the previous backup, and a new file is started.
 */
public final class FileSizeBackupStrategy {
    public ThresholdStrategy sizeLimit;

    public boolean shouldBackup(File file) {
        return file.length() > sizeLimit.threshold;
    }

    public void backup(File file) {
        File backup = new File(file.getParentFile(), file.getName() + ".bak");
        if (backup.exists()) {
            backup.delete();
        }
        file.renameTo(backup);
    }
}
