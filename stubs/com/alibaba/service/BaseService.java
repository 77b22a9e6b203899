/* Replacement for the outside com.alibaba.service class of the same name: only the members this project calls. */
package com.alibaba.service;

/**
 * A service that keeps its configuration; subclasses initialize themselves in {@link #init()}.
 */
public abstract class BaseService implements Service {
    private ServiceConfig serviceConfig;

    public ServiceConfig getServiceConfig() {
        return serviceConfig;
    }

    public void init(ServiceConfig config) {
        this.serviceConfig = config;
        init();
    }

    protected void init() {
    }

    public void reset() {
    }
}
