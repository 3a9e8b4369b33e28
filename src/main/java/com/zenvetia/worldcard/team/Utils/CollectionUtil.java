/*
 * One null-safe emptiness check for collections, so callers need no separate null test.
 */
package com.zenvetia.worldcard.team.Utils;

import java.util.Collection;

public class CollectionUtil {

    private CollectionUtil() {
    }

    /** True for null or an empty collection. */
    public static boolean collectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
