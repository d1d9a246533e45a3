package app.log;

import logging.Logger;

/** Another name of the logging front {@link Logger#tag(String)}. */
public final class AppLogger {

    /**
     * Both names return the same Logger.tag result.
     */
    public static TagLogger forTag(String tag) {
        return Logger.tag(tag);
    }

    public static TagLogger withTag(String tag) {
        return Logger.tag(tag);
    }
}
