/*
 * Null-tolerant collection helpers. A null collection counts as empty and as size 0, so callers
 * need no separate null check.
 */
package com.taobao.motou.share.util;

import java.util.Collection;

public class ListUtil {
    public static boolean isEmpty(Collection<?> list) {
        return null == list || list.isEmpty();
    }

    /**
     * @return the size, 0 for null
     */
    public static int getListCount(Collection<?> list) {
        return null == list ? 0 : list.size();
    }
}
