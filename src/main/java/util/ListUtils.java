/*
 * A static helper that copies an Iterable, element by element, into a new ArrayList owned by the
 * caller.
 */
package util;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public class ListUtils {

    private ListUtils() {
    }

    /** A new list holding the items in iteration order; null gives an empty list. */
    public static <T> List<T> toList(Iterable<? extends T> items) {
        // The result is a separate list, so later changes to the source do not show in it.
        List<T> list = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                list.add(item);
            }
        }
        return list;
    }
}
