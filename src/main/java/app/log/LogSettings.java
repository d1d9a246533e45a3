/*
 * Holds one logger's options. copy() first fills each missing formatter and a missing attributes
 * map with defaults, writing them onto the source object itself, so afterwards source and result
 * both have non-null formatters and attributes. The copy is shallow: the formatters, the
 * attributes map and the interceptors list are the same objects in both, so a change to the map
 * through one shows in the other.
 */
package app.log;

import java.util.ArrayList;
import java.util.HashMap;

public final class LogSettings {
    public int level;
    public String tag;
    public boolean showStackTrace;
    public boolean showThreadName;
    public boolean showTimestamp;
    public MessageFormatter headerFormatter;
    public MessageFormatter bodyFormatter;
    public ValueFormatter throwableFormatter;
    public MessageFormatter footerFormatter;
    public ValueFormatter threadFormatter;
    public ValueFormatter stackFormatter;
    public HashMap attributes;
    public ArrayList interceptors;

    public LogSettings copy() {
        if(this.headerFormatter == null) {
            this.headerFormatter = new MessageFormatter(6);
        }

        if(this.bodyFormatter == null) {
            this.bodyFormatter = new MessageFormatter(8);
        }

        if(this.throwableFormatter == null) {
            this.throwableFormatter = new ValueFormatter(7);
        }

        if(this.footerFormatter == null) {
            this.footerFormatter = new MessageFormatter(10);
        }

        if(this.threadFormatter == null) {
            this.threadFormatter = new ValueFormatter(8);
        }

        if(this.stackFormatter == null) {
            this.stackFormatter = new ValueFormatter(5);
        }

        if(this.attributes == null) {
            // The map is a new HashMap seeded from LogDefaults.INSTANCE.attributes(), so edits
            // made here stay out of the defaults' map; interceptors get no default and may stay
            // null.
            this.attributes = new HashMap(LogDefaults.INSTANCE.attributes());
        }

        LogSettings result = new LogSettings();
        int level =  this.level;
        result.level = level;
        result.tag = this.tag;
        result.showStackTrace = this.showStackTrace;
        result.showThreadName = this.showThreadName;
        result.showTimestamp = this.showTimestamp;
        result.headerFormatter = this.headerFormatter;
        result.bodyFormatter = this.bodyFormatter;
        result.throwableFormatter = this.throwableFormatter;
        result.footerFormatter = this.footerFormatter;
        result.threadFormatter = this.threadFormatter;
        result.stackFormatter = this.stackFormatter;
        result.attributes = this.attributes;
        result.interceptors = this.interceptors;
        return result;
    }
}
