package app.log;

import a0.j_2;

import logging.LogManager;

import java.util.ArrayList;
import java.util.HashMap;

public final class TagLogger implements a2.b {
    public String tag;

    /**
     * Builds fresh settings from LogManager.config on every call, so later changes to the
     * defaults reach loggers created afterwards.
     */
    public j_2 createLogger() {
        j_2 logger = new j_2();
        LogSettings defaults = LogManager.config;
        LogSettings settings = new LogSettings();
        // Both values are overwritten from the defaults just below.
        settings.level = Integer.MIN_VALUE;
        settings.tag = "X-LOG";
        int level =  defaults.level;
        settings.level = level;
        String defaultTag =  defaults.tag;
        settings.tag = defaultTag;
        settings.showStackTrace = defaults.showStackTrace;
        settings.showThreadName = defaults.showThreadName;
        settings.showTimestamp = defaults.showTimestamp;
        settings.headerFormatter = defaults.headerFormatter;
        settings.bodyFormatter = defaults.bodyFormatter;
        settings.throwableFormatter = defaults.throwableFormatter;
        settings.footerFormatter = defaults.footerFormatter;
        settings.threadFormatter = defaults.threadFormatter;
        settings.stackFormatter = defaults.stackFormatter;
        HashMap attributes = defaults.attributes;
        // The collections are copied so that this logger's settings do not alias the default map
        // and list, though copy() later shares them with the result.
        if(attributes != null) {
            settings.attributes = new HashMap(attributes);
        }

        ArrayList interceptors = defaults.interceptors;
        if(interceptors != null) {
            settings.interceptors = new ArrayList(interceptors);
        }

        // A non-null tag replaces the default tag; a null tag keeps it.
        String tag = this.tag;
        if(tag != null) {
            settings.tag = tag;
        }

        logger.b = settings.copy();
        logger.c = LogManager.printer;
        return logger;
    }

    public void debug(String message) {
        j_2 logger = this.createLogger();
        logger.L(message, 3);
    }

    public void error(String message) {
        j_2 logger = this.createLogger();
        logger.L(message, 6);
    }

    public void error(String message, Throwable exception) {
        j_2 logger = this.createLogger();
        LogSettings settings = (LogSettings)logger.b;
        int level = 6;
        // Formatting is skipped entirely when level 6 is below the configured minimum level.
        if(level >= settings.level) {
            StringBuilder builder = new StringBuilder();
            String prefix;
            // An empty message adds no separator, so only the formatted exception is logged.
            if(message.length() == 0) {
                prefix = "";
            } else {
                prefix = message + k2.c_2.a;
            }

            builder.append(prefix);
            builder.append(settings.throwableFormatter.d(exception));
            logger.M(builder.toString(), level);
        }
    }

    public void warn(String message) {
        j_2 logger = this.createLogger();
        logger.L(message, 5);
    }

    public j_2 c() {
        return this.createLogger();
    }

    public j_2 printer() {
        return this.createLogger();
    }

    public j_2 delegate() {
        return this.createLogger();
    }

    public j_2 output() {
        return this.createLogger();
    }

    public void d(String message) {
        this.debug(message);
    }

    public void e(String message) {
        this.error(message);
    }

    public void w(String message) {
        this.warn(message);
    }

    /**
     * Logs at warning level: its one caller reports the car's Bluetooth as busy, which must reach
     * the log at the app's level 5.
     */
    public void g(String message) {
        this.warn(message);
    }
}
