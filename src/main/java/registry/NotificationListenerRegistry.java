package registry;

import java.util.ArrayList;

import permissions.ListenerComponent;

/**
 * The services this package declares in its manifest, each with the permission that guards it.
 */
public final class NotificationListenerRegistry {
    /**
     * Filled by IntentUtil in the order PackageInfo lists the services; empty when none are
     * declared.
     */
    public final ArrayList<ListenerComponent> listeners = new ArrayList<>();
}
