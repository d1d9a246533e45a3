package k2;

import java.util.Collections;
import java.util.Map;

/** The defaults LogSettings starts from: {@code a.a()} gives the attributes, of which the app has none. */
public final class b {
    public static final b a = new b();

    public Map<Object, Object> a() {
        return Collections.emptyMap();
    }
}
