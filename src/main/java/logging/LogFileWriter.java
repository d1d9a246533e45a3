package logging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import internal.PlatformLogger;

/** Appends lines to one open log file. */
public final class LogFileWriter {
    public File file;
    public BufferedWriter writer;

    /** Opens the file for appending, making its folder if needed; false if that fails. */
    public boolean open(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            this.writer = new BufferedWriter(new FileWriter(file, true));
            this.file = file;
            return true;
        } catch (IOException e) {
            PlatformLogger.instance.log("Failed to open log file " + file + ": " + e);
            return false;
        }
    }

    public void appendLog(String line) {
        try {
            writer.write(line);
            writer.newLine();
            writer.flush();
        } catch (IOException e) {
            PlatformLogger.instance.log("Failed to write log file " + file + ": " + e);
        }
    }

    public void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                PlatformLogger.instance.log("Failed to close log file " + file + ": " + e);
            }
        }
        writer = null;
        file = null;
    }
}
