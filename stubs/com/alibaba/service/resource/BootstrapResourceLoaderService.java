/* Replacement for the outside com.alibaba.service.resource class of the same name: only the members this project calls. */
package com.alibaba.service.resource;

/**
 * The resource loader used before the services are started.
 */
public interface BootstrapResourceLoaderService extends ResourceLoaderService {
    /**
     * Tell the loader that logging is configured, so that it may log.
     */
    void setLoggerReady(boolean loggerReady);

    /**
     * Return the resource loader of an instance, such as a component.
     */
    ResourceLoaderService getInstance(String instanceName);
}
