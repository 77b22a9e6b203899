/* Replacement for the outside com.alibaba.common.lang class of the same name: only the members this project calls. */
package com.alibaba.common.lang;

import java.util.Arrays;
import java.util.List;

/**
 * Array utilities.
 */
public class ArrayUtil {
    /**
     * Append the elements of the array to the list and return the list; a null array leaves it
     * unchanged.
     */
    public static List toList(Object[] array, List list) {
        if (array != null) {
            list.addAll(Arrays.asList(array));
        }
        return list;
    }

    public static boolean contains(Object[] array, Object objectToFind) {
        return array != null && Arrays.asList(array).contains(objectToFind);
    }
}
