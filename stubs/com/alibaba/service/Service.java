/* Replacement for the outside com.alibaba.service class of the same name: only the members this project calls. */
package com.alibaba.service;

/**
 * A service, made and initialized by the service manager.
 */
public interface Service {
    ServiceConfig getServiceConfig();

    void init(ServiceConfig config);

    /**
     * Called by the service manager after each request.
     */
    void reset();
}
