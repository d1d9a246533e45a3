package logging;

import app.log.TagLogger;

/**
 * The logging front: a logger for one tag, writing through the settings and printer that
 * MainApplication puts in LogManager.
 */
public final class Logger {

    public static TagLogger tag(String tag) {
        TagLogger logger = new TagLogger();
        logger.tag = tag;
        return logger;
    }

    public static TagLogger tagged(String tag) {
        return tag(tag);
    }
}
