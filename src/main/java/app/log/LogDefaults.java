package app.log;

import java.util.Collections;
import java.util.Map;

/**
 * The defaults LogSettings starts from: {@code INSTANCE.attributes()} gives the attributes, of which
 * the app has none.
 */
public final class LogDefaults {
    public static final LogDefaults INSTANCE = new LogDefaults();

    public Map<Object, Object> attributes() {
        // This is an immutable empty map, so putting attributes into it throws
        // UnsupportedOperationException.
        return Collections.emptyMap();
    }
}
