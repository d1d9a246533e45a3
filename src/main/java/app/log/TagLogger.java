/*
 * Logs messages under a tag, and every call goes through createLogger, which pairs the copied
 * settings with LogManager.printer. debug, warn and error use levels 3, 5 and 6, and d, e and w
 * just forward to them. printer, delegate and output each return a new logger rather than a shared
 * one.
 */
package app.log;

import logging.LogManager;

import java.util.ArrayList;
import java.util.HashMap;

public final class TagLogger {
    public String tag;

    /**
     * Builds fresh settings from LogManager.config on every call, so later changes to the
     * defaults reach loggers created afterwards.
     */
    public LevelLogger createLogger() {
        LevelLogger logger = new LevelLogger();
        LogSettings defaults = LogManager.config;
        LogSettings settings = new LogSettings();
        // Both starting values are overwritten by the defaults just after, so the settings start
        // from LogManager.config.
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
        // The attributes map and interceptors list are copied into new collections, so changes to
        // this logger's collections stay out of LogManager.config. A null in the defaults stays
        // null until copy() below fills the attributes.
        HashMap attributes = defaults.attributes;
        if(attributes != null) {
            settings.attributes = new HashMap(attributes);
        }

        ArrayList interceptors = defaults.interceptors;
        if(interceptors != null) {
            settings.interceptors = new ArrayList(interceptors);
        }

        String tag = this.tag;
        // A null tag keeps the tag from the defaults.
        if(tag != null) {
            settings.tag = tag;
        }

        logger.settings = settings.copy();
        logger.printer = LogManager.printer;
        return logger;
    }

    public void debug(String message) {
        LevelLogger logger = this.createLogger();
        logger.log(message, 3);
    }

    public void error(String message) {
        LevelLogger logger = this.createLogger();
        logger.log(message, 6);
    }

    public void error(String message, Throwable exception) {
        LevelLogger logger = this.createLogger();
        LogSettings settings = logger.settings;
        int level = 6;
        // Nothing is built when 6 is below the configured level; for example, with level 7 the
        // call does nothing.
        if(level >= settings.level) {
            StringBuilder builder = new StringBuilder();
            String prefix;
            // message must not be null. An empty message yields only the formatted throwable;
            // otherwise the message and a line separator come first, so "boom" is followed by the
            // throwable text on the next line.
            if(message.length() == 0) {
                prefix = "";
            } else {
                prefix = message + System.lineSeparator();
            }

            builder.append(prefix);
            builder.append(settings.throwableFormatter.format(exception));
            logger.print(builder.toString(), level);
        }
    }

    public void warn(String message) {
        LevelLogger logger = this.createLogger();
        logger.log(message, 5);
    }

    public LevelLogger printer() {
        return this.createLogger();
    }

    public LevelLogger delegate() {
        return this.createLogger();
    }

    public LevelLogger output() {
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
}
