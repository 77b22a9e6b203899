/* Replacement for the outside com.alibaba.common.collection class of the same name: only the members this project calls. */
package com.alibaba.common.collection;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * A set that keeps the order in which elements were first added.
 */
public class ArrayHashSet extends LinkedHashSet {
    private static final long serialVersionUID = 1L;

    public ArrayHashSet(Collection collection) {
        super(collection);
    }
}
