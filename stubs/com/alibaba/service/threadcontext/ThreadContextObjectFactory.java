/* Replacement for the outside com.alibaba.service.threadcontext class of the same name: only the members this project calls. */
package com.alibaba.service.threadcontext;

/**
 * Answers the objects of a type that the thread context does not hold itself.
 */
public interface ThreadContextObjectFactory {
    /**
     * Return the object of the named type, or null.
     */
    Object getObject(ThreadContextService context, String typeName);
}
