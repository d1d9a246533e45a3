package a2;

import app.log.TagLogger;

import logging.Logger;

/** Another name of the logging front {@link Logger#tag(String)}. */
public final class c_2 {

    public static TagLogger n0(String tag) {
        return Logger.tag(tag);
    }
}
