package logging;

import java.io.File;

import strategy.ThresholdStrategy;

/**
 * Backs the log file up once it is larger than the threshold of {@code b} (in bytes): the file
 * becomes {@code <name>.bak}, replacing the previous backup, and a new file is started.
 */
public final class FileSizeBackupStrategy {
    public ThresholdStrategy b;

    public boolean shouldBackup(File file) {
        return file.length() > b.threshold;
    }

    public void backup(File file) {
        File backup = new File(file.getParentFile(), file.getName() + ".bak");
        if (backup.exists()) {
            backup.delete();
        }
        file.renameTo(backup);
    }
}
