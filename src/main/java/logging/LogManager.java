package logging;

import app.log.LogSettings;

import printer.Printer;

/** The logging state set once at start by MainApplication and read by every TagLogger. */
public final class LogManager {
    public static boolean initialized;
    public static LogSettings config;
    public static Printer printer;
}
