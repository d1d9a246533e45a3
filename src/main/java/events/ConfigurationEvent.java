package events;

import android.content.res.Configuration;

/**
 * The phone's configuration changed; carries the new configuration.
 */
public final class ConfigurationEvent {
    public final Configuration configuration;

    public ConfigurationEvent(Configuration configuration) {
        this.configuration = configuration;
    }
}
