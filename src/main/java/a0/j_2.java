package a0;

import app.log.LogSettings;

import printer.Printer;

/** The logger a TagLogger builds: its settings {@code b} and the printer {@code c}. */
public final class j_2 {
    public LogSettings b;
    public Printer c;

    /** Logs the message when its level reaches the configured level. */
    public void L(String message, int level) {
        if (level >= b.level) {
            M(message, level);
        }
    }

    /** Prints the message; the caller has checked the level. */
    public void M(String message, int level) {
        c.println(level, b.tag, message);
    }

    public void log(String message, int level) {
        L(message, level);
    }

    public void logMessage(String message, int level) {
        L(message, level);
    }

    public void write(String message, int level) {
        L(message, level);
    }

    /** Logs the stack text of the throwable when its level reaches the configured level. */
    public void logThrowable(int level, Throwable throwable) {
        if (level >= b.level) {
            M(b.throwableFormatter.d(throwable), level);
        }
    }

    public void log(int level, Throwable throwable) {
        logThrowable(level, throwable);
    }
}
