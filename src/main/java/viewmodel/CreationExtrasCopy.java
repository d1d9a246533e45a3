/*
 * Builds an extras holder whose map starts with every entry of the shared EmptyCreationExtras
 * instance, copied in with putAll.
 */
package viewmodel;

import java.util.LinkedHashMap;

import extras.ExtrasHolder;

public final class CreationExtrasCopy extends ExtrasHolder {
    public CreationExtrasCopy() {
        super();
        ExtrasHolder initialExtras = EmptyCreationExtras.instance;
        ((LinkedHashMap) this.map).putAll((LinkedHashMap) initialExtras.map);
    }
}
