/* Replacement for the outside com.alibaba.service.threadcontext class of the same name: only the members this project calls. */
package com.alibaba.service.threadcontext;

import com.alibaba.service.Service;

/**
 * Holds objects for the current thread and finds them by type.
 */
public interface ThreadContextService extends Service {
    String SERVICE_NAME = "ThreadContextService";

    void setObject(Object object);

    /**
     * Return the object of the given type, or null.
     */
    Object getObject(Class type);
}
