package app.log;

import printer.Printer;

/** The logger a TagLogger builds: its settings and the printer it writes to. */
public final class LevelLogger {
    public LogSettings settings;
    public Printer printer;

    /** Logs the message when its level reaches the configured level. */
    public void log(String message, int level) {
        // A message at exactly the configured level is still logged.
        if (level >= settings.level) {
            print(message, level);
        }
    }

    /** Prints the message; the caller has checked the level. */
    public void print(String message, int level) {
        printer.println(level, settings.tag, message);
    }

    /**
     * Forwards to log, so the level check applies here too.
     */
    public void logMessage(String message, int level) {
        log(message, level);
    }

    public void write(String message, int level) {
        log(message, level);
    }

    /** Logs the stack text of the throwable when its level reaches the configured level. */
    public void logThrowable(int level, Throwable throwable) {
        if (level >= settings.level) {
            // The throwable is formatted only after the level check passes, so a filtered
            // throwable costs no stack text.
            print(settings.throwableFormatter.format(throwable), level);
        }
    }

    public void log(int level, Throwable throwable) {
        logThrowable(level, throwable);
    }
}
