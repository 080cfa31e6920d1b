/*
 * Stands in for the indoor-maps SDK's list helper (com.valrorio.meridian.internal.util.Lists):
 * filtering with a predicate.
 */
package com.valrorio.meridian.internal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Lists {

    private Lists() {
    }

    public interface IPredicate {
        boolean apply(Object o);
    }

    /** A new list of the items the predicate accepts, in their order; empty for a null source. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List filter(Collection source, IPredicate predicate) {
        List result = new ArrayList();
        if (source != null) {
            for (Object item : source) {
                if (predicate.apply(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
