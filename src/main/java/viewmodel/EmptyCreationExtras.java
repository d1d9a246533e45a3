/*
 * Provides one shared extras instance that CreationExtrasCopy copies its starting entries from.
 */
package viewmodel;

import extras.ExtrasHolder;

public final class EmptyCreationExtras extends ExtrasHolder {
    public static final EmptyCreationExtras instance = new EmptyCreationExtras();
}
