package filebuilder;

import logging.CleanStrategy;
import logging.FileNameGenerator;
import logging.FileSizeBackupStrategy;
import logging.LogFileWriter;

import pattern.PatternFormatter;

/** The parts of a FilePrinter, set one by one. */
public final class FilePrinterBuilder {
    public String folderPath;
    public FileNameGenerator fileNameGenerator;
    public CleanStrategy cleanStrategy;
    public FileSizeBackupStrategy backupStrategy;
    public PatternFormatter flattener;
    public LogFileWriter writer;
}
