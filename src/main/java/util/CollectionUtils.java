/*
 * Copies an array into a growable ArrayList that is separate from the array.
 */
package util;

import java.util.ArrayList;
import java.util.Arrays;

public final class CollectionUtils {
    public static <T> ArrayList<T> toList(T[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
