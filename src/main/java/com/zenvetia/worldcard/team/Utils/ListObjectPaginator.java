/*
 * Cuts one page out of a list held in memory and counts pages, using the same 0-based page index
 * and page size for both.
 */
package com.zenvetia.worldcard.team.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory paging of an already sorted list. Pages are 0-based, as in Spring Data's PageRequest.
 */
public class ListObjectPaginator {

    private ListObjectPaginator() {
    }

    /**
     * The items of page pageIndex (null means page 0) as a new, modifiable list; empty when the
     * page lies past the end. For example 45 items, page size 20: page 2 holds items 40 to 44.
     */
    public static <T> List<T> getPageResult(List<T> all, Integer pageIndex, int pageSize) {
        if (all == null || pageSize <= 0) {
            return new ArrayList<>();
        }
        // A negative index is treated as page 0 rather than failing.
        int page = (pageIndex == null || pageIndex < 0) ? 0 : pageIndex;
        // Computed as a long so a huge page index cannot overflow an int: page 200000000 with size
        // 20 gives 4000000000, which is past the end, so the result is empty.
        long from = (long) page * pageSize;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        int to = (int) Math.min(from + pageSize, all.size());
        // The page is copied, so changes to the result do not touch the source list.
        return new ArrayList<>(all.subList((int) from, to));
    }

    /** Number of pages needed for totalCount items, rounded up: 45 items by 20 gives 3. */
    public static int calculateTotalPagesCeil(int totalCount, int pageSize) {
        if (pageSize <= 0 || totalCount <= 0) {
            return 0;
        }
        return (totalCount + pageSize - 1) / pageSize;
    }
}
