package fileprinter;

import java.io.File;

import filebuilder.FilePrinterBuilder;

import internal.PlatformLogger;

import printer.Printer;

/**
 * Writes each entry as a formatted line into a file of the folder, named by the generator. When a
 * new file is opened the old files the clean strategy picks are deleted; a file grown past the
 * backup limit is backed up and started afresh.
 */
public final class FilePrinter implements Printer {
    public final FilePrinterBuilder builder;

    public FilePrinter(FilePrinterBuilder builder) {
        this.builder = builder;
    }

    @Override
    public synchronized void println(int level, String tag, String message) {
        long timestamp = System.currentTimeMillis();
        File folder = new File(builder.folderPath);
        File opened = builder.writer.file;
        if (opened == null || builder.fileNameGenerator.isFileNameChangeable()) {
            String name = builder.fileNameGenerator.generateFileName(level, timestamp);
            if (name == null || name.trim().isEmpty()) {
                PlatformLogger.instance.log("File name should not be empty, ignore log: " + message);
                return;
            }
            if (opened == null || !name.equals(opened.getName())) {
                builder.writer.close();
                clean(folder);
                if (!builder.writer.open(new File(folder, name))) {
                    return;
                }
            }
        }
        File file = builder.writer.file;
        if (builder.backupStrategy.shouldBackup(file)) {
            builder.writer.close();
            builder.backupStrategy.backup(file);
            if (!builder.writer.open(file)) {
                return;
            }
        }
        builder.writer.appendLog(builder.flattener.format(timestamp, level, tag, message));
    }

    private void clean(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (builder.cleanStrategy.shouldClean(file)) {
                file.delete();
            }
        }
    }
}
